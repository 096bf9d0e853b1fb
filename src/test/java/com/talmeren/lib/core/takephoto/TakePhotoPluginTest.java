/*
 * Tests how TakePhotoPlugin hands a picked image to a registered Lua function. The path reaches
 * Lua only while the activity is resumed and only once storage read permission is granted; without
 * it the result waits for the permission answer. Results enter through the activity's
 * onActivityResult and onRequestPermissionsResult, and Lua calls are read as "id:value" strings
 * from the bridge's shared calls list.
 */
package com.talmeren.lib.core.takephoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.jph.takephoto.permission.PermissionManager;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoPluginTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * A file URI whose path, /sdcard/DCIM/p.jpg, is what Lua should receive.
     */
    private final Intent PICKED = new Intent().setData(Uri.parse("file:///sdcard/DCIM/p.jpg"));
    private ActivityController<Cocos2dxActivityWrapper> controller;
    private Cocos2dxActivityWrapper activity;
    /**
     * The same static list the bridge appends to, so it can hold calls from earlier tests; each
     * test uses its own function id.
     */
    private final List<String> calls = Cocos2dxLuaJavaBridge.calls;

    @Before
    public void setUp() {
        controller = TestSupport.launch();
        activity = controller.get();
    }

    /**
     * Registers the Lua function id with the first TakePhotoPlugin the launch installed.
     */
    private void observe(int luaFn) {
        ((TakePhotoPlugin) activity.getPluginManager().findPluginByClass(TakePhotoPlugin.class).get(0))
                .addTakeResultObserver(luaFn);
    }

    private void result(int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(1, resultCode, data);
        // Moves the looper clock a second so delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pickedFilePathReachesLuaOnceResumed() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        observe(801);
        // While paused the path is held back; it reaches Lua only after resume.
        controller.pause();
        result(Activity.RESULT_OK, PICKED);
        assertFalse(calls.contains("801:/sdcard/DCIM/p.jpg"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.contains("801:/sdcard/DCIM/p.jpg"));
    }

    @Test
    public void cancelAndFailureReachLua() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        observe(811);
        // A cancel sends "cancel"; OK without data sends "error".
        result(Activity.RESULT_CANCELED, null);
        assertTrue(calls.contains("811:cancel"));
        result(Activity.RESULT_OK, null);
        assertTrue(calls.contains("811:error"));
    }

    @Test
    public void resultWaitsForStoragePermissionThenGrantOrDenial() {
        observe(821);
        // Without storage permission the result makes the activity request it with
        // PermissionManager's request code, and nothing reaches Lua until the answer.
        result(Activity.RESULT_OK, PICKED);
        assertEquals(PermissionManager.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(calls.contains("821:/sdcard/DCIM/p.jpg"));
        activity.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.contains("821:/sdcard/DCIM/p.jpg"));

        result(Activity.RESULT_OK, PICKED);
        // A denial sends "error" in place of the path.
        activity.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.contains("821:error"));
    }
}
