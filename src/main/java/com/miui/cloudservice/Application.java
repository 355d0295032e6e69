/*
 * Supplies the application's component by returning a new DefaultAppComponent on each newComponent
 * call.
 */
package com.miui.cloudservice;

/**
 * BrivaTor application.
 */
public class Application extends framework.app.AppBase {

    @Override
    public framework.app.AppComponent newComponent() {
        return new DefaultAppComponent();
    }
}
