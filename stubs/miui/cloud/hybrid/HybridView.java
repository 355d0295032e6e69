// Stand-in for the maker's cloud SDK helper miui.cloud.hybrid.HybridView: draws a hybrid view's page.
package miui.cloud.hybrid;

import android.graphics.Canvas;

public class HybridView {
    private HybridView() {
    }

    public static void drawWebView(miuix.hybrid.HybridView view, Canvas canvas) {
        view.draw(canvas);
    }
}
