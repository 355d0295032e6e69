/*
 * Version-neutral privacy handler whose denial notice does nothing.
 */
package brivator.compat.v18.utils;

import android.content.Context;

class PrivacyIntentHelperCompatBrivaTor_Base implements IPrivacyIntentHelperCompat {
    @Override
    public void notifyPrivacyDenied(Context context) {
    }
}
