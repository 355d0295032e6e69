/*
 * Declares what each synced entity provides: its sync tag and deleted state, local persistence,
 * merging a remote JSON version into itself, its path and ckey for a namespace, and a JSON form.
 */
package com.miui.cloudservice.notes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEntity {

    public abstract String getSyncTag();

    public abstract boolean isDeleted();

    public abstract void persist(Context context) throws NoteSyncException;

    public abstract void resolveConflict(Context context, JSONObject remoteEntJson)
            throws JSONException, NoteSyncException;

    public abstract String getPath(String namespace);

    public abstract String getCkey(String namespace);

    public abstract JSONObject toJSON() throws JSONException, NoteSyncException;

}
