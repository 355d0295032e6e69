/*
 * Action bar strategy that ignores both inputs and always returns a fresh config with resizing
 * turned off and expandState 0.
 */
package com.miui.cloudservice.ui;

import actionbar.ActionBarConfig;
import actionbar.ActionBarParams;
import actionbar.ActionBarStrategy;

public class CollapseTitleActionBarStrategy implements ActionBarStrategy {
    @Override
    public ActionBarConfig config(miuix.appcompat.app.ActionBar activity, ActionBarParams params) {
        ActionBarConfig out = new ActionBarConfig();
        out.resizable = false;
        out.expandState = 0;
        return out;
    }
}
