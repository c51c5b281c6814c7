package com.jallania.melimots;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallania.melimots.gameplay.ButtonLetter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A player's hand on a round: touches on the main layout, as PlayActivity listens, and time
 * moving for the main looper and for the round's own threads.
 */
final class Board {

    static ButtonLetter tile(PlayActivity play, int position) {
        return (ButtonLetter) play.findViewById(play.getResources().getIdentifier("button_letter_" + position, "id", play.getPackageName()));
    }

    static String letters(PlayActivity play) {
        StringBuilder letters = new StringBuilder();
        for (int position = 1; position <= 16; position++) letters.append(tile(play, position).getText());
        return letters.toString();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    static void touch(PlayActivity play, int action, int position) {
        View main = play.findViewById(R.id.main_activity_layout);
        View tile = tile(play, position);
        int[] mainAt = new int[2];
        int[] tileAt = new int[2];
        main.getLocationOnScreen(mainAt);
        tile.getLocationOnScreen(tileAt);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                tileAt[0] - mainAt[0] + tile.getWidth() / 2f, tileAt[1] - mainAt[1] + tile.getHeight() / 2f, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts the finger down on the first tile, moves it over each tile and lifts it on the last. */
    static void trace(PlayActivity play, int... positions) {
        touch(play, MotionEvent.ACTION_DOWN, positions[0]);
        for (int position : positions) touch(play, MotionEvent.ACTION_MOVE, position);
        touch(play, MotionEvent.ACTION_UP, positions[positions.length - 1]);
    }

    /** Moves the clock a second at a time, letting the round's threads run, until done. */
    static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the countdown to end and the round's clock to run. */
    static void waitForLetters(final PlayActivity play) {
        runUntil(() -> play.buttonsLayout.getVisibility() == View.VISIBLE && play.timeLeftMillis < 90000 && !play.gameEnded);
    }
}
