/*
 * Robolectric tests of VoiceBridge's record, stop and play calls, watching what reaches Lua
 * through the stub bridge's static calls and released lists. setUp clears the bridge's static
 * instance, launches the activity and registers a one-second clip at the cache path, so each test
 * starts without a recorder or player left over. The lists are not cleared here, so each test uses
 * its own Lua ids (701, 711, 712, 713), and an entry from another test cannot satisfy its checks.
 */
package com.talmeren.lib.core.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceBridgeTest {
    private Cocos2dxActivityWrapper activity;
    private String path;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(VoiceBridge.class, "instance", null);
        activity = TestSupport.launch().get();
        path = activity.getCacheDir() + "/voice.amr";
        // MediaInfo(1000, 0) gives the shadow player a 1000 ms clip with no preparation delay;
        // without it the shadow has no media info for this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void idle() {
        // Two seconds of main-looper time is longer than the 1000 ms clip, so completion and the
        // callbacks it posts have run when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void recordsStopsAndPlaysThenCallsLuaAndReleases() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(VoiceBridge.Start(path));
        assertTrue(VoiceBridge.Stop());

        assertTrue(VoiceBridge.Play(path, 701));
        // Play has returned, but Lua has not yet been called: the callback, with an empty value,
        // only comes once playback ends on the looper.
        assertFalse(Cocos2dxLuaJavaBridge.calls.contains("701:"));
        idle();
        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("701:"));
        // After calling Lua the bridge also releases function 701.
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(701));
    }

    /** As on a device, a recorder stopped before it captured any audio throws. */
    @Implements(MediaRecorder.class)
    public static class ShadowEmptyRecorder extends ShadowMediaRecorder {
        /**
         * Replaces MediaRecorder.stop for the one test that names this shadow in its Config.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowEmptyRecorder.class)
    public void stopBeforeAnyAudioFailsAndReleasesTheRecorder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(VoiceBridge.Start(path));
        assertFalse(VoiceBridge.Stop());
        // A second Stop is also refused, which shows that the failed recorder was not kept as an
        // active recording.
        assertFalse(VoiceBridge.Stop());
    }

    @Test
    public void startWithoutPermissionRequestsItAndStopHasNothingToEnd() {
        // With RECORD_AUDIO not granted, Start returns false and asks the activity for that one
        // permission.
        assertFalse(VoiceBridge.Start(path));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(VoiceBridge.Stop());
    }

    @Test
    public void playWhilePlayingIsRefusedAndFailedPlayCallsLua() {
        // Playback needs no permission grant here.
        assertTrue(VoiceBridge.Play(path, 711));
        // The 711 clip is still playing, so this Play is refused and 712 is never called, even
        // after idling.
        assertFalse(VoiceBridge.Play(path, 712));
        idle();
        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("711:"));
        assertFalse(Cocos2dxLuaJavaBridge.calls.contains("712:"));

        String bad = activity.getCacheDir() + "/missing.amr";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no file"));
        // The shadow player throws IOException for this source, so Play returns false; Lua still
        // gets 713 with an empty value and the function is released, but only after the looper
        // runs.
        assertFalse(VoiceBridge.Play(bad, 713));
        idle();
        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("713:"));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(713));
    }
}
