package com.talmeren.lib.core;

import static org.junit.Assert.assertEquals;

import com.talmeren.firebase.FirebasePlugin;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.talmeren.lib.lanrevan.LanreVanPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import payserver.PaymentServer;

/**
 * Starts the app: the launcher Activity with the payment server stand-in running
 * (mvn -B test -Dtest=LauncherTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private PaymentServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launchRegistersTheManifestPluginsAndTheirObserversGetOnCreate() throws Exception {
        server = TestSupport.startServer(false, "");
        TestSupport.grantPhoneAndSms();
        Cocos2dxActivityWrapper activity = TestSupport.launch().get();

        assertEquals(activity, Cocos2dxActivityWrapper.getContext());
        PluginManager plugins = activity.getPluginManager();
        assertEquals(1, plugins.findPluginByClass(LanreVanPlugin.class).size());
        assertEquals(1, plugins.findPluginByClass(TakePhotoPlugin.class).size());
        assertEquals(1, plugins.findPluginByClass(FirebasePlugin.class).size());
        // LanreVanPlugin's observer got onCreate and, with its permissions granted, initialized
        // the billing SDK against the stand-in.
        TestSupport.waitFor("billing init", () -> ShadowLog.getLogsForTag("loginResult").size() > 0);
        assertEquals("200", ShadowLog.getLogsForTag("loginResult").get(0).msg);
    }
}
