package com.ralbelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, while the app's background tasks talk to the stand-ins.
 */
public class UiWait {

    public static void until(BooleanSupplier condition) {
        // 400 rounds with 50 ms sleeps make the 20 s named in the failure message.
        for (int i = 0; i < 400; i++) {
            // Idle first, so results posted by the background tasks are seen by the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 20 s");
    }
}
