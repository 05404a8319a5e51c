/*
 * Shared fixture for the Golf activity tests. Before each test it clears game statics that outlive
 * an activity, resets the native call record and launches Golf, keeping the controller, activity
 * and engine in fields that launch() replaces whenever a test starts a new instance. Helpers read
 * the recorded native calls, run the main looper, find views in the content frame, read private
 * fields and serve a local HTTP endpoint; those servers are stopped after each test.
 */
package com.bradaza.android.core;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.android.core.stub.ShadowPDNativeMethods;
import com.bradaza.golfclash.Golf;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Launches Golf with the engine stand-in; the tests act as the engine through engine's JAVA_* calls. */
abstract class GolfTestBase {
    ActivityController<Golf> controller;
    Golf golf;
    PDNativeMethods engine;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    @Before
    public void launchGolf() {
        // Statics of the game outlive an activity; each test starts from a fresh process state.
        Arrays.fill(PDWebViewController.webView, null);
        // Without these resets, a flag set by one test, such as a pending reboot, would carry into
        // the next test's activity.
        PDRenderer.SurfaceCreatedFlag = false;
        PDNativeMethods.RebootFlag = false;
        ShadowPDNativeMethods.reset();
        launch(null);
    }

    @After
    public void stopServers() {
        // stop(0) closes each server at once, without waiting for open exchanges.
        for (HttpServer server : servers) server.stop(0);
    }

    /**
     * A local game server: GET answers body as contentType (404 for /missing), POST answers "pong:" + the body;
     * under /chunked the reply has no Content-Length.
     */
    String serve(String contentType, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // A POST echoes its own body after "pong:", so "ping" is answered with "pong:ping";
            // any other method gets the fixed body.
            byte[] out = exchange.getRequestMethod().equals("POST")
                    ? ("pong:" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : body;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            String path = exchange.getRequestURI().getPath();
            // A length of 0 makes the server send the reply chunked, without Content-Length;
            // /missing still writes the body, with status 404.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked") ? 0 : out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // started when launch returns.
        controller = Robolectric.buildActivity(Golf.class, intent).setup();
        golf = controller.get();
        engine = golf.getNativeMethods();
    }

    /**
     * Returns one argument list per recorded call of that native method, in call order.
     */
    static List<List<Object>> got(String nativeName) {
        return ShadowPDNativeMethods.callsOf(nativeName);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    ViewGroup content() {
        return golf.findViewById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T child(Class<T> type) {
        for (int i = 0; i < content().getChildCount(); i++) {
            if (type.isInstance(content().getChildAt(i))) return (T) content().getChildAt(i);
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
