/*
 * Presents a platform back-forward list as a HybridBackForwardList, passing index and size
 * straight through and wrapping history items when they are requested.
 */
package miuix.internal.hybrid.webkit;

import android.webkit.WebBackForwardList;

import miuix.hybrid.HybridBackForwardList;
import miuix.hybrid.HybridHistoryItem;

public class BackForwardListWrapper extends HybridBackForwardList {
    private WebBackForwardList list;

    public BackForwardListWrapper(WebBackForwardList list) {
        this.list = list;
    }

    @Override
    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    @Override
    public HybridHistoryItem getCurrentItem() {
        // A new wrapper is built on every call, so two calls return distinct objects for the same
        // entry.
        return new HistoryItemWrapper(list.getCurrentItem());
    }

    @Override
    public HybridHistoryItem getItemAtIndex(int index) {
        return new HistoryItemWrapper(list.getItemAtIndex(index));
    }

    @Override
    public int getSize() {
        return list.getSize();
    }

}
