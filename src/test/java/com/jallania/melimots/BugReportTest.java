/*
 * Robolectric test of the bug report screen. It first runs SplashActivity so that a Play services
 * status is saved to the preferences. An empty send must show the toast, keep the screen open and
 * start nothing. A filled send must start a mailto intent whose body holds the text, the device
 * model and the saved status, and then the screen must close.
 */
package com.jallania.melimots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.jallania.tmglibrary.GamePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7: the bug report refuses an empty text and hands a filled one to the mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    @Test
    public void emptyReportIsRefusedAndAFilledOneGoesToTheMailApp() {
        // The splash screen saves the Play services status that the report carries.
        shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        SendBugActivity bug = Robolectric.setupActivity(SendBugActivity.class);

        bug.findViewById(R.id.bug_envoyer).performClick();
        assertEquals(bug.getString(R.string.bug_texte_vide), ShadowToast.getTextOfLatestToast());
        assertFalse(bug.isFinishing());
        // A null next activity shows the empty click started nothing.
        assertEquals(null, shadowOf(bug).getNextStartedActivity());

        ((EditText) bug.findViewById(R.id.bug_texte)).setText("Le chrono saute une seconde");
        bug.findViewById(R.id.bug_envoyer).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so this is the one from
        // the second click.
        Intent mail = shadowOf(bug).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("Le chrono saute une seconde"));
        assertTrue(report, report.contains(Build.MODEL));
        // contains with the saved status alone would pass for an empty status. The literal pins
        // the value the splash screen saved in this test environment.
        assertTrue(report, report.contains(GamePreferences.getGooglePlayStatus()) && report.contains("SERVICE_MISSING"));
        assertTrue(bug.isFinishing());
    }
}
