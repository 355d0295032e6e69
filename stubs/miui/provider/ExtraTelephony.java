// Stand-in for the maker's extra telephony provider contract.
package miui.provider;

public class ExtraTelephony {
}
