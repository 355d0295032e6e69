package com.miui.cloudservice.cta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SoundRecorderCtaQuerier implements AuthorityCtaQuerier {

    private static final Uri CLOUD_SERVICE_URI = Uri.parse("content://com.android.soundrecorder.cloudservices");

    @Override
    public Intent getCtaIntent(Context context) {
        // The intent is built by CtaQuerierHelper for the sound recorder package and a deep link into
        // its CTA screen.
        return CtaQuerierHelper.buildAppIntent(context, "com.android.soundrecorder", "brivator://com.android.soundrecorder/cta");
    }

    @Override
    public boolean isCtaGranted(Context context) {
        return CtaQuerierHelper.queryCtaState(context, CLOUD_SERVICE_URI);
    }

    @Override
    public int getNotificationId() {
        // Must stay distinct from the notes (1001) and gallery (1002) ids, or their notifications
        // would replace each other.
        return 1003;
    }
}
