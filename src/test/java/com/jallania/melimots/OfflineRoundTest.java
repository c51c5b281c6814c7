/*
 * Robolectric tests that drive PlayActivity offline, using Board's touches and clock steps. play
 * keeps the controller so that leave can take the activity down after each test. The main test
 * goes from the menu through the tutorial into level 1. It scores a word, repeats it, tries a
 * non-word, runs to the end list, then replays into level 2. The other tests cover the neighbour
 * rule, moving back over a tile, the ad-free flag and the cycling of level ids.
 */
package com.jallania.melimots;

import static com.jallania.melimots.Board.background;
import static com.jallania.melimots.Board.text;
import static com.jallania.melimots.Board.tile;
import static com.jallania.melimots.Board.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallania.melimots.data.GameDataAdapter;
import com.jallania.tmglibrary.GamePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 4 and the offline half of job 6: a round from the menu, then the rules it rests on. Level
 * 1's grid, row by row: O A E R / C D E I / S M N N / I M R L.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoundTest {

    /**
     * This stays null in tests that build no round, such as the level id test, and leave checks
     * for that.
     */
    private ActivityController<PlayActivity> round;

    private PlayActivity play(Intent intent) {
        round = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        return round.get();
    }

    @After
    public void leave() {
        // The lifecycle steps run in order so that each test ends with its round destroyed.
        if (round != null) round.pause().stop().destroy();
    }

    /** The "n lettres" row's count of words still to find. */
    private static String countToFind(PlayActivity play, int length) {
        // A label is matched by its "n " prefix. So length 3 matches "3 lettres" but not "13
        // lettres".
        LinearLayout rows = (LinearLayout) play.findViewById(R.id.word_to_find_textview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.length_word)).getText().toString().startsWith(length + " ")) {
                return ((TextView) row.findViewById(R.id.nb_word)).getText().toString();
            }
        }
        // null means no row shows that length.
        return null;
    }

    @Test
    public void roundFromTheMenuScoresEndsWithEveryWordAndReplaysTheNextLevel() {
        // Saving the Play services flag as true makes canShowAds read true, so the round loads an
        // interstitial.
        GamePreferences.setGooglePlayAvailable(true);
        GamePreferences.save();
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.button_jouer).performClick();
        // The tutorial is built from the intent the menu started, and its OK then starts the
        // round.
        TutoActivity tuto = Robolectric.buildActivity(TutoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        tuto.findViewById(R.id.layout_button_ok).performClick();
        final PlayActivity play = play(shadowOf(tuto).getNextStartedActivity());

        assertEquals("3", play.countdownText.getText().toString());
        Board.waitForLetters(play);
        assertEquals("OAERCDEISMNNIMRL", Board.letters(play));
        // The score is shown as points over the level's total.
        assertEquals("0 / 250", text(play, R.id.score_textview));
        assertEquals("14", countToFind(play, 3));
        assertTrue(play.interstitialAd.isLoaded());

        // In the grid, 10 is M (row 3), 7 is E (row 2) and 4 is R (row 1), each a diagonal step
        // from the last. The word is MER: 3 letters score 3 points, and the 3-letter count drops
        // from 14 to 13.
        trace(play, 10, 7, 4);
        assertEquals("3 / 250", text(play, R.id.score_textview));
        assertEquals("13", countToFind(play, 3));
        assertEquals(R.drawable.button_good, background(tile(play, 7)));
        assertEquals("MER", text(play, R.id.word_found_textview).trim());

        // The same word a second time adds nothing and gets the already-found look.
        trace(play, 10, 7, 4);
        assertEquals("3 / 250", text(play, R.id.score_textview));
        assertEquals(R.drawable.button_word_already_found, background(tile(play, 10)));

        // Tiles 1, 2, 3 are O A E, which is not a word. They are marked bad and the score stays
        // the same.
        trace(play, 1, 2, 3);
        assertEquals("3 / 250", text(play, R.id.score_textview));
        assertEquals(R.drawable.button_bad, background(tile(play, 2)));

        Board.runUntil(() -> play.gameEnded && play.wordsLayout.getChildCount() > 0);
        LinearLayout list = play.wordsLayout;
        assertEquals("7 lettres", ((TextView) list.getChildAt(0).findViewById(R.id.word_length)).getText().toString());
        // The start value 99 is above any length. Each header must be shorter than the one before
        // it, and each word must have the length of the header above it.
        int lastLength = 99;
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = (TextView) list.getChildAt(i).findViewById(R.id.word_length);
            if (header != null) {
                int length = Integer.parseInt(header.getText().toString().split(" ")[0]);
                assertTrue(length < lastLength);
                lastLength = length;
            } else {
                String word = ((TextView) list.getChildAt(i).findViewById(R.id.word_found)).getText().toString();
                assertEquals(lastLength, word.length());
                boolean marked = list.getChildAt(i).findViewById(R.id.word_found_image).getVisibility() == View.VISIBLE;
                // Words in the end list are lower case. Only "mer", the one word found, carries
                // the found mark.
                assertEquals(word, word.equals("mer"), marked);
                found += marked ? 1 : 0;
            }
        }
        assertEquals(1, found);
        assertEquals("59 words under 5 headers", 59 + 5, list.getChildCount());
        // isLoaded is false here because the interstitial was used at the round's end.
        assertFalse("shown at the round's end", play.interstitialAd.isLoaded());

        View replay = play.findViewById(R.id.button_rejouer);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        Board.waitForLetters(play);
        // Replay moves to level 2, which has its own grid and a total of 210, and the replay
        // button is hidden again.
        assertEquals("EUANINPDLDUCSLIR", Board.letters(play));
        assertEquals("0 / 210", text(play, R.id.score_textview));
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(play.interstitialAd.isLoaded());
    }

    @Test
    public void neighbourRuleRefusesTilesAcrossTheEdgesAndMovingBackTakesTheLastLetterOff() {
        // An empty intent starts an offline round with no extras.
        PlayActivity play = play(new Intent());
        Board.waitForLetters(play);

        // R (4, right edge) then C (5, next row's left edge): +1, but three columns apart.
        Board.touch(play, MotionEvent.ACTION_DOWN, 4);
        Board.touch(play, MotionEvent.ACTION_MOVE, 4);
        Board.touch(play, MotionEvent.ACTION_MOVE, 5);
        // C is not taken: its background stays button_3.
        assertEquals(R.drawable.button_3, background(tile(play, 5)));
        Board.touch(play, MotionEvent.ACTION_UP, 5);
        // On lift, the single letter R is judged as a word and marked bad, and C still shows no
        // change.
        assertEquals(R.drawable.button_bad, background(tile(play, 4)));
        assertEquals(R.drawable.button_3, background(tile(play, 5)));

        // M E N, back onto E, then R: "mer".
        trace(play, 10, 7, 11, 7, 4);
        // The score is 3, so the word counted was "mer": moving back onto E took N off.
        assertEquals("3 / 250", text(play, R.id.score_textview));
        assertEquals(R.drawable.button_good, background(tile(play, 4)));
    }

    @Test
    public void adFreePlayerGetsNoInterstitial() {
        GamePreferences.setGooglePlayAvailable(true);
        GamePreferences.save();
        // commit writes the flag at once, before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(GamePreferences.prefsName, 0).edit().putBoolean("adfree", true).commit();
        // With ad-free set, the round makes no interstitial, even though Play services are marked
        // available.
        assertNull(play(new Intent()).interstitialAd);
    }

    @Test
    public void levelIdsCycleAndWrapToTheFirst() {
        GameDataAdapter levels = new GameDataAdapter(RuntimeEnvironment.getApplication());
        // createDatabase must run before open, because open reads the file it makes.
        levels.createDatabase();
        levels.open();
        int[] ids = {levels.nextGameId(), levels.nextGameId(), levels.nextGameId(), levels.nextGameId()};
        levels.close();
        // The fourth call gives 1 again, so the ids go 1, 2, 3 and then wrap.
        assertEquals("[1, 2, 3, 1]", java.util.Arrays.toString(ids));
    }
}
