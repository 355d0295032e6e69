// Stand-in for the maker's miuix.internal.hybrid.webkit.HistoryItemWrapper: a HybridHistoryItem over android.webkit.WebHistoryItem.
package miuix.internal.hybrid.webkit;

import android.webkit.WebHistoryItem;

import miuix.hybrid.HybridHistoryItem;

public class HistoryItemWrapper extends HybridHistoryItem {
    private final WebHistoryItem item;

    public HistoryItemWrapper(WebHistoryItem item) {
        this.item = item;
    }
}
