package com.miui.cloudservice.cta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotesCtaQuerier implements AuthorityCtaQuerier {

    private static final Uri CLOUD_SERVICE_URI = Uri.parse("content://com.miui.notes.cloudservices");

    @Override
    public Intent getCtaIntent(Context context) {
        // The intent is built by CtaQuerierHelper for the notes package and a deep link into its CTA
        // screen.
        return CtaQuerierHelper.buildAppIntent(context, "com.miui.notes", "brivator://com.miui.notes/cta");
    }

    @Override
    public boolean isCtaGranted(Context context) {
        return CtaQuerierHelper.queryCtaState(context, CLOUD_SERVICE_URI);
    }

    @Override
    public int getNotificationId() {
        // Must stay distinct from the gallery (1002) and sound recorder (1003) ids, or their
        // notifications would replace each other.
        return 1001;
    }
}
