/*
 * Runs the online mode of the game, in which every player follows a schedule read from the server:
 * 90 seconds of play, then a break until second 120. The launching intent supplies the current and
 * next game ids and the seconds already elapsed, and onCreate derives the play time and break time
 * left from them. A background DelayedOnlineRequest then polls the server every few seconds. Each
 * response goes to onResponse, which resynchronizes the timers, fills in the next game ids, shows
 * the end-of-round ranking and an interstitial ad, and schedules the next poll. At the end of a
 * round, endGame starts a CountdownTimer thread that counts the break down and calls restartGame
 * on the UI thread, which makes the next game ids current. onResponse and the countdown thread
 * both change remainingMillis while holding the activity's monitor.
 */
package com.jallania.melimots;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jallania.core.crypto.Encryptor;
import com.jallania.melimots.gameplay.OnlineGameOverItemLayout;
import com.jallania.melimots.gameplay.OnlineProgressiveBarLayout;
import com.jallania.melimots.gameplay.WeightAnimation;
import com.jallania.tmglibrary.GamePreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GameLoadListener so that OnlineGameTask results come back to onResponse.
 */
public class PlayOnlineActivity extends PlayActivity implements GameLoadListener {

    /**
     * Id de la partie
     */
    int gameId = 0;

    /**
     * Id de la partie à jouer
     */
    private int gameToPlay = 0;

    /**
     * Secondes écoulées depuis le début de la partie au lancement
     */
    private int secondStart = 0;

    /**
     * Id de la partie suivante
     */
    private int nextGameId = 0;

    /**
     * Id de la partie suivante à jouer
     */
    private int nextGameToPlay = 0;

    /**
     * Zones d'affichage
     */
    private LinearLayout newGameHeader;
    /**
     * Shown only between endGame and restartGame; rankingList inside it holds a progress bar until
     * the ranking arrives, then one row per player.
     */
    private LinearLayout rankingLayout;
    private LinearLayout rankingList;
    private TextView onlineScoreText;
    /**
     * Its layout weight is animated from 1 to 0 at the end of a round and back at restart.
     */
    private LinearLayout timeHeader;
    /**
     * Recreated on a fresh thread after every non-null response, which forms the polling loop.
     */
    private DelayedOnlineRequest onlineRequest;
    /**
     * Created in endGame; onStop flags it to stop if its thread is still running.
     */
    private CountdownTimer breakCountdown;

    /**
     * Thread de la requête au serveur
     */
    private Thread requestThread;

    /**
     * Le classement de fin de partie est attendu
     */
    boolean waitingForRanking = false;

    /**
     * Délai entre deux requêtes, en secondes
     */
    int requestDelaySeconds = 5;

    /**
     * L'Activity est arrêtée
     */
    boolean stopped = false;

    private Thread breakCountdownThread;
    /**
     * Set in onStop so that a later onStart finishes the activity instead of resuming it.
     */
    private boolean quitRequested = false;
    /**
     * Shows the break countdown; written only from CountdownTimer's display runnable, on the UI
     * thread.
     */
    TextView chronoText;

    /**
     * Temps restant avant la prochaine partie, en millisecondes
     */
    int remainingMillis;

    public PlayOnlineActivity() {
        super();
    }

