package com.example.shopping02;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fahd.loulou.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity against an in-test HTTP server on base_url's port. A request for
 * /PHP/x.php is answered from server/x.json under the test resources, unless a test sets its own
 * answer for that script.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server is created in startServer before each test and stopped in stop() after it.
     */
    protected HttpServer server;
    /**
     * Keys are bare script names such as "api_popular", with no folder and no ".php". The map is
     * synchronized because the server's handler thread reads it while the test thread writes it.
     */
    protected final Map<String, String> answers = Collections.synchronizedMap(new HashMap<>());
    /** "METHOD /path?query body" of each request, in order. */
    protected final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Set by start(), or directly by a test that builds the activity with its own intent; stop()
     * tears down whichever is set.
     */
    protected ActivityController<MainActivity> controller;
    /** Scripts answered only after half a second, so that a test can leave the screen first. */
    protected final java.util.Set<String> slow = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @Before
    public void startServer() throws Exception {
        // Turns off connection reuse in the platform HTTP client, so each request opens a fresh
        // connection to this test's server instead of reusing one pooled against an earlier server
        // on the same port.
        System.setProperty("http.keepAlive", "false");
        // Clears the static Preferences fields so nothing held from an earlier test's application
        // carries into this one.
        Preferences.context = null;
        // FileProvider keeps each authority's folders for the process; every test has new ones.
        java.lang.reflect.Field pathCache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        Preferences.sharedPreferences = null;
        // The port has to match base_url, because the app builds its URLs from it; a backlog of 0
        // leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The raw query is used so the logged line shows the query exactly as the app encoded
            // it, e.g. "product_id=11&user_id=0".
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString(StandardCharsets.UTF_8);
                try {
                    // Form bodies are percent-decoded so tests can match plain "user_id=7"; this
                    // also turns '+' into a space. A body with a '%' that is not a valid escape,
                    // such as multipart data, makes decode throw.
                    body = URLDecoder.decode(body, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException multipart) {
                    // not a form: kept as sent
                }
            }
            // Example line: "GET /PHP/get_product_details.php?product_id=11&user_id=0 " ends in a
            // space because a GET body is empty.
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
            // "/PHP/api_popular.php" becomes "api_popular", which is the key looked up in answers
            // and in the resource files.
            String script = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
            String answer = answers.get(script);
            // The delay runs after the request is logged, so waitForRequest already sees it while
            // the reply is still held back.
            if (slow.contains(script)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (answer == null) {
                try (InputStream file = AppTestBase.class.getResourceAsStream("/server/" + script + ".json")) {
                    if (file != null) answer = new String(file.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // An answer of "HTTP500..." is still sent as the body, only with status 500; a missing
            // answer gives 404.
            int status = answer == null ? 404 : answer.startsWith("HTTP500") ? 500 : 200;
            // A length of -1 tells HttpServer there is no body at all, which covers both the 404
            // and an empty answer string.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // The activity is destroyed first, then the server is stopped with no grace delay.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(0);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs only the main-looper tasks that are already queued; it does not wait for network
        // threads, which is why waitFor keeps looping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second limit is measured in real time, because replies come from real server and
        // client threads.
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Runs the main looper for a second, so that answers still on their way land. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Reuses waitFor with a time-only condition, so the looper keeps being drained for the
        // whole second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Whether the fragment's Volley queue (its field "requestQueue") has stopped its threads. */
    protected static boolean queueStopped(Fragment fragment) {
        try {
            // getDeclaredField only looks at the fragment's own class, so the field must be
            // declared there and not inherited.
            java.lang.reflect.Field queue = fragment.getClass().getDeclaredField("requestQueue");
            java.lang.reflect.Field cache = com.android.volley.RequestQueue.class.getDeclaredField("mCacheDispatcher");
            queue.setAccessible(true);
            cache.setAccessible(true);
            // Volley's RequestQueue.stop() ends its cache dispatcher thread, so a thread that is
            // no longer alive shows the queue was stopped.
            return !((Thread) cache.get(queue.get(fragment))).isAlive();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the server has seen a request whose line contains the text. */
    protected void waitForRequest(String part) {
        waitFor(() -> requests.stream().anyMatch(r -> r.contains(part)));
    }

    protected void waitForToast(String text) {
        try {
            // String.valueOf turns a missing toast into "null", so the check compares strings
            // instead of throwing.
            waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            // On timeout, the last toast and every logged request are put into the failure
            // message.
            throw new AssertionError("toast was: " + ShadowToast.getTextOfLatestToast() + ", requests: " + requests);
        }
    }

    protected Fragment shown() {
        // Returns whatever fragment is in fragmentContainer right now; click, type and text all
        // act on this fragment.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected void navigate(int itemId) {
        BottomNavigationView nav = controller.get().findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(itemId);
        // Selecting the item fires the navigation listener; idle lets the fragment transaction it
        // posts run.
        idle();
    }

    protected void click(int viewId) {
        View v = shown().requireView().findViewById(viewId);
        v.performClick();
        idle();
    }

    protected void type(int viewId, String text) {
        ((TextView) shown().requireView().findViewById(viewId)).setText(text);
    }

    protected String text(int viewId) {
        return ((TextView) shown().requireView().findViewById(viewId)).getText().toString();
    }

    /** Before start(): the session a login leaves behind in "MyPrefs". */
    protected static void loggedInAs(int userId, String username) {
        // apply() updates the in-memory preferences at once, so a start() right after this call
        // already sees the session.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putInt("User_ID", userId).putString("ProfileUsername", username).apply();
    }
}
