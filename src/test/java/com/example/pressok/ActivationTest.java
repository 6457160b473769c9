/*
 * Drives activation under Robolectric. A fresh install is sent to OnlineActivationActivity, and
 * codes entered there are checked against a local HttpServer bound to the port of
 * R.string.activation_server. Each launch's check-in is recorded. Background work is awaited by
 * queuing an empty task on the single-thread executor in use. The main looper is then idled, so
 * results posted back to the UI thread run before the assertions.
 */
package com.example.pressok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import activation.ActivationServer;

import calibration.ActivationResultTask;
import calibration.InstallationIdentity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activation gate, the online code check against the activation server's
 * stand-in, and the launch check-in.
 */
public class ActivationTest extends AppTestBase {

    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) closes at once and frees the port, so the next test can bind it again.
        if (server != null) server.stop(0);
    }

    private int port() {
        // Taking the port from the app's own server address makes the local server receive exactly
        // the requests the app sends.
        return Uri.parse(context.getString(R.string.activation_server)).getPort();
    }

    /** A loopback server at the app's address that records each request it gets. */
    private List<String> recordingServer() throws Exception {
        // The handler runs on server threads while the test reads the list, so the list is a
        // concurrent one.
        List<String> requests = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Length -1 sends a 200 with no body, which is enough for a check-in because it only
            // logs the reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return requests;
    }

    private OnlineActivationActivity submit(String code) throws Exception {
        OnlineActivationActivity screen = Robolectric.buildActivity(OnlineActivationActivity.class).setup().get();
        screen.codeInput.setText(code);
        screen.findViewById(R.id.activateButton).performClick();
        // The executor has one thread, so this empty task finishes only after the check queued
        // ahead of it. Idling the main looper then runs the result posted with runOnUiThread.
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void freshInstallGetsTheActivationScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void codeOfWrongLengthSendsNothing() throws Exception {
        List<String> requests = recordingServer();
        // This input gets the length message, and the recording server sees no request at all.
        OnlineActivationActivity screen = submit(" ab12 ");
        assertEquals("Enter the 5-character activation code.", screen.errorText.getText().toString());
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertTrue(requests.toString(), requests.isEmpty());
    }

    @Test
    public void codeIsRefusedByTheActivationServer() throws Exception {
        server = ActivationServer.start(port());
        OnlineActivationActivity screen = submit("ab12c");
        assertEquals("This activation code is not valid for this installation.", screen.errorText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertTrue(screen.findViewById(R.id.activateButton).isEnabled());
        assertFalse(screen.isFinishing());
        assertFalse(context.getSharedPreferences("activation", 0).getBoolean("activated", false));
    }

    @Test
    public void unreachableServerIsARefusal() throws Exception {
        // Nothing listens on the port, so the connection fails and ActivationCheckTask's general
        // catch supplies this message.
        OnlineActivationActivity screen = submit("AB12C");
        assertEquals("The activation server could not be reached. Please try again.", screen.errorText.getText().toString());
        assertFalse(context.getSharedPreferences("activation", 0).getBoolean("activated", false));
    }

    @Test
    public void acceptedCodeActivatesAndOpensTheMainScreen() {
        OnlineActivationActivity screen = Robolectric.buildActivity(OnlineActivationActivity.class).setup().get();
        // Runs the result task directly with an accepted code, so no server is needed to check
        // what acceptance stores and opens.
        new ActivationResultTask(screen, true, "AB12C", "").run();
        assertTrue(context.getSharedPreferences("activation", 0).getBoolean("activated", false));
        assertEquals("AB12C", context.getSharedPreferences("activation", 0).getString("code", null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("onlineValidated", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachStartChecksInWithTheKeyAndLaunchCount() throws Exception {
        // Waits out any check-in already queued, so that only the two starts below reach the new
        // server.
        InstallationIdentity.EXECUTOR.submit(() -> { }).get();
        List<String> requests = recordingServer();
        start(null);
        start(null);
        InstallationIdentity.EXECUTOR.submit(() -> { }).get();
        String key = InstallationIdentity.getInstallationKey(context);
        assertEquals(2, requests.size());
        // The second start reports launches=2, which shows the count is stored before the check-in
        // is sent.
        assertTrue(requests.get(1), requests.get(1).startsWith("/checkin?key=" + key + "&launches=2&last="));
        assertEquals(2L, context.getSharedPreferences("installation_activity", 0).getLong("launch_count", 0));
    }
}
