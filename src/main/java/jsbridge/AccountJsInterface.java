/*
 * Lets a hybrid page's script read the signed-in account's name as its user id, on top of the base
 * interface's activity, WebView and bridge.
 */
package jsbridge;

import android.accounts.Account;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The page's script interface for a signed-in account.
 */
public class AccountJsInterface extends BaseJsInterface {
    protected final Account account;

    public AccountJsInterface(Activity activity, Account account, WebView webView, HybridJsBridge bridge) {
        super(activity, webView, bridge);
        this.account = account;
    }

    @JavascriptInterface
    public String getUserId() {
        // The script gets an empty string, not null, when no account was passed.
        return account != null ? account.name : "";
    }
}
