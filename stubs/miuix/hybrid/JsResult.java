// Stand-in for the maker's miuix.hybrid.JsResult: the answer to a page's alert or confirm.
package miuix.hybrid;

public abstract class JsResult {
    public abstract void cancel();

    public abstract void confirm();
}
