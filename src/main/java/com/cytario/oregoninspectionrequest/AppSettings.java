/*
 * Holds a context and a fixed app name string. The static factory builds a fresh instance on every
 * call and replaces the stored static reference with it.
 */
package com.cytario.oregoninspectionrequest;

import android.content.Context;

public class AppSettings {

    private Context context;
    private static AppSettings appSettings;
    private  String appName = "peoria";

    AppSettings(Context context){
        this.context = context;
    }

    public static AppSettings getAppSettings(Context context){
        appSettings = new AppSettings(context);
        return appSettings;
    }

    public String getAppName() {
        return appName;
    }
}
