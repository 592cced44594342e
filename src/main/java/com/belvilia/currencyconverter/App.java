/*
 * Application subclass whose startup only runs the default Application initialization.
 */
package com.belvilia.currencyconverter;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
