/*
 * Supplies the SyncCallback hook that builds a new InputMethodHelper from the argument given to
 * get; that argument must be a Context or the cast fails.
 */
package miuix.view.keyboard;

import android.content.Context;

import miuix.core.util.SyncCallback;

final class InputMethodHelperFactory extends SyncCallback<InputMethodHelper> {

    @Override
    protected InputMethodHelper createInstance(Object arg) {
        return new InputMethodHelper((Context) arg);
    }

}
