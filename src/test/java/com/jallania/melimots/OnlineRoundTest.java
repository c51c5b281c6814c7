/*
 * Robolectric tests that play PlayOnlineActivity against a local HttpServer from OnlineGameServer.
 * play sets the poll delay before setup runs the lifecycle. game builds the same intent extras the
 * tutorial passes on. The main test goes from the tutorial's request through a round, its ranking
 * and the next round's interstitial, then back to the tutorial's button. The other tests call
 * onResponse with hand-written JSON to check joining mid-round, replies about other games, a
 * malformed ranking and a missing server. leave stops the activity and then the server.
 */
package com.jallania.melimots;

import static com.jallania.melimots.Board.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallania.tmglibrary.GamePreferences;
import com.sun.net.httpserver.HttpServer;

import gameserver.OnlineGameServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 3 (online) and 5, and the online half of job 6: the tutorial's request, a round on the
 * server stand-in's clock to its ranking and the next round, then the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRoundTest {

    private HttpServer server;
    private ActivityController<PlayOnlineActivity> round;

    @After
    public void leave() {
        if (round != null) round.pause().stop().destroy();
        // stop(0) closes the server at once, so the next test can start one on the same port.
        if (server != null) server.stop(0);
    }

    private PlayOnlineActivity play(Intent intent) {
        // The activity is built but not yet set up, so the field below is set before its lifecycle
        // starts.
        round = Robolectric.buildActivity(PlayOnlineActivity.class, intent);
        // Polls follow each other at once, instead of every 5 s of real time.
        round.get().requestDelaySeconds = 0;
        return round.setup().get();
    }

    private static Intent game(int idGame, int secondStart, int nextIdGame) {
        // Every intent uses id 1 to play now and id 2 next. secondStart sets how far into the
        // round the player joins.
        return new Intent().putExtra("id_game", idGame).putExtra("id_game_to_play", 1)
                .putExtra("second_start", secondStart).putExtra("next_id_game", nextIdGame).putExtra("next_id_game_to_play", 2);
    }

    private static TutoActivity onlineTuto() {
        Intent intent = new Intent().putExtra("online", true).putExtra("aide", false);
        TutoActivity tuto = Robolectric.buildActivity(TutoActivity.class, intent).setup().get();
        tuto.findViewById(R.id.layout_button_ok).performClick();
        return tuto;
    }

    @Test
    public void roundOnTheServerClockEndsWithTheRankingThenTheNextRoundStarts() throws Exception {
        GamePreferences.setGooglePlayAvailable(true);
        GamePreferences.save();
        // The server must be running before the tutorial sends its request.
        server = OnlineGameServer.start(8642, 80);
        final TutoActivity tuto = onlineTuto();
        // While the request is running, the OK label shows the loading message.
        assertEquals(tuto.getString(R.string.loading_message), ((TextView) tuto.findViewById(R.id.text_bouton_ok_tuto)).getText().toString());
        // peek leaves the intent in the queue, so getNextStartedActivity can take it on the next
        // line.
        Board.runUntil(() -> shadowOf(tuto).peekNextStartedActivity() != null);
        Intent started = shadowOf(tuto).getNextStartedActivity();
        assertEquals(PlayOnlineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("id_game", 0));
        assertEquals(2, started.getIntExtra("next_id_game_to_play", 0));

        final PlayOnlineActivity play = play(started);
        Board.waitForLetters(play);
        assertEquals("OAERCDEISMNNIMRL", Board.letters(play));
        // This traces MER, as in the offline test.
        Board.trace(play, 10, 7, 4);

        final LinearLayout ranking = (LinearLayout) play.findViewById(R.id.classement_online);
        // The wait is for a ranking row with a name view, not just for any child in the list.
        Board.runUntil(() -> ranking.getChildCount() > 0 && ranking.getChildAt(0).findViewById(R.id.nom) != null);
        assertEquals("1.", text(play, R.id.rank));
        // The only player ranked is this device's login, with the 3 points from MER.
        assertEquals(GamePreferences.getLogin(), text(play, R.id.nom));
        assertEquals("3", text(play, R.id.score));
        assertEquals(View.VISIBLE, play.findViewById(R.id.header_new_game_online).getVisibility());
        // The interstitial is loaded but not shown after this first ranking.
        assertTrue("loaded, to be shown after a later ranking", play.interstitialAd.isLoaded());

        Board.runUntil(() -> play.gameId == 2 && play.buttonsLayout.getVisibility() == View.VISIBLE && !play.gameEnded);
        assertEquals("EUANINPDLDUCSLIR", Board.letters(play));
        assertEquals(View.GONE, play.findViewById(R.id.classement_online_layout).getVisibility());

        // The next round's end shows the interstitial after its ranking, once.
        Board.runUntil(() -> !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // The interstitial is logged while game 2 is still the current one.
        assertEquals(2, play.gameId);
        Board.runUntil(() -> play.gameId == 3);
        // Once game 3 has started, exactly one log entry shows the ad was shown once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Back on the tutorial, its button asks for the round in play again.
        assertEquals(tuto.getString(R.string.tuto_jouer), ((TextView) tuto.findViewById(R.id.text_bouton_ok_tuto)).getText().toString());
        tuto.findViewById(R.id.layout_button_ok).performClick();
        Board.runUntil(() -> shadowOf(tuto).peekNextStartedActivity() != null);
    }

    @Test
    public void joiningInPlayPlaysTheTimeLeftAndJoiningInTheBreakGoesToTheBreak() {
        final PlayOnlineActivity inPlay = play(game(1, 30, 2));
        Board.runUntil(() -> !text(inPlay, R.id.minuterie_textview).isEmpty());
        String[] clock = text(inPlay, R.id.minuterie_textview).split(":");
        int secondsLeft = Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
        // A round lasts 90 s. Joining at second 30 leaves 60 s, less the clock steps already run,
        // so the count is over 50 and at most 60.
        assertTrue(clock[0] + ":" + clock[1], secondsLeft > 50 && secondsLeft <= 60);
        round.pause().stop().destroy();

        // Second 100 is past the 90 s round, so the player joins during the break.
        final PlayOnlineActivity inBreak = play(game(1, 100, 2));
        Board.runUntil(() -> inBreak.gameEnded);
        assertEquals(View.VISIBLE, inBreak.findViewById(R.id.header_new_game_online).getVisibility());
        assertTrue(text(inBreak, R.id.new_game_online_chrono).startsWith("0:"));
        // The wait before the next round is at most 20 s.
        assertTrue(inBreak.remainingMillis <= 20000);
    }

    @Test
    public void onlyRepliesAboutTheCurrentGameCorrectTheClockAndTheNextIds() throws Exception {
        PlayOnlineActivity play = play(game(5, 10, 6));
        int timeLeft = play.timeLeftMillis;
        play.onResponse(new JSONArray("[{\"id_game\":4,\"second_start\":100,\"id_game_to_play\":1,\"next_id_game\":5,\"next_id_game_to_play\":3}]"));
        // The reply is about game 4, not game 5, so the clock is left unchanged.
        assertEquals(timeLeft, play.timeLeftMillis);
        play.onResponse(new JSONArray("[{\"id_game\":5,\"second_start\":30,\"id_game_to_play\":1,\"next_id_game\":7,\"next_id_game_to_play\":3}]"));
        // Game 5 at second 30 leaves 90 - 30 = 60 s, which is 60000 ms.
        assertEquals(60000, play.timeLeftMillis);
        play.restartGame();
        assertEquals("the next id from the start, not another game's", 6, play.gameId);
    }

    @Test
    public void malformedRankingEntryIsSkipped() throws Exception {
        PlayOnlineActivity play = play(game(1, 10, 2));
        // Setting this flag makes onResponse read the reply's ranking.
        play.waitingForRanking = true;
        play.onResponse(new JSONArray("[{\"id_game\":1,\"second_start\":95,\"id_game_to_play\":1,\"next_id_game\":2,\"next_id_game_to_play\":2,"
                + "\"ranking\":[{\"nom\":\"ana\",\"score\":9},{\"score\":7},{\"nom\":\"lou\",\"score\":4}]}]"));
        LinearLayout ranking = (LinearLayout) play.findViewById(R.id.classement_online);
        // The middle entry has no "nom" and is skipped, so only 2 rows remain and lou moves up to
        // the second row.
        assertEquals(2, ranking.getChildCount());
        assertEquals("lou", ((TextView) ranking.getChildAt(1).findViewById(R.id.nom)).getText().toString());
    }

    @Test
    public void noServerShowsTheNetworkErrorAndTheButtonWorksAgain() {
        // No server is started in this test, so the tutorial's request fails.
        final TutoActivity tuto = onlineTuto();
        final TextView okText = (TextView) tuto.findViewById(R.id.text_bouton_ok_tuto);
        Board.runUntil(() -> okText.getText().toString().equals(tuto.getString(R.string.network_error)));
        // Nothing is started after the failed request.
        assertEquals(null, shadowOf(tuto).getNextStartedActivity());
        tuto.findViewById(R.id.layout_button_ok).performClick();
        // Pressing OK again sends a new request, and the label goes back to the loading message.
        assertEquals(tuto.getString(R.string.loading_message), okText.getText().toString());
    }
}