    /**
     * Appelée par le système pour sauvegarder l'Activity
     *
     * @param savedInstanceState paramètres de sauvegarde
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marks the saved state so that onCreate, when the activity is recreated, finishes it
        // rather than rebuilding it.
        savedInstanceState.putBoolean("quit_activity", true);
    }

    /**
     * Appelé dès que l'Activity est démarré
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (quitRequested) {
            finish();
        }
    }

    /**
     * Appelée lorsque l'Activity se termine
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appelé lors de l'arrêt
     */
    @Override
    protected void onStop() {
        super.onStop();
        quitRequested = true;
        // Only a live countdown thread is flagged; stopped then also makes any
        // DelayedOnlineRequest still sleeping skip its server call.
        if (breakCountdownThread != null && breakCountdownThread.isAlive()) {
            breakCountdown.stopRequested = true;
        }
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Appelé lors de la création de l'Activity
     *
     * @param savedInstanceState paramètres de sauvegarde
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Récupère les paramètres
        Bundle extras = getIntent().getExtras();
        // A recreated instance finishes at once, because onSaveInstanceState stores true under
        // this key and true is also the default.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("quit_activity", true)) {
                finish();
            }
        }
        gameId = extras.getInt("id_game");
        gameToPlay = extras.getInt("id_game_to_play");
        secondStart = extras.getInt("second_start");
        nextGameId = extras.getInt("next_id_game");
        nextGameToPlay = extras.getInt("next_id_game_to_play");
        countdownStart = 0;

        // Worked example: second_start 100 gives no play time left and a 20 000 ms break;
        // second_start 30 gives 60 000 ms of play and the full 30 000 ms break.
        if (secondStart > 90) {
            // La partie en cours est terminée
            timeLeftMillis = 0;
            remainingMillis = (120 - secondStart) * 1000;
        } else {
            // La partie en cours n'est pas encore terminée
            timeLeftMillis = (90 - secondStart) * 1000;
            remainingMillis = 30000;
        }
        // The timers are set before the parent's onCreate, so they are already in place while it
        // runs.
        super.onCreate(savedInstanceState);

        // Lance la requête différée au serveur
        onlineRequest = new DelayedOnlineRequest();
        // First poll; every later one is chained from onResponse.
        requestThread = new Thread(onlineRequest);
        requestThread.start();

    }

    /**
     * Lance le décompte de début de partie
     */
    @Override
    public final void startCountdown() {
        countdownText.setText("");
        countdownTask = new CountdownTask();
        countdownTask.execute();
        newGameHeader.setVisibility(View.GONE);
    }

    /**
     * Does nothing; the next-game header that showReplayButton reveals is hidden by startCountdown
     * instead.
     */
    @Override
    public final void hideReplayButton() {
    }

    @Override
    public final void showReplayButton() {
        newGameHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Effectue les actions de fin de partie
     */
    @Override
    public final void endGame() {

        rankingList.removeAllViews();

        // With this flag set, the next poll adds get_classement and onResponse rebuilds the
        // ranking from the reply.
        waitingForRanking = true;

        // Lance le décompte jusqu'à la prochaine partie
        breakCountdown = new CountdownTimer();
        // The break countdown runs on its own thread and posts restartGame once 3 seconds of break
        // remain.
        breakCountdownThread = new Thread(breakCountdown);
        breakCountdownThread.start();

        newGameHeader.setVisibility(View.VISIBLE);

        super.endGame();

        // A progress bar holds the ranking list's place until onResponse clears the list and adds
        // the ranking rows.
        OnlineProgressiveBarLayout onlineProgressLayout = new OnlineProgressiveBarLayout(this);
        rankingList.addView(onlineProgressLayout);
        rankingLayout.setVisibility(View.VISIBLE);
        onlineScoreText.setText(String.format(getString(R.string.score_en_partie_online), getString(R.string.score_melimots), score, maxScore));
        scoreText.setVisibility(View.GONE);

        // Collapses the time header over one second; restartGame runs the reverse animation.
        WeightAnimation anim = new WeightAnimation(timeHeader, 1f, 0f);
        anim.setDuration(1000);
        timeHeader.startAnimation(anim);
    }

    /**
     * Redémarre la partie
     */
    @Override
    public final void restartGame() {
        onlineScoreText.setText(getString(R.string.score_melimots));
        scoreText.setVisibility(View.VISIBLE);
        // The next ids filled in by onResponse become current and are reset to 0, so the next
        // response fills them again for the following round.
        gameToPlay = nextGameToPlay;
        nextGameToPlay = 0;
        score = 0;
        gameId = nextGameId;
        nextGameId = 0;

        // A full 30 000 ms break is assumed for the coming round until a poll corrects it.
        remainingMillis = 30000;
        super.restartGame();

        WeightAnimation anim = new WeightAnimation(timeHeader, 0f, 1f);
        anim.setDuration(1000);
        timeHeader.startAnimation(anim);
        rankingList.removeAllViews();

        rankingLayout.setVisibility(View.GONE);

    }

    /**
     * Remplît les Views déclarées à partir de leur XML
     */
    @Override
    protected final void bindViews() {
        super.bindViews();
        rankingLayout = (LinearLayout) findViewById(R.id.classement_online_layout);
        rankingList = (LinearLayout) findViewById(R.id.classement_online);
        newGameHeader = (LinearLayout) findViewById(R.id.header_new_game_online);
        timeHeader = (LinearLayout) findViewById(R.id.header_time);
        chronoText = (TextView) findViewById(R.id.new_game_online_chrono);
        onlineScoreText = (TextView) findViewById(R.id.text_score);
    }

    @Override
    public final int getLevelId() {
        // A game id of 0 finishes the activity but still returns 0 to the caller.
        if (gameToPlay == 0) finish();
        return gameToPlay;
    }

    @Override
    public final void onResponse(JSONArray response) {
        // A null response schedules no further poll, which ends the polling loop.
        if (response != null) {
            try {
                JSONObject game = response.getJSONObject(0);

                // Id de la partie
                int newGameId = game.getInt("id_game");

                // Temps écoulé depuis le début de la partie
                int newSecondStart = game.getInt("second_start");
                int newNextGameId = game.getInt("next_id_game");
                int newNextGameToPlay = game.getInt("next_id_game_to_play");
                // Timers and next ids are taken only from a response about the current game, and
                // the next ids only while they are still 0, so values already set are kept.
                if (newGameId == gameId) {
                    if (nextGameId == 0) {
                        nextGameId = newNextGameId;
                    }
                    if (nextGameToPlay == 0) {
                        nextGameToPlay = newNextGameToPlay;
                    }
                    // Same monitor the countdown thread holds while it subtracts from
                    // remainingMillis.
                    synchronized (this) {
                        if (newSecondStart > 90) {
                            timeLeftMillis = 0;
                            remainingMillis = (120 - newSecondStart) * 1000;
                        } else {
                            timeLeftMillis = (90 - newSecondStart) * 1000;
                            remainingMillis = 30000;
                        }
                    }
                }

                // If the reply has no ranking array, the JSON exception skips the rest of this
                // block, waitingForRanking stays true and the next poll asks again.
                if (waitingForRanking) {
                    JSONArray ranking = game.getJSONArray("ranking");
                    rankingList.removeAllViews();
                    // Rows are ranked by array index: i + 1 + "." is evaluated left to right, so
                    // index 0 gives "1."; an entry missing score or nom is skipped, and later rows
                    // keep their index-based rank.
                    for (int i = 0; i < ranking.length(); i++) {
                        try {
                            JSONObject data = ranking.getJSONObject(i);
                            String score = data.getString("score");
                            String nom = data.getString("nom");
                            OnlineGameOverItemLayout mView = new OnlineGameOverItemLayout(this);
                            String rankString = i + 1 + ".";

                            TextView rankText = (TextView) mView.findViewById(R.id.rank);
                            TextView nomText = (TextView) mView.findViewById(R.id.nom);
                            TextView scoreText = (TextView) mView.findViewById(R.id.score);

                            rankText.setText(rankString);
                            nomText.setText(nom);
                            scoreText.setText(score);

                            rankingList.addView(mView);
                        } catch (JSONException ignored) {
                        }
                    }

                    // Affiche la publicité
                    if (!TutoPreferences.isAdFree() && TutoPreferences.canShowAds()) {
                        if (interstitialAd == null) {
                            interstitialAd = new InterstitialAd(this);
                            interstitialAd.setAdUnitId(GamePreferences.adUnitId);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                }
                            });
                        }

                        if (!interstitialAd.isLoaded()) {
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice("C409C8EB63937A0D464C1EA8A8E01380")
                                    .addTestDevice("F03DF0D951B4879932275CE24ADD47A6")
                                    .build();
                            interstitialAd.loadAd(adRequest);
                        } else {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.show();
                                }
                            }, 2000);
                        }
                    }
                    waitingForRanking = false;
                }
            } catch (JSONException ignored) {
            }
            // Chains the next poll even after a JSON error, so polling continues as long as
            // responses are non-null.
            onlineRequest = new DelayedOnlineRequest();
            requestThread = new Thread(onlineRequest);
            requestThread.start();
        }
    }

    /**
     * Waits requestDelaySeconds (5 s by default) and then, unless the activity has stopped, posts
     * the login, its encrypted form, the device model, the country, the current game id and the
     * score; the result goes to onResponse.
     */
    public final class DelayedOnlineRequest implements Runnable {

        @Override
        public final void run() {
            try {
                // An interrupted sleep only makes the request go out early.
                Thread.sleep(requestDelaySeconds * 1000);
            } catch (InterruptedException ignored) {
            }
            if (!stopped) {
                String login = GamePreferences.getLogin();
                HashMap<String, String> datas = new HashMap<>(6);
                datas.put("login", login);

                Encryptor encryptGenerator = new Encryptor();
                String encrypt;
                try {
                    encrypt = Encryptor.encode(encryptGenerator.encrypt(login));
                } catch (Exception e) {
                    encrypt = "error";
                }
                datas.put("encrypt", encrypt);
                datas.put("model", Build.MODEL);
                datas.put("country", TutoPreferences.getCountry());
                datas.put("id_game", String.valueOf(gameId));
                datas.put("score", String.valueOf(score));
                // Asks for the ranking only between endGame and the response that delivers it.
                if (waitingForRanking) {
                    datas.put("get_classement", "O");
                }
                OnlineGameTask task = new OnlineGameTask("online_game.php", datas, PlayOnlineActivity.this);
                task.execute();
            }

        }

    }

    /**
     * Décompte le temps avant le redémarrage de la partie
     */
    public final class CountdownTimer implements Runnable {

        /**
         * Set from onStop on the UI thread and checked on every tick.
         */
        public boolean stopRequested = false;
        /**
         * Switched on when the break reaches 3 seconds; from then on, ticks decrement
         * finalCountdownMillis instead of remainingMillis.
         */
        public boolean inFinalCountdown = false;
        /**
         * Starts at 3000 so the loop's end test cannot fire before the final phase; replaced by
         * remainingMillis when that phase begins.
         */
        int finalCountdownMillis = 3000;
        /**
         * Last value shown, in whole seconds rounded up; the text is refreshed only when it
         * changes.
         */
        private long lastShownSecond;
        private long lastTickTime;

        @Override
        public final void run() {
            lastTickTime = System.currentTimeMillis();
            Runnable updateDisplay = new Runnable() {
                private long min;

                private long sec;
                private String secString;

                @Override
                public final void run() {
                    // Worked example: 65 000 ms gives min 1, sec 5 and secString "05".
                    if (inFinalCountdown) {
                        min = finalCountdownMillis / 1000 / 60;
                        sec = finalCountdownMillis / 1000 % 60;
                    } else {
                        min = remainingMillis / 1000 / 60;
                        sec = remainingMillis / 1000 % 60;
                    }
                    secString = sec + "";
                    if (sec < 10) {
                        secString = "0" + sec;
                    }
                    chronoText.setText(String.format(getString(R.string.chrono_en_partie), min, secString));
                }
            };
            boolean end = false;
            while (!end) {
                if (stopRequested) {
                    break;
                }
                // Elapsed time is measured between ticks rather than assumed from the sleep
                // length, so late wakeups are still counted.
                long dt = System.currentTimeMillis() - lastTickTime;
                lastTickTime = System.currentTimeMillis();
                if (inFinalCountdown) {
                    finalCountdownMillis -= dt;
                } else {
                    synchronized (PlayOnlineActivity.this) {
                        remainingMillis -= dt;
                    }
                }
                long disp;
                if (inFinalCountdown) {
                    // Adding 1 rounds up: every value from 2 999 to 2 000 ms maps to 3.
                    disp = (finalCountdownMillis / 1000) + 1;
                } else {
                    disp = (remainingMillis / 1000) + 1;
                }
                if (disp != lastShownSecond) {
                    lastShownSecond = disp;
                    runOnUiThread(updateDisplay);
                }
                // Fires once, because inFinalCountdown blocks it afterwards. restartGame, posted
                // to the UI thread, resets remainingMillis to 30 000 while this thread counts down
                // the last 3 seconds.
                if (remainingMillis <= 3000 && !stopRequested && !inFinalCountdown) {
                    inFinalCountdown = true;
                    finalCountdownMillis = remainingMillis;

                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            restartGame();
                        }
                    });
                }

                // Le décompte est terminé
                if (finalCountdownMillis <= 0)
                    end = true;
                else try {
                    // Sleeps tickIntervalMillis between ticks; the loop ends once
                    // finalCountdownMillis reaches 0.
                    Thread.sleep(tickIntervalMillis);
                } catch (InterruptedException ignored) {
                }
            }
        }

    }
}
