/*
 * Contract for reporting that privacy consent was denied.
 */
package brivator.compat.v18.utils;

import android.content.Context;

interface IPrivacyIntentHelperCompat {

    void notifyPrivacyDenied(Context context);
}
