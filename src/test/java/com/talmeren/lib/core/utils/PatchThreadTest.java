/*
 * Tests PatchThread, which applies a binary diff to the APK at the path the package manager
 * reports for the app, writes the new file and posts a result code to a Handler: 0 when the new
 * APK is built, -1 when the installed APK is missing. setUp points that path at a cache file, so
 * the old content is under the test's control.
 */
package com.talmeren.lib.core.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PatchThreadTest {
    private Cocos2dxActivityWrapper activity;
    private File installedApk;

    @Before
    public void setUp() {
        activity = TestSupport.launch().get();
        installedApk = new File(activity.getCacheDir(), "installed.apk");
        // Changes the shadow's package info in place, so from here on the package manager reports
        // this path as the installed APK.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = installedApk.getPath();
    }

    @Test
    public void patchBuildsTheNewApkSendsTheResultAndDeletesThePatch() throws Exception {
        // Two different contents; the patch jbsdiff builds from them has to turn the first into
        // the second.
        byte[] oldApk = "installed apk v1 content ".repeat(40).getBytes();
        byte[] newApk = "installed apk v2 content, more ".repeat(40).getBytes();
        Files.write(installedApk.toPath(), oldApk);
        File patch = new File(activity.getCacheDir(), "update.patch");
        File out = new File(activity.getCacheDir(), "new.apk");
        try (OutputStream os = new FileOutputStream(patch)) {
            Diff.diff(oldApk, newApk, os);
        }
        // Exactly one message with what 0, and the patch file is gone after use.
        assertEquals(List.of(0), patch(out, patch));
        assertArrayEquals(newApk, Files.readAllBytes(out.toPath()));
        assertFalse(patch.exists());
    }

    @Test
    public void missingInstalledApkSendsAFailure() {
        // Neither the patch nor the installed APK exists, so the thread posts -1 once.
        File patch = new File(activity.getCacheDir(), "update.patch");
        assertEquals(List.of(-1), patch(new File(activity.getCacheDir(), "new.apk"), patch));
    }

    private static List<Integer> patch(File out, File patch) {
        List<Integer> results = new CopyOnWriteArrayList<>();
        // The callback runs on the main looper and records msg.what; waitFor idles that looper so
        // the message is delivered.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        // PatchThread is a Runnable, run here on a thread of its own while the test polls.
        new Thread(new PatchThread(out.getPath(), patch.getPath(), handler)).start();
        TestSupport.waitFor("patch result", () -> !results.isEmpty());
        return results;
    }
}
