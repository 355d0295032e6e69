/*
 * Routes SmsDialog callbacks to DeviceSMSVerifyActivity: cancel finishes the activity, resend asks
 * it for a new SMS code through triggerSmsRequest, and dismiss does nothing.
 */
package com.miui.cloudservice.keybox.ui.sms;

import android.content.Context;

class SmsVerifyListener implements SmsDialog.Callback {
        final DeviceSMSVerifyActivity activity;
        /**
         * Passed through to requestSmsCode on each resend.
         */
        final Context context;

        SmsVerifyListener(DeviceSMSVerifyActivity activity, final Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onCancel() {
            activity.finish();
        }

        @Override
        public void onResend() {
            DeviceSMSVerifyActivity.triggerSmsRequest(activity, context);
        }

        @Override
        public void onDismiss() {
        }
    }
