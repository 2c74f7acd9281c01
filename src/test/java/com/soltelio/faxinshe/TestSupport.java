/*
 * Gives the job tests a device user and a way to wait. loggedInUser registers an account through
 * StubBackend and copies it into UserUtil's storage as a real login would. waitUntil drives the
 * main looper until a reply has arrived. Both expect the Robolectric sandbox to be running.
 */
package com.soltelio.faxinshe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soltelio.faxinshe.util.UserUtil;

import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: a logged-in user as LoginActivity stores it, and waiting on replies. */
public final class TestSupport {

    private TestSupport() {}

    /** A fresh user on the stand-in server, logged in on the device: {phone, password, token}. */
    public static String[] loggedInUser() {
        // The server must be up before newUser talks to it.
        StubBackend.ensureStarted();
        String[] user = StubBackend.newUser();
        storeLogin(user);
        return user;
    }

    /** What LoginActivity keeps of a successful login. */
    public static void storeLogin(String[] user) {
        Context context = RuntimeEnvironment.getApplication();
        // The profile fetched with the new token supplies the numeric id; check throws if the
        // server refuses the token.
        String profile = StubBackend.check(StubBackend.post("/pike/get", user[2]));
        UserUtil.setid(context, Integer.parseInt(StubBackend.field(profile, "id")));
        UserUtil.settoken(context, user[2]);
        UserUtil.setphone(context, user[0]);
        UserUtil.setpwd(context, user[1]);
    }

    /** Runs the main looper (where the HTTP callbacks land) until the condition holds; fails after 30 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs the tasks posted to the main thread. Replies posted from network threads arrive
            // between passes, which is why the loop sleeps briefly and checks again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
