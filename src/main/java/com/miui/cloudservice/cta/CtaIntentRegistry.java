/*
 * Maps three fixed keys to AuthorityCtaQuerier instances in a static table, which is filled once
 * at class load. Callers can list the keys, fetch the querier for a key, or get that querier's CTA
 * intent.
 */
package com.miui.cloudservice.cta;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtaIntentRegistry {
    private static final Map<String, AuthorityCtaQuerier> handlers = new ArrayMap();

    static {
        handlers.put("notes", new NotesCtaQuerier());
        handlers.put("records", new SoundRecorderCtaQuerier());
        handlers.put("com.miui.gallery.cloud.provider", new GalleryCtaQuerier());
    }

    public static List<String> getRegisteredKeys() {
        // Returns a new list, so changing it leaves the table unchanged.
        return new ArrayList(handlers.keySet());
    }

    public static AuthorityCtaQuerier getHandler(String pkg) {
        return handlers.get(pkg);
    }

    /**
     * Returns null for an unregistered key; otherwise it returns whatever the querier's
     * getCtaIntent gives.
     */
    public static Intent getIntentFor(Context context, String pkg) {
        AuthorityCtaQuerier h = handlers.get(pkg);
        if (h == null) {
            return null;
        }
        return h.getCtaIntent(context);
    }
}
