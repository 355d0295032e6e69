// Stand-in for the maker's SPN helper: the operator's name for an MCC+MNC, as the phone reports it.
package miui.util;

import android.app.ActivityThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SpnUtils {

    public static String getSpnName(String operatorNumeric) {
        TelephonyManager tm = ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
        if (tm != null && operatorNumeric != null) {
            if (operatorNumeric.equals(tm.getNetworkOperator()) && !TextUtils.isEmpty(tm.getNetworkOperatorName())) {
                return tm.getNetworkOperatorName();
            }
            if (operatorNumeric.equals(tm.getSimOperator()) && !TextUtils.isEmpty(tm.getSimOperatorName())) {
                return tm.getSimOperatorName();
            }
        }
        return operatorNumeric;
    }
}
