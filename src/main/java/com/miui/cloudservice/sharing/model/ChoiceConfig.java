/*
 * Parses a JSON choiceList into Choice objects keyed by their own index, plus an optional family
 * flag.
 */
package com.miui.cloudservice.sharing.model;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceConfig {
    public final SparseArray<Choice> choices;
    public final boolean family;

    public ChoiceConfig(JSONObject json) throws JSONException {
        choices = new SparseArray<>();
        JSONArray choiceJsonArray = json.getJSONArray("choiceList");
        for (int i = 0; i < choiceJsonArray.length(); ++i) {
            Choice choice = new Choice(choiceJsonArray.getJSONObject(i));
            // Keyed by Choice.index, not by array position, so a later entry with a repeated index
            // replaces the earlier one.
            choices.put(choice.index, choice);
        }

        // Defaults to false when the key is absent.
        family = json.optBoolean("family", false);
    }
}
