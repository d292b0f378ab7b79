package com.dravotro.v1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import bridgeserver.BridgeServer;

/**
 * What the tests share: the stand-in server, the main looper through which Volley's answers
 * arrive, and signing in through LoginActivity as a user does.
 */
public final class AppTestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private AppTestSupport() {
    }

    /** Starts the stand-in server on the port of the URL_SERVER setting (once per JVM). */
    public static void startServer() {
        try {
            BridgeServer.start(new URL(AppConfig.URL_SERVER).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, clock included, until the condition holds; fails after 15 s. The
     * looper's clock moves no faster than real time, so that work on other threads (Volley,
     * maps-utils' clustering) keeps up with delayed tasks as it does on a device.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < deadline);
            step();
        }
    }

    /** Runs the main looper for the given time of its clock, for answers that may or may not come. */
    public static void idleFor(long millis) {
        for (long idled = 0; idled < millis; idled += 50) {
            step();
        }
    }

    /**
     * Runs what is due on the main looper, lets the other threads finish what they are doing (as
     * a device's animation time would), then moves the looper's clock on by 50 ms. Animation
     * frames wait for the clock too, so that an animation does not run the clock ahead.
     */
    private static void step() {
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        sleep(40);
        long until = System.currentTimeMillis() + 1000;
        while (othersBusy() && System.currentTimeMillis() < until) {
            looper.idle();
            sleep(10);
        }
        looper.idleFor(Duration.ofMillis(50));
    }

    /** True while another thread runs Java code, not a wait or a blocking native call. */
    private static boolean othersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !stack[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in through LoginActivity and launches the HomeActivity it starts, with the dashboard
     * shown; returns its controller.
     */
    public static ActivityController<HomeActivity> signIn(String user, String password) {
        startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        idleFor(500);
        return controller;
    }

    public static ActivityController<HomeActivity> signIn() {
        return signIn(USER, PASSWORD);
    }
}
