/*
 * Relays a hybrid-side confirm or cancel of a JavaScript dialog to the platform result it wraps.
 */
package miuix.internal.hybrid.webkit;

import miuix.hybrid.JsResult;

public class JsResultWrapper extends JsResult {

    private android.webkit.JsResult result;

    public JsResultWrapper(android.webkit.JsResult result) {
        this.result = result;
    }

    @Override
    public void cancel() {
        result.cancel();
    }

    @Override
    public void confirm() {
        result.confirm();
    }
}
