/*
 * Holds one installed package's display data, which AppListAdapter reads to fill a row: name as
 * the title, packageName under it, icon as the image. Setters fill an object and getters read it
 * back; nothing is checked or derived.
 */
package com.dravefen.appinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One installed package as MainActivity lists it; appIntent is null for a package with no
 * launcher activity.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;
    private String activityName;
    private Intent appIntent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Intent getAppIntent() {
        return appIntent;
    }

    public void setAppIntent(Intent appIntent) {
        this.appIntent = appIntent;
    }
}
