/*
 * Per-authority hooks that CtaStateCheckHelper uses to test CTA consent, build the grant intent
 * and pick the notification id.
 */
package com.miui.cloudservice.cta;

import android.content.Context;
import android.content.Intent;

public interface AuthorityCtaQuerier {

    int getNotificationId();

    Intent getCtaIntent(Context context);

    boolean isCtaGranted(Context context);
}
