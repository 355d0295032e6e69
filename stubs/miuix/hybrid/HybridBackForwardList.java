// Stand-in for the maker's miuix.hybrid.HybridBackForwardList: a hybrid page's history, as android.webkit.WebBackForwardList names it.
package miuix.hybrid;

public abstract class HybridBackForwardList {
    public abstract int getCurrentIndex();

    public abstract HybridHistoryItem getCurrentItem();

    public abstract HybridHistoryItem getItemAtIndex(int index);

    public abstract int getSize();
}
