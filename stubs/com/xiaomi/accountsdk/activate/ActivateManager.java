// Stand-in for the account SDK's SIM activation client com.xiaomi.accountsdk.activate.ActivateManager.
// The activation service belongs to the account app, which is not rebuilt: activation requests
// are not carried out, a prompt is answered with an error, and the activation info is what
// ActivateStatusReceiver last heard from the account app.
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

public class ActivateManager {
    public static final int ERROR_SERVICE_UNAVAILABLE = 4;
    private final Context context;

    private ActivateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ActivateManager get(Context context) {
        return new ActivateManager(context);
    }

    /** Asks the account app to activate the SIM; with no account app nothing happens. */
    public void startActivateSim(int simIndex, int flag, String phone, String source, int feature,
            boolean showUi) {
        ActivateStatusReceiver.updateActivateInfo(context, simIndex);
    }

    public void startActivateSimForBrivaTor(int simIndex, int flag, String phone, String source,
            int feature, boolean showUi, ComponentName resultReceiver) {
        ActivateStatusReceiver.updateActivateInfo(context, simIndex);
    }

    public static void promptActivate(Context context, int simIndex, int feature, int flag,
            String position, ActivateServiceResponse response) {
        response.onError(ERROR_SERVICE_UNAVAILABLE, "no activation service");
    }

    public Bundle blockingGetActivateInfo(int simIndex) {
        return ActivateStatusReceiver.getActivateInfo(simIndex);
    }
}
