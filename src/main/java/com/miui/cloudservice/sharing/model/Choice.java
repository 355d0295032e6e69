/*
 * Holds one selectable option: its index, whether it is checked, and whether the user may change
 * it. The values come either from a JSON object or directly from the caller.
 */
package com.miui.cloudservice.sharing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Choice {
    public final int index;
    public final boolean changeable;
    public final boolean checked;

    public Choice(JSONObject json) throws JSONException {
        // All three keys are required; getInt and getBoolean throw JSONException if one is missing
        // or has the wrong type.
        this.index = json.getInt("index");
        this.checked = json.getBoolean("checked");
        this.changeable = json.getBoolean("changeable");
    }

    public Choice(int index, boolean changeable, boolean checked) {
        this.index = index;
        this.changeable = changeable;
        this.checked = checked;
    }
}
