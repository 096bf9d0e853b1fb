/*
 * Reads the class list from manifest meta-data, then for each class creates it, names it, keeps it
 * and initializes it, in that order. findPluginByClass filters the kept plugins with isInstance,
 * so subclasses match too.
 */
package com.talmeren.lib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the plugins that the manifest's PLUGINS meta-data names (class names, comma separated);
 * each plugin's id is its class's simple name.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private final List<IPlugin> plugins = new ArrayList<>();

    void loadPlugins(Context context) {
        String names;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            names = ai.metaData.getString("PLUGINS");
        } catch (Exception e) {
            Log.e(TAG, "no plugin list", e);
            return;
        }
        // Entries are trimmed, so "a.B, c.D" loads both; an entry that fails is logged, and the
        // rest still load.
        for (String name : names.split(",")) {
            try {
                Class<?> pluginClass = Class.forName(name.trim());
                IPlugin plugin = (IPlugin) pluginClass.getDeclaredConstructor().newInstance();
                plugin.setId(pluginClass.getSimpleName());
                // The plugin is kept before initialize, so a plugin whose initialize throws is
                // still returned by findPluginByClass.
                plugins.add(plugin);
                plugin.initialize();
            } catch (Exception e) {
                Log.e(TAG, "plugin " + name + " not loaded", e);
            }
        }
    }

    public List<IPlugin> findPluginByClass(Class<?> pluginClass) {
        List<IPlugin> found = new ArrayList<>();
        for (IPlugin plugin : plugins) {
            if (pluginClass.isInstance(plugin)) {
                found.add(plugin);
            }
        }
        return found;
    }
}
