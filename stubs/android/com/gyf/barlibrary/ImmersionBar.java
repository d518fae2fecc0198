/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves: the members the
 * screens call, handed on to the served ImmersionBar 3.x (com.gyf.immersionbar), which does the work.
 */
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {

    private final Activity activity;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public void init() {
        com.gyf.immersionbar.ImmersionBar.with(activity).init();
    }

    public ImmersionBar statusBarColor(int statusBarColor) {
        com.gyf.immersionbar.ImmersionBar.with(activity).statusBarColor(statusBarColor);
        return this;
    }

    /** 3.x releases itself when the activity ends. */
    public void destroy() {
    }
}
