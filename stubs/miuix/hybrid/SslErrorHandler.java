// Stand-in for the maker's miuix.hybrid.SslErrorHandler: the answer to an SSL error of a hybrid page.
package miuix.hybrid;

public abstract class SslErrorHandler {
    public abstract void cancel();

    public abstract void proceed();
}
