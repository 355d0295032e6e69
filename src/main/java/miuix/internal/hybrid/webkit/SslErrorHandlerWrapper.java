/*
 * Lets hybrid code settle an SSL error by forwarding proceed or cancel to the wrapped platform
 * handler.
 */
package miuix.internal.hybrid.webkit;

import miuix.hybrid.SslErrorHandler;

public class SslErrorHandlerWrapper extends SslErrorHandler {

    private android.webkit.SslErrorHandler handler;

    public SslErrorHandlerWrapper(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        handler.cancel();
    }

    @Override
    public void proceed() {
        handler.proceed();
    }

}
