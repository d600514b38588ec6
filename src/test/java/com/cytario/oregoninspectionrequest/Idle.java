/*
 * Drains the Robolectric main looper and then checks a condition. Between tries it sleeps 20 ms so
 * work on other threads can post to the looper. It fails the test after about 20 seconds of real
 * time.
 */
package com.cytario.oregoninspectionrequest;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds, as background calls post their results to it. */
public final class Idle {
    private Idle() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Because the looper is idled first, a condition that becomes true once the queued
            // tasks run returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
