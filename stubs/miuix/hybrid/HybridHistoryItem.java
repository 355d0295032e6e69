// Stand-in for the maker's miuix.hybrid.HybridHistoryItem: one entry of a HybridBackForwardList.
package miuix.hybrid;

public abstract class HybridHistoryItem {
}
