/*
 * The launcher stores itself in a static field for the helpers, then creates the plugins, which
 * may register observers, and forwards each lifecycle call to the observers in the order they were
 * added. A resumed flag and a task queue, both guarded by the queue's lock, let runOnResumed run a
 * task at once or hold it until the next onResume.
 */
package com.talmeren.lib.core;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher Activity: loads the plugins, forwards its lifecycle to their observers and runs
 * the tasks that wait for it to be resumed.
 */
public class Cocos2dxActivityWrapper extends Cocos2dxActivity {
    /**
     * Set at the start of onCreate and never cleared, so getContext() returns null only until the
     * first launcher is created.
     */
    private static Cocos2dxActivityWrapper sContext;
    private final PluginManager pluginManager = new PluginManager();
    private final List<LifecycleObserverAdapter> observers = new ArrayList<>();
    private final List<Runnable> resumedTasks = new ArrayList<>();
    /**
     * Read and written only under the resumedTasks lock; true from onResume until onPause.
     */
    private boolean resumed;

    public static Cocos2dxActivityWrapper getContext() {
        return sContext;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void addObserver(LifecycleObserverAdapter observer) {
        observers.add(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sContext = this;
        super.onCreate(savedInstanceState);
        // Plugins load before the observer loop, so an observer a plugin adds during initialize
        // still receives this onCreate.
        pluginManager.loadPlugins(this);
        for (LifecycleObserverAdapter observer : observers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (LifecycleObserverAdapter observer : observers) {
            observer.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleObserverAdapter observer : observers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LifecycleObserverAdapter observer : observers) {
            observer.onSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Runnable> tasks;
        // The flag change and the copy-and-clear happen under one lock. A task added concurrently
        // is therefore either in this batch or run directly by runOnResumed, and never left in the
        // queue.
        synchronized (resumedTasks) {
            resumed = true;
            tasks = new ArrayList<>(resumedTasks);
            resumedTasks.clear();
        }
        // Queued tasks run outside the lock, in the order they were added.
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        synchronized (resumedTasks) {
            resumed = false;
        }
        super.onPause();
    }

    /** Runs the task now when the Activity is resumed, else once it is. */
    void runOnResumed(Runnable task) {
        synchronized (resumedTasks) {
            if (!resumed) {
                resumedTasks.add(task);
                return;
            }
        }
        task.run();
    }
}
