/*
 * Robolectric tests of the menu and the tutorial. click presses a menu button and takes the intent
 * it started. assertTuto checks that the intent targets TutoActivity with the expected extras. The
 * first test depends on the order of its clicks: the first play tap sets the tutorial flag, and
 * that flag sends the second tap to PlayActivity. The second test builds TutoActivity directly
 * from an intent, gives its window focus, and presses OK in help mode and then in offline mode.
 */
package com.jallania.melimots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 2 and 3: the menu's entries, and the tutorial in help and offline modes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static Intent click(MainActivity menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        // Taking the intent off the queue means each click is checked against its own intent, not
        // an earlier one.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void assertTuto(Intent intent, boolean online, boolean help) {
        assertEquals(TutoActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails. For
        // example, with online=false and no extra, the default true makes the assertion fail.
        assertEquals(online, intent.getBooleanExtra("online", !online));
        assertEquals(help, intent.getBooleanExtra("aide", !help));
    }

    @Test
    public void eachEntryOpensItsScreenAndPlayShowsTheTutorialOnlyOnce() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        // This passes only if the tutorial flag starts unset in a fresh test.
        assertTuto(click(menu, R.id.button_jouer), false, false);
        assertTrue(TutoPreferences.isTutoDisplayed());
        // The same button now opens PlayActivity, because the previous tap set the flag.
        assertEquals(PlayActivity.class.getName(), click(menu, R.id.button_jouer).getComponent().getClassName());
        assertTuto(click(menu, R.id.button_jouer_en_ligne), true, false);
        assertTuto(click(menu, R.id.button_aide), false, true);
        assertEquals(SendBugActivity.class.getName(), click(menu, R.id.button_signaler_bug).getComponent().getClassName());
    }

    private static TutoActivity startTuto(boolean online, boolean help) {
        Intent intent = new Intent().putExtra("online", online).putExtra("aide", help);
        ActivityController<TutoActivity> controller = Robolectric.buildActivity(TutoActivity.class, intent).setup();
        // The window gets focus, as it would on a real screen, before the animation is checked.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test
    public void tutorialAnimatesAndItsOkClosesTheHelpOrStartsARound() {
        TutoActivity help = startTuto(false, true);
        assertTrue(((AnimationDrawable) help.findViewById(R.id.imageview_tuto).getBackground()).isRunning());
        assertEquals("OK", ((TextView) help.findViewById(R.id.text_bouton_ok_tuto)).getText().toString());
        help.findViewById(R.id.layout_button_ok).performClick();
        // In help mode OK closes the tutorial.
        assertTrue(help.isFinishing());

        TutoActivity offline = startTuto(false, false);
        offline.findViewById(R.id.layout_button_ok).performClick();
        // In offline mode OK keeps the tutorial open and starts a round instead.
        assertFalse(offline.isFinishing());
        assertEquals(PlayActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
