/*
 * PluginManager builds this plugin through its no-argument constructor. initialize gets the
 * analytics instance from the launcher Activity, which is stored before plugins load.
 */
package com.talmeren.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

public class FirebasePlugin implements IPlugin {
    protected String id;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void initialize() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxActivityWrapper.getContext());
    }
}
