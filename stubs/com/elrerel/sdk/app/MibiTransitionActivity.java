// Stand-in for the payment app's transition (pay) page: the payment app is not here, so the order is
// left unpaid and the caller gets RESULT_CANCELED.
package com.elrerel.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MibiTransitionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleFailure(RESULT_CANCELED, "payment app unavailable", null);
    }

    void handleSuccess(Bundle result) {
        Intent data = new Intent();
        if (result != null) {
            data.putExtras(result);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    void handleFailure(Integer code, String message, Bundle result) {
        Intent data = new Intent();
        if (result != null) {
            data.putExtras(result);
        }
        data.putExtra("code", code);
        data.putExtra("message", message);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
