/*
 * Runs one timed round of a word-search game on a four-by-four grid of letter buttons. onCreate
 * wires a chain of animation listeners and then calls loadGame, which fills the grid and
 * word-count list from the level database and starts a countdown. When the countdown ends, the
 * letters appear and a GameTimer thread starts; when that timer reaches zero, it schedules endGame
 * on the UI thread, and endGame lists every answer and offers a replay. onTouch maps finger
 * positions to grid cells; selectLetter grows or shrinks currentWord and indexList, and submitWord
 * scores the word. The timer thread and the UI thread both use timeLeftMillis.
 */
package com.jallania.melimots;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jallania.melimots.data.GameDataAdapter;
import com.jallania.melimots.gameplay.ButtonLetter;
import com.jallania.melimots.gameplay.SquareBoutonLayout;
import com.jallania.melimots.gameplay.WeightAnimation;
import com.jallania.melimots.gameplay.WidthAnimation;
import com.jallania.melimots.gameplay.WordFoundGameOverItemLayout;
import com.jallania.melimots.gameplay.WordFoundLayout;
import com.jallania.melimots.gameplay.WordLengthGameOverItemLayout;
import com.jallania.melimots.gameplay.WordToFindItemLayout;
import com.jallania.tmglibrary.GamePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PlayActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Round length in milliseconds (90000 is 90 seconds). restartGame resets it, and the GameTimer
     * thread counts it down.
     */
    int timeLeftMillis = 90000;
    /**
     * Number of seconds CountdownTask counts down before the letters appear.
     */
    int countdownStart = 3;
    //Sleep between two game timer ticks, in milliseconds
    protected final Integer tickIntervalMillis = 200;
    InterstitialAd interstitialAd;
    /**
     * Posts show() to the UI thread; if the caller is already on the UI thread, runOnUiThread runs
     * it at once.
     */
    private final Runnable showInterstitial = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            });
        }
    };
    private GameDataAdapter mDbHelper;
    /**
     * Separator appended after each found word in foundWordsText, so each word takes its own line
     * in wordFoundText.
     */
    private String newline = System.getProperty("line.separator");
    private String foundWordsText = "";
    /**
     * Set while onTouch handles an event and cleared on every exit path; any event that finds it
     * set is consumed without effect.
     */
    private boolean touchBusy = false;
    /**
     * Sixteen letters of the current level, in grid order; entry i labels buttonsList entry i.
     */
    private ArrayList<String> letters = new ArrayList<>();
    ArrayList<String> foundWords = new ArrayList<>();
    /**
     * 1-based grid indices of the letters in currentWord, in the order they were added. Index n
     * maps to buttonsList entry n-1.
     */
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Grid index of the last letter a move event selected, whether or not selectLetter added it;
     * selectLetter compares it with the end of indexList.
     */
    private int lastIndex = 0;
    public int maxScore = 0;
    /**
     * 1-based grid index of the first cell in the touched row, or 0 when no row contains the
     * touch.
     */
    private int rowStartIndex = 0;
    /**
     * Screen rectangles of the four row layouts, top row first, filled on the first touch inside
     * the grid and kept from then on.
     */
    private ArrayList<Rect> rowRects = new ArrayList<>();
    /**
     * Full screen bounds of the 16 buttons; entry i belongs to grid index i+1. The two trimmed
     * lists below use the same order.
     */
    private ArrayList<Rect> letterRects = new ArrayList<>();
    private ArrayList<ButtonLetter> buttonsList = new ArrayList<>();
    private ArrayList<Rect> letterRectsTrimmedTopBottom = new ArrayList<>();
    private ArrayList<Rect> letterRectsTrimmedLeftRight = new ArrayList<>();
    private boolean hit = false;
    private ButtonLetter game_button = null;
    private int touchedIndex = 1;
    /**
     * Fraction of a button's size cut from each edge of the trimmed rectangles: 8 removes one
     * eighth per side.
     */
    private int diviseur = 8;
    /**
     * Screen bounds of the grid, computed on the first touch and reused for every later event.
     */
    private Rect rect_bouton_layout = null;
    ArrayList<String> words = new ArrayList<String>();
    /**
     * Maps a word length to the number of answers of that length in the level.
     */
    private Map<Integer, Integer> wordCounts = new HashMap<Integer, Integer>();
    private GameTimer timer;
    private WordFoundLayout wordFoundLayout;
    Animation buttonsHideAnimation;
    CountdownTask countdownTask;
    Animation countdownHideAnimation;
    private Animation countdownAppearAnimation;
    Animation letterAppearAnimation;
    private TextView wordFoundText;
    LinearLayout buttonsLayout;
    private LinearLayout mainLayout;
    SquareBoutonLayout buttonLayout;
    private Thread timerThread;
    LinearLayout wordsLayout;
    TextView scoreText;
    private WordToFindItemLayout currentRow;
    WordLengthGameOverItemLayout currentHeader;
    /**
     * While true, onTouch consumes events without selecting letters. endGame sets it, and the end
     * of letterAppearAnimation clears it.
     */
    boolean gameEnded = false;
    private Button replayButton;
    TextView timeText;
    TextView countdownText;
    private ImageView timeIcon;
    /**
     * loopIndex, x, y, location, resID and game_button are scratch fields that several methods
     * overwrite; none keeps a value between calls.
     */
    private int loopIndex;
    private int touchX;
    private int touchY;
    private int x;
    private int y;
    private int[] location = new int[2];
    private int action;
    public int score = 0;
    /**
     * Letters picked so far, in lowercase, built by selectLetter and cleared by submitWord.
     */
    private String currentWord = "";
    /**
     * Result of the last submitWord: 0 means not an answer, 1 means a newly found answer, 2 means
     * already found. The result picks each button's background.
     */
    private int foundWordStatus;
    private int resID;
    /**
     * Only stops the timer loop. A stopped timer exits without scheduling endGame.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(timerThread != null && timerThread.isAlive()){
            timer.stopped = true;
        }
    }
    /**
     * Asks the open database adapter for the level to play. loadGame calls this between open() and
     * close().
     */
    public int getLevelId(){
        return  mDbHelper.nextGameId();
    }
    /**
     * Runs at startup and again when the hide animation ends on replay. It reloads the level,
     * resets score and found words, relabels the buttons and rebuilds the length rows, then starts
     * the countdown.
     */
    public final void loadGame(){
        mDbHelper = new GameDataAdapter(getBaseContext());
        mDbHelper.createDatabase();
        mDbHelper.open();
        int levelId = getLevelId();
        // With a level id of 0, words, letters, counts and the maximum score keep their previous
        // values.
        if (levelId != 0){
            words.clear();
            letters.clear();
            wordCounts.clear();
            words = mDbHelper.getResponses(levelId);
            letters = mDbHelper.getLetters(levelId);
            wordCounts = mDbHelper.getResponseLengthCounts(levelId);
            maxScore = mDbHelper.getScoreMax(levelId);
        }
        score = 0;
        scoreText.setText(String.format(getString(R.string.score_en_partie),score,maxScore));
        wordFoundText.setText("");
        foundWords.clear();
        foundWordsText = "";
        // Reads exactly sixteen letters, so the level must supply at least that many. The tag
        // keeps the label so that selectLetter can read it back.
        for (int i = 0; i <= 15; i++) {
            ButtonLetter bouton_lettre = buttonsList.get(i);
            String lettre = letters.get(i).toUpperCase();
            bouton_lettre.setText(lettre);
            bouton_lettre.setTag(lettre);
        }
        wordsLayout.removeAllViews();
        // TreeSet sorts the lengths, so the rows run from the shortest words to the longest.
        Set<Integer> wordLengths = new TreeSet<Integer>(wordCounts.keySet());
        for(int length : wordLengths){
            int count = wordCounts.get(length);
            WordToFindItemLayout item = new WordToFindItemLayout(getBaseContext());
            item.wordLength = length;
            item.count = count;
            final String length_string = String.format(item.getResources().getString(R.string.nb_lettres),length);
            String count_string = ""+count;
            // Appends a space to a one-digit length, so its text is as wide as a two-digit one.
            String padded_length = length < 10 ? length_string +" " : length_string;
            TextView word_length_text = (TextView) item.findViewById(R.id.length_word);
            TextView count_text = (TextView) item.findViewById(R.id.nb_word);
            word_length_text.setText(padded_length);
            count_text.setText(count_string);
            wordsLayout.addView(item);
        }
        // The database is closed before the countdown starts, so nothing in the round reads from
        // it again.
        mDbHelper.close();
        startCountdown();
    }
    /**
     * The countdown task starts from the animation's start callback; the text shows 3 before its
     * first update. The interstitial shown at the round's end is made and loaded here, as
     * PlayOnlineActivity, which shows its own after the ranking, overrides this and
     * showReplayButton.
     */
    public void startCountdown(){
        // An interstitial is created once and reused for later rounds; a new request is sent only
        // when no ad is already loaded.
        if (!TutoPreferences.isAdFree() && TutoPreferences.canShowAds()) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(GamePreferences.adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                });
            }
            if (!interstitialAd.isLoaded()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
        countdownText.setText(String.valueOf(countdownStart));
        countdownText.startAnimation(countdownAppearAnimation);
    }
    /**
     * Caches the views used by the rest of the activity. onCreate calls this before any listener
     * or loadGame touches them.
     */
    protected void bindViews() {
        wordFoundText = (TextView) findViewById(R.id.word_found_textview);
        wordFoundLayout = (WordFoundLayout) findViewById(R.id.word_found_scrollview);
        timeIcon = (ImageView) findViewById(R.id.ic_time_imageview);
        timeText = (TextView) findViewById(R.id.minuterie_textview);
        scoreText = (TextView) findViewById(R.id.score_textview);
        wordsLayout = (LinearLayout) findViewById(R.id.word_to_find_textview);
        buttonLayout = (SquareBoutonLayout) findViewById(R.id.relative_bouton_layout);
        replayButton = (Button) findViewById(R.id.button_rejouer);
        countdownText = (TextView) findViewById(R.id.compte_rebours);
        buttonsLayout = (LinearLayout) findViewById(R.id.linear_bouton_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_activity_layout);
    }
    public void hideReplayButton(){
        replayButton.setVisibility(Button.GONE);
    }
    /**
     * Replay path. The timer is reset, the found-word panel is animated back, and the grid is
     * resized; when that ends, buttonsHideAnimation runs, and its end hides the buttons and calls
     * loadGame. gameEnded stays true until the letters reappear.
     */
    public void restartGame(){
        timeLeftMillis = 90000;
        wordsLayout.removeAllViews();
        WeightAnimation animation = new WeightAnimation(wordFoundLayout, 0,1);
        animation.setDuration(1000);
        wordFoundLayout.startAnimation(animation);
        hideReplayButton();
        timeIcon.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        // WidthAnimation runs first, and buttonsHideAnimation starts only from its end callback,
        // so the two never overlap.
        WidthAnimation animation1 = new WidthAnimation(buttonLayout,buttonLayout.getSize());
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                buttonLayout.startAnimation(buttonsHideAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation1.setDuration(1000);
        buttonLayout.startAnimation(animation1);
    }
    /**
     * Sets up the screen, links the phase animations into a chain (countdown appear, countdown
     * hide, letters appear, timer) and starts the first round.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during play.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play);
        bindViews();
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        letterAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.apparition_letters);
        letterAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The round becomes playable only when the letters have finished appearing. A new
                // GameTimer and thread are created for each round.
                gameEnded = false;
                timer = new GameTimer();
                timerThread = new Thread(timer);
                timerThread.start();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        buttonsHideAnimation = AnimationUtils.loadAnimation(this, R.anim.disparition_boutons);
        buttonsHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // End of the replay chain: the grid is hidden before loadGame relabels it and
                // restarts the countdown.
                buttonsLayout.setVisibility(View.GONE);
                loadGame();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        countdownAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.apparition_compte_rebours);
        countdownAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The countdown task starts as the number appears, so its per-second updates
                // replace the initial value.
                countdownText.setVisibility(View.VISIBLE);
                countdownTask = new CountdownTask();
                countdownTask.execute();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                countdownText.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        countdownHideAnimation = AnimationUtils.loadAnimation(this,R.anim.disparition_compte_rebours);
        countdownHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                countdownText.setVisibility(View.GONE);
                // The countdown hands over to the letter animation only once it has disappeared.
                buttonLayout.startAnimation(letterAppearAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Buttons are found by resource name, button_letter_1 to button_letter_16, so buttonsList
        // entry k is grid index k+1.
        for(int k = 0; k <= 15; k++) {
            resID = getResources().getIdentifier("button_letter_" + (k+1), "id", getPackageName());
            game_button = (ButtonLetter) findViewById(resID);
            game_button.setupAnimations();
            buttonsList.add(game_button);
        }
        // Touches are read on the whole screen layout, so a finger that leaves the grid still
        // reaches onTouch and can submit the word.
        mainLayout.setOnTouchListener(this);
        // Called last because startCountdown needs countdownAppearAnimation and loadGame needs
        // buttonsList.
        loadGame();
    }
    /**
     * Called lazily from onTouch, after layout, when getLocationOnScreen and getWidth return real
     * values. Rows are added in order, so entry r-1 is row r.
     */
    private void cacheRowRects() {
        for (loopIndex = 1; loopIndex <= 4; loopIndex++) {
            resID = getResources().getIdentifier("linearlayout_letter_" + loopIndex, "id", getPackageName());
            LinearLayout linear = (LinearLayout) findViewById(resID);
            location = new int[2];
            linear.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            rowRects.add(new Rect(x, y, x + linear.getWidth(), y + linear.getHeight()));
        }
    }
    /**
     * Each button gets a full rectangle and two trimmed ones. For an 80 by 80 button at (100,200),
     * with diviseur 8, they are (100,200,180,280), (100,210,180,270) and (110,200,170,280). A
     * point inside both trimmed ones lies in the inner square from (110,210) to (170,270).
     */
    private void cacheLetterRects(){
        for (loopIndex = 0; loopIndex <= 15; loopIndex++) {
            game_button = buttonsList.get(loopIndex);
            location = new int[2];
            game_button.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            letterRects.add(new Rect(x, y, x + game_button.getWidth(),y + game_button.getHeight()));
            letterRectsTrimmedTopBottom.add(new Rect(x,y + game_button.getHeight()/diviseur, x + game_button.getWidth(),y +game_button.getHeight() - game_button.getHeight()/diviseur));
            letterRectsTrimmedLeftRight.add(new Rect(x + game_button.getWidth()/diviseur,y, x + game_button.getWidth() - game_button.getWidth()/diviseur,y +game_button.getHeight() ));
        }
    }
    /**
     * Handles every touch on the main layout. A touch outside the grid, or between rows, submits
     * the word; inside the grid, the row and then the letter under the finger are found, and the
     * event is handled according to its action.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if(gameEnded){
            return true;
        }
        action = event.getAction();
        if(touchBusy){return true;}
        touchBusy = true;
        float x2 = event.getX();
        float y2 = event.getY();
        //if the touch is outside of the grid, submit the current word
        if(rect_bouton_layout == null) { //we only need to calculate this once
            location = new int[2];
            buttonLayout.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            rect_bouton_layout = new Rect(left, top, left + buttonLayout.getWidth(), top + buttonLayout.getHeight());
        }
        if (!rect_bouton_layout.contains((int) x2, (int) y2)) {
            submitWord();
            touchBusy = false;

        }
        else {
            // The touch is shifted by the view's left and top offsets before it is tested against
            // the cached rectangles.
            touchX = (int) (event.getX() + v.getLeft());
            touchY = (int) (event.getY() + v.getTop());
            rowStartIndex = 0;
            if (rowRects.isEmpty()) {
                cacheRowRects();
            }for (loopIndex = 1; loopIndex <= 4; loopIndex++) {
                if (rowRects.get(loopIndex - 1).contains(touchX, touchY)) {
                    rowStartIndex = (loopIndex - 1) * 4 + 1;
                }
            }
            // No row contains the point, for example on the gap between rows, so the word is
            // submitted as if the finger had left the grid.
            if (rowStartIndex == 0) {
                submitWord();
                touchBusy = false;
            } else {
                hit = false;
                // Scans only the four cells of the touched row; touching row 3 gives rowStartIndex
                // (3-1)*4+1 = 9, so indices 9 to 12 are tested.
                if (letterRects.isEmpty()) {
                    cacheLetterRects();
                } for (loopIndex = rowStartIndex; loopIndex <= rowStartIndex + 3; loopIndex++) {
                    // The index is set before the test, so after a break it names the cell the
                    // finger is on.
                    touchedIndex = loopIndex;
                    if (letterRects.get(loopIndex - 1).contains(touchX, touchY)) {
                        // A down or up event inside a letter's bounds stops the scan with hit
                        // still false. Selection happens on move events that reach a letter's
                        // inner area.
                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                            break;
                        }
                        //only the inner part of a letter, away from its edges, selects it
                        if (letterRectsTrimmedTopBottom.get(loopIndex - 1).contains(touchX, touchY) && letterRectsTrimmedLeftRight.get(loopIndex - 1).contains(touchX, touchY) ){
                            game_button = buttonsList.get(loopIndex - 1);
                            hit = true;
                            break;
                        }
                    }
                }
                // On a miss, an up event ends the gesture and submits the word; other events are
                // ignored.
                if(!hit){
                    if(action == MotionEvent.ACTION_UP) {
                        submitWord();
                    }
                    touchBusy = false;
                    return true;
                }
                // On a move, lastIndex records the hit cell even when selectLetter rejects it. A
                // later letter is then added only after the finger passes back over the last
                // letter in the word.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        selectLetter();
                        break;
                    case MotionEvent.ACTION_UP:
                        selectLetter();
                        submitWord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        selectLetter();
                        lastIndex = touchedIndex;
                        break;
                }
            }
        }
        touchBusy = false;
        return true;
    }
    /**
     * Adds the letter at touchedIndex to the word or backtracks. In a 4-wide grid a neighbour is
     * at most one column away, at the offsets -5, -4, -3 (row above), -1, +1 (same row) or +3, +4,
     * +5 (row below).
     */
    private void selectLetter() {
        //remove from word if already in it.
        if (indexList.contains(touchedIndex)) {
            // Moving back onto the second-to-last letter takes the last one off the word and
            // releases it; revisiting any other letter already used does nothing.
            if (indexList.size() >= 2 && indexList.get(indexList.size() - 2) == touchedIndex) {
                // The label's length, not a fixed 1, is cut from currentWord, so a button whose
                // text has several characters is removed whole.
                buttonsList.get(indexList.get(indexList.size() - 1) - 1).release();
                currentWord = currentWord.substring(0, currentWord.length() - buttonsList.get(indexList.get(indexList.size() - 1) - 1).getTag().toString().length());
                indexList.remove(indexList.size() - 1);
            }
        }
        //add to word if it is the first letter (no restrictions)
        else if (indexList.size() <= 0) {
            // game_button was set by onTouch to the hit button. The label is stored in lowercase,
            // the same form submitWord compares.
            game_button.press();
            currentWord = currentWord + game_button.getTag().toString().toLowerCase();
            indexList.add(touchedIndex);
        }
        //add to word if adjacent to the previous.
        else if (indexList.get(indexList.size() - 1) == lastIndex && Math.abs((lastIndex - 1) % 4 - (touchedIndex - 1) % 4) <= 1 && (
                indexList.get(indexList.size() - 1) - 5 == touchedIndex ||
                        indexList.get(indexList.size() - 1) - 4 == touchedIndex ||
                        indexList.get(indexList.size() - 1) - 3 == touchedIndex ||
                        indexList.get(indexList.size() - 1) - 1 == touchedIndex ||
                        indexList.get(indexList.size() - 1) + 1 == touchedIndex ||
                        indexList.get(indexList.size() - 1) + 3 == touchedIndex ||
                        indexList.get(indexList.size() - 1) + 4 == touchedIndex ||
                        indexList.get(indexList.size() - 1) + 5 == touchedIndex

        )) {
                // The column test in the condition above stops wrapping across rows: from index 4
                // (column 3) to index 5 (column 0) the offset +1 matches, but the column
                // difference is 3, so the letter is refused.
                game_button.press();
                currentWord = currentWord + game_button.getTag().toString().toLowerCase();
                indexList.add(touchedIndex);
        }
    }
    /**
     * Scores currentWord against the level's answers, then colours and releases every button of
     * the word and clears the selection. An empty word leaves all state untouched.
     */
    private void submitWord(){
        foundWordStatus = 0;
        // Answers are compared with equals against the lowercase word, so a response matches only
        // when stored in lowercase.
        if (!currentWord.trim().equals("")) {
            if (!foundWords.contains(currentWord)) {
                for (String wordToFind : words) {
                    if (wordToFind.equals(currentWord)) {
                        foundWords.add(currentWord);
                        foundWordsText = foundWordsText + currentWord.toUpperCase() + newline;
                        wordFoundText.setText(foundWordsText);
                        foundWordStatus = 1;
                        // Each letter is worth one point: finding chat adds 4.
                        score += currentWord.length();
                        scoreText.setText((String.format(getString(R.string.score_en_partie), score,maxScore)));
                        for (loopIndex = 0; loopIndex < wordsLayout.getChildCount(); loopIndex++) {
                            currentRow = (WordToFindItemLayout) wordsLayout.getChildAt(loopIndex);
                            // Only the first row whose length matches is decremented, and its
                            // label is refreshed.
                            if (currentRow.wordLength == currentWord.length()) {
                                currentRow.count--;
                                String count_string = "" + currentRow.count;
                                TextView count_text = (TextView) currentRow.findViewById(R.id.nb_word);
                                count_text.setText(count_string);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                foundWordStatus = 2;
            }
            // The word is cleared before the loop below, but indexList is still read there to find
            // the buttons to colour.
            currentWord = "";
            for (int i : indexList) {
                game_button = buttonsList.get(i - 1);
                switch (foundWordStatus) {
                    case 0:
                        game_button.setBackgroundResource(R.drawable.button_bad);
                        break;
                    case 1:
                        game_button.setBackgroundResource(R.drawable.button_good);
                        break;
                    case 2:
                        game_button.setBackgroundResource(R.drawable.button_word_already_found);
                        break;
                }
                game_button.release();
            }
            // A new list replaces the old one only after every button in it has been released.
            indexList = new ArrayList<>();
        }
    }
    /**
     * Ends the round on the UI thread once the timer reaches zero. It scores any word in progress,
     * folds the grid and, when the panel animation ends, lists every answer with a mark on those
     * found.
     */
    public void endGame(){
        // Set before submitWord, so touches that arrive during the end animations are ignored.
        gameEnded = true;
        submitWord();
        wordsLayout.removeAllViews();
        buttonLayout.collapse();
        WeightAnimation animation = new WeightAnimation(wordFoundLayout, 1,0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reverses words in place. A length header is added whenever the length changes
                // from the previous word, so one header per length needs the list grouped by
                // length.
                Collections.reverse(words);
                int lastlen = 0;
                for (String word : words) {
                    if (lastlen != word.length()) {
                        lastlen = word.length();
                        currentHeader = new WordLengthGameOverItemLayout(PlayActivity.this);
                        TextView word_length_text = (TextView) currentHeader.findViewById(R.id.word_length);
                        word_length_text.setText(String.format(getString(R.string.nb_lettres), lastlen));
                        wordsLayout.addView(currentHeader);
                    }
                    boolean foundWord = foundWords.contains(word);
                    WordFoundGameOverItemLayout item = new WordFoundGameOverItemLayout(PlayActivity.this);
                    TextView word_text = (TextView) item.findViewById(R.id.word_found);
                    ImageView ic_found = (ImageView) item.findViewById(R.id.word_found_image);
                    word_text.setText(word);
                    if (!foundWord) {
                        ic_found.setVisibility(View.GONE);
                    }
                    wordsLayout.addView(item);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(1000);
        wordFoundLayout.startAnimation(animation);
        // Runs while the panel is still animating, so a loaded interstitial appears at once.
        showReplayButton();
        timeIcon.setVisibility(ImageView.GONE);
        timeText.setVisibility(TextView.GONE);
    }
    /**
     * Shows the replay button and, if an ad has finished loading, the interstitial.
     */
    public void showReplayButton(){
        replayButton.setVisibility(Button.VISIBLE);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitial.run();
        }
    }
    /**
     * Counts down on a background thread and posts each number to the UI thread. With
     * countdownStart 3, it shows 3, 2 and 1 about a second apart and finishes after about three
     * seconds.
     */
    final class CountdownTask extends AsyncTask {
        /**
         * Read when the posted runnable runs, not when it is posted.
         */
        Integer secondsLeft = countdownStart;
        @Override
        protected Object doInBackground(Object[] params) {
            return runCountdown();
        }
        private String runCountdown() {
            try {
                // Each pass posts the current value, waits one second, then decrements; the loop
                // ends once the value reaches 0.
                while (secondsLeft > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(String.valueOf(secondsLeft));
                            countdownText.invalidate();
                        }
                    });
                    Thread.sleep(1000);
                    secondsLeft--;
                }
            } catch (InterruptedException e) {
                return "The sleep operation failed";
            } catch (Exception e){
                return "The sleep operation failed";
            }
            return "return object when task is finished";
        }
        /**
         * Runs on the UI thread when the countdown ends and starts the hide animation, whose end
         * shows the letters.
         */
        @Override
        protected void onPostExecute(Object result) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.startAnimation(countdownHideAnimation);
        }
    }
    /**
     * Game clock run on its own thread. Each pass subtracts the wall-clock time since the previous
     * pass from timeLeftMillis and then sleeps about tickIntervalMillis, so late wake-ups are
     * still counted in full.
     */
    public final class GameTimer implements Runnable
    {
        /**
         * Set from onDestroy on the UI thread; the loop checks it on every pass and before
         * scheduling endGame.
         */
        public boolean stopped = false;
        private long lastTickTime;
        /**
         * Last value of secondLeft sent to the display. It starts at 0, so the first pass always
         * refreshes.
         */
        private long lastShownSecond;
        @Override
        public final void run()
        {
            lastTickTime = System.currentTimeMillis();
            boolean finished = false;
            // Runs on the UI thread and formats whole seconds, rounded down: 89850 ms shows 1
            // minute and 29.
            final Runnable updateDisplay = new Runnable() {
                private long secondsLeft;
                private String secondsText;
                private long minutesLeft;
                @Override
                public void run() {
                    minutesLeft = (timeLeftMillis / 1000) / 60;
                    secondsLeft =(timeLeftMillis / 1000) % 60;
                    secondsText = "" +secondsLeft;
                    if(secondsLeft < 10){
                        secondsText = "0" +secondsLeft;
                    }
                    timeText.setText(String.format(getString(R.string.chrono_en_partie),minutesLeft,secondsText));
                }
            };
            while (!finished && !stopped)
            {
                long elapsedTime = System.currentTimeMillis() - lastTickTime;
                lastTickTime = System.currentTimeMillis();
                synchronized (PlayActivity.this) {
                    timeLeftMillis = (int) (timeLeftMillis - elapsedTime);
                }
                // Changes once per second, so the display is refreshed about once a second while
                // the loop runs five times as often.
                long secondLeft = (timeLeftMillis / 1000) + 1;
                if (secondLeft != lastShownSecond){
                    // only refresh the display when the shown second changes
                    lastShownSecond = secondLeft;
                    runOnUiThread(updateDisplay);
                }
                // The last pass may overshoot below zero; integer division turns -120 ms into 0,
                // and the display then shows 0 minutes and 00.
                if (timeLeftMillis <= 0)
                {
                    finished = true;
                    lastShownSecond = 0;
                    runOnUiThread(updateDisplay);
                    // A timer stopped by onDestroy never calls endGame on a closing activity.
                    if (!stopped) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endGame();
                            }
                        });
                    }
                }
                else
                {
                    try
                    {
                        Thread.sleep(tickIntervalMillis);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
    }
}
