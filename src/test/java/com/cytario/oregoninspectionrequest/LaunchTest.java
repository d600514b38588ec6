/*
 * Starts the BackendStub and lets the splash screen's delay pass on the paused main looper. It
 * checks that the splash starts the search screen exactly once, even after a configuration
 * recreate. The search screen is then built from that intent, and describe turns it into one line
 * of text that is compared with a fixed string.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.time.Duration;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: with the back end's stand-in up, the launcher opens the search screen. Run alone, it prints what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensTheSearchScreen() throws Exception {
        BackendStub stub = StandIn.start();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash's start of the next screen must fall within two seconds of looper time.
        // idleFor moves the clock forward without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivitySearch.class.getName(), next.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(ActivitySearch.class, next).setup().get();
        String screen = describe(search);
        System.out.println(screen);
        assertEquals("Inspection Request | Street No | Street Name | License Number | Permit Number"
                + " | [Building] OnSite Public Works | Ver: 2.5", screen);
        stub.stop();
    }

    /** The title, the field hints, the module buttons with the selected (white text) one in brackets, and the version. */
    private static String describe(Activity a) {
        StringBuilder s = new StringBuilder(a.getActionBar().getTitle() + " |");
        for (int id : new int[]{R.id.editTextStreetNo, R.id.editTextStreetName, R.id.editTextLicNumber, R.id.editTextPermitNumber}) {
            s.append(' ').append(((EditText) a.findViewById(id)).getHint()).append(" |");
        }
        for (int id : new int[]{R.id.buttonBuilding, R.id.buttonOnSite, R.id.buttonPublicWorks}) {
            Button b = a.findViewById(id);
            // A button counts as selected only by its white text. For example, "[Building]" in the
            // expected line means Building alone is white.
            s.append(' ').append(b.getCurrentTextColor() == Color.WHITE ? "[" + b.getText() + "]" : b.getText());
        }
        return s.append(" | ").append(((TextView) a.findViewById(R.id.textViewVersion)).getText()).toString();
    }

    @Test
    public void splashRotatedDuringTheDelayStillOpensTheSearchScreenOnce() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().recreate().get();
        // After the recreate, the content frame must hold exactly one child, so the recreated
        // splash has a single layout.
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals(ActivitySearch.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second getNextStartedActivity that returns null shows the delayed start was queued
        // only once, not once for each instance.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
