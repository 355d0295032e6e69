/*
 * Wraps the system input method manager to show or hide the soft keyboard for an EditText. Callers
 * get instances through getInstance, which hands the context to a SyncCallback subclass whose
 * createInstance builds a helper from it.
 */
package miuix.view.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import miuix.core.util.SyncCallback;

public class InputMethodHelper {
    private static final SyncCallback<InputMethodHelper> instanceFactory = new InputMethodHelperFactory();

    private InputMethodManager inputMethodManager;

    public static InputMethodHelper getInstance(Context context) {
        return instanceFactory.get(context);
    }

    InputMethodHelper(Context context) {
        // The service is looked up through the application context, and the passed context itself
        // is not stored.
        inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        inputMethodManager.viewClicked(editText);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public void hideKeyboard(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
