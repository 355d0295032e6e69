// Stand-in for the maker's analytics client.
package miui.analytics;

public class XiaomiAnalytics {
}
