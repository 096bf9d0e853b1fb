package com.talmeren.lib.core.utils;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PatchThreadTest {
    private final List<File> madeDirs = new ArrayList<>();
    private Cocos2dxActivityWrapper activity;
    private File installedApk;

    @Before
    public void setUp() {
        activity = TestSupport.launch().get();
        installedApk = new File("/data/app/" + activity.getPackageName() + "-1.apk");
        for (File dir = installedApk.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            madeDirs.add(dir);
        }
        installedApk.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        installedApk.delete();
        for (File dir : madeDirs) {
            dir.delete();
        }
    }

    @Test
    public void patchBuildsTheNewApkSendsTheResultAndDeletesThePatch() throws Exception {
        byte[] oldApk = "installed apk v1 content ".repeat(40).getBytes();
        byte[] newApk = "installed apk v2 content, more ".repeat(40).getBytes();
        Files.write(installedApk.toPath(), oldApk);
        File patch = new File(activity.getCacheDir(), "update.patch");
        File out = new File(activity.getCacheDir(), "new.apk");
        try (OutputStream os = new FileOutputStream(patch)) {
            Diff.diff(oldApk, newApk, os);
        }
        List<Integer> results = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));

        new Thread(new PatchThread(out.getPath(), patch.getPath(), handler)).start();
        TestSupport.waitFor("patch result", () -> !results.isEmpty());
        assertEquals(List.of(0), results);
        assertArrayEquals(newApk, Files.readAllBytes(out.toPath()));
        assertFalse(patch.exists());
    }
}
