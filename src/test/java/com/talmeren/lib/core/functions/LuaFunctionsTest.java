/*
 * Tests the functions Lua calls. DownloadFileFunction starts DownloadService, which fetches a file
 * from a local HTTP server, reports progress to a Lua function id through Cocos2dxLuaJavaBridge
 * and resumes an existing partial file with a Range header. The channel id and device info
 * functions are checked too. The server records each Range header so a test can tell how the
 * download began. Lua calls are kept as "id:value" strings, and a function id shows up in the
 * released list once the service is done with it.
 */
package com.talmeren.lib.core.functions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;
import com.talmeren.lib.core.utils.DeviceUuidFactory;
import com.talmeren.lib.core.utils.DownloadService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LuaFunctionsTest {
    /**
     * 1500 bytes of 1 then 1500 bytes of 2, so a resume that joined the two halves at the wrong
     * offset would not match.
     */
    private final byte[] body = new byte[3000];
    /**
     * Handlers run on the server's threads while the test reads, so the list has to take
     * concurrent adds.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private Cocos2dxActivityWrapper activity;
    private HttpServer http;
    private File file;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launch().get();
        file = new File(activity.getCacheDir(), "pack.bin");
        file.delete();
        Arrays.fill(body, 0, 1500, (byte) 1);
        Arrays.fill(body, 1500, 3000, (byte) 2);
        // Port 0 takes any free port; download reads the real one back from the address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pack.bin", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Takes the digits of a header such as "bytes=1500-" as the start offset, 1500; with
            // no header it starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // An offset of 3000 or more, as for a file already complete, gets 416 with no body.
            if (from >= body.length) {
                ex.sendResponseHeaders(416, -1);
            } else {
                if (range != null) {
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-2999/3000");
                }
                // A ranged request gets 206 and only the rest, 1500 bytes from offset 1500; a
                // plain one gets 200 and all 3000.
                ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                ex.getResponseBody().write(body, from, body.length - from);
            }
            ex.close();
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Runs the function, then the service it started, until Lua's function is released. */
    private void download(String name, int luaFn) {
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
        DownloadFileFunction.apply(url, file.getPath(), luaFn);
        // The function only starts the service; Robolectric records the intent, and the test runs
        // the service with it by hand.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, started).create().startCommand(0, 1);
        // Each poll moves the looper clock 100 ms so delayed posts run, until the Lua function has
        // been released.
        TestSupport.waitFor("lua function released", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Cocos2dxLuaJavaBridge.released.contains(luaFn);
        });
    }

    /**
     * Keeps the last matching call, since progress can be reported several times before it reaches
     * 100.
     */
    private static String lastCall(int luaFn) {
        String last = null;
        for (String call : Cocos2dxLuaJavaBridge.calls) {
            if (call.startsWith(luaFn + ":")) {
                last = call;
            }
        }
        return last;
    }

    @Test
    public void downloadFetchesTheFileAndLuaGetsProgressTo100() throws Exception {
        // Throws if the manifest does not declare the service, so the test fails before any
        // download.
        activity.getPackageManager().getServiceInfo(new ComponentName(activity, DownloadService.class), 0);
        download("pack.bin", 901);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // "[null]" means a single request without a Range header, as no file was there.
        assertEquals("[null]", ranges.toString());
        assertEquals("901:100", lastCall(901));
    }

    @Test
    public void partFileResumesWithRange() throws Exception {
        Files.write(file.toPath(), Arrays.copyOf(body, 1500));
        download("pack.bin", 911);
        assertEquals("[bytes=1500-]", ranges.toString());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("911:100", lastCall(911));
    }

    @Test
    public void completeFileGets416As100AndAnErrorGivesMinus1() throws Exception {
        Files.write(file.toPath(), body);
        download("pack.bin", 921);
        assertEquals("[bytes=3000-]", ranges.toString());
        // A complete file asks from 3000, gets 416, and Lua is still told 100.
        assertEquals("921:100", lastCall(921));

        download("missing.bin", 922);
        // The server has no context for this name, so HttpServer answers 404 and Lua is told -1.
        assertEquals("922:-1", lastCall(922));
    }

    @Test
    public void channelIdIsTheManifestsTrimmed() {
        assertEquals("official_gp", GetChannelIdFunction.apply());
    }

    @Test
    public void deviceInfoHasAStableDeviceIdAndNoAdId() throws Exception {
        JSONObject first = new JSONObject(GetDeviceInfoFunction.apply());
        JSONObject second = new JSONObject(GetDeviceInfoFunction.apply());
        assertEquals(13, first.length());
        // deviceId has to come from DeviceUuidFactory, which is why two calls give the same id.
        assertEquals(new DeviceUuidFactory(activity).getDeviceUuid().toString(), first.getString("deviceId"));
        assertEquals(first.getString("deviceId"), second.getString("deviceId"));
        assertEquals("", first.getString("adId"));
    }
}
