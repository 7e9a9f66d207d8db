/*
 * Runs one typing-race level: the player taps ready, watches a three-step countdown, then types a
 * target text while a clock, speed and accuracy readout update. When the level is complete, the
 * score is stored and a congratulations screen opens. Each accepted text change goes as a message
 * to a worker on a background thread. The worker corrects neighbouring-key slips, rebuilds a
 * colour-coded highlight and counts mistakes into shared fields, then posts a runnable to the main
 * thread that shows those results and, at completion, starts the save task. Pause, back-press,
 * keyboard-layout and input-method checks hook into the activity lifecycle around that flow.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.game.database.ScoreQueries;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.model.LevelConfig;
import com.rensatia.android.dextrlite.game.medal.MedalUtils;
import com.rensatia.android.dextrlite.game.view.AutoResizeTextView;
import com.rensatia.android.dextrlite.game.view.CustomFontEditText;
import com.rensatia.android.dextrlite.game.view.CustomFontTextView;
import com.rensatia.android.dextrlite.game.view.WordChangeListener;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;
import com.rensatia.android.dextrlite.preferences.LevelPreferences;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for four sources: text changes in the input field, clicks on the ready,
 * pause and reset buttons, the keyboard-dismiss (back) signal from the custom edit text, and word
 * changes reported by the highlight view.
 */
public class GameScreenActivity extends Activity implements TextWatcher,
        View.OnClickListener, CustomFontEditText.DismissKeyboardListener, WordChangeListener {
    /**
     * Replaced by a new helper on every saveScore call and closed at the end of that call.
     */
    public static ScoreDatabaseHelper database;
    private static final String TAG = GameScreenActivity.class.getSimpleName();
    // UI
    private View gameLayout, buttonContainer, resetButton, pauseButton, levelLayout;
    private CustomFontEditText userEditText;
    private CustomFontTextView highlightTextView;
    private AutoResizeTextView textToTypeView;
    private TextView accuracyTextView;
    private ImageView levelIconView;
    private ScrollView scrollView;
    /**
     * gameStarted turns true only when the countdown ends and back to false in resetGame; pause,
     * resume and keystroke handling all check it. keyboardSettingsSaved tells
     * applyKeyboardSuggestion that loadSettings has already read the player's suggestion-bar
     * preference.
     */
    private boolean gameStarted = false, keyboardSettingsSaved = false;
    // Game specific data
    private int level = 1, countdownStep = 0, lastKeyboardHeight = 0, pauseCount = 0;
    private String targetText;
    private String[] targetWords;
    private TextView getSetGoTextView;
    private TextView timerTextView;
    private TextView cpmTextView;
    /**
     * startMillis is the clock origin, moved forward on each resume so the clock skips the paused
     * span; elapsedMillis holds the clock value saved by pauseGame; startTimeMillis is stamped by
     * the worker at the moment the level is complete.
     */
    private long startMillis, elapsedMillis, startTimeMillis;
    private Handler timerHandler;
    private boolean keyboardTypeSwitched = false;
    /**
     * Time the layout listener was registered; the listener removes itself once more than two
     * seconds have passed since then.
     */
    long lastTapMillis = 0;
    private String currentInput;
    /**
     * First character of the platform line separator, so an Enter typed into an empty field is
     * cleared the same way as a leading space.
     */
    private char lineSeparatorChar;
    /**
     * Written by the worker on the background thread and read on the main thread by
     * updateUiRunnable, the clock tick and saveScore. normalizedTyped and typedText both hold the
     * typed text after neighbouring-key correction, and currentWord holds the target word now
     * being typed.
     */
    private String normalizedTyped, typedText, currentWord;
    private int currentWordIndex;
    private String[] typedWordArray;
    /**
     * Set by the worker after each keystroke; updateUiRunnable starts saving when it sees true.
     */
    private boolean levelComplete;
    private SpannableString highlightSpan;
    /**
     * currentAccuracy is the worker's latest percentage; displayedAccuracy is the copy that
     * showAccuracyRunnable prints on the main thread.
     */
    private float currentAccuracy, displayedAccuracy;
    /**
     * Stays null until the first run of updateUiRunnable after completion; once set, it stops a
     * second save in the same game.
     */
    private SaveScoreTask saveTask;
    /**
     * scoreHandler runs on backendThread and receives each text change; backHandler delivers the
     * delayed pause after a single back press; uiHandler is created on the main thread in onCreate
     * and carries the worker's results back there.
     */
    private Handler scoreHandler, backHandler, uiHandler;
    private String typedInput;
    private String[] typedWords;
    private TextView levelNameTextView;
    private TypingStats typingStats;
    private Dialog exitDialog, pauseDialog, notSupportedDialog;
    private LevelConfig levelConfig;
    /**
     * Maps a lowercase typed letter to the string of letters treated as its keyboard neighbours;
     * filled by fillKeyMap.
     */
    private Map<Character, String> keyLetterMap;
    /**
     * Time of the last single back press; a second press within 600 ms counts as a request to
     * exit.
     */
    private long lastBackPressMillis;
    /**
     * The player's own suggestion-bar preference, read in loadSettings and put back in onPause
     * after play forced the bar off.
     */
    private boolean suggestionBarOn;
    private InputMethodReceiver inputMethodReceiver;
    private int lastCpm = 0;
    /**
     * Polls the input method while the activity is resumed; cancelled and cleared in onPause.
     */
    private Timer inputCheckTimer;
    /**
     * One shared key for all text typed past the last target word, so surplus words accumulate in
     * a single WordProgress entry.
     */
    private final WordKey extraWordKey = new WordKey(0, "(^^)");
    /**
     * Reused by buildTypedText on the worker thread; cleared at the start of each call and
     * refilled with one rebuilt word per compared position.
     */
    private List<StringBuilder> builderList = new ArrayList<StringBuilder>(40);
    /**
     * Removing the watcher before setText stops this programmatic change from re-entering
     * onTextChanged and queuing another analysis message; the cursor is then put after the
     * restored text.
     */
    private Runnable restoreInputRunnable = new Runnable() {
        @Override
        public void run() {
            userEditText.removeTextChangedListener(GameScreenActivity.this);
            userEditText.setText(currentInput, TextView.BufferType.NORMAL);
            userEditText.setSelection(currentInput.length());
            userEditText.addTextChangedListener(GameScreenActivity.this);
        }
    };
    private String progressText;
    private Runnable moveCursorRunnable = new Runnable() {
        @Override
        public void run() {
            userEditText.setSelection(currentInput.length());
        }
    };
    /**
     * Prints the accuracy with one decimal, for example 95.0; posted through timerHandler, so it
     * runs on the main thread.
     */
    private Runnable showAccuracyRunnable = new Runnable() {
        @Override
        public void run() {
            accuracyTextView.setText(String.format(Locale.getDefault(), "%.1f", displayedAccuracy));
        }
    };
    /**
     * Looper thread for the per-keystroke analysis; started in onCreate before createWorker and
     * quit in onDestroy.
     */
    private HandlerThread backendThread = new HandlerThread("backend");
    /**
     * Posted through uiHandler after each analysed keystroke, so everything below runs on the main
     * thread and reads the fields the worker has just written.
     */
    private Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Results that arrive after a reset, before the next game's timer exists, are dropped.
            if (timerHandler == null) {
                return;
            }
            // The accuracy view is only rewritten when the value has moved since the last shown
            // one; resetGame sets lastAccuracy back to 0.
            if (currentAccuracy != lastAccuracy) {
                displayedAccuracy = currentAccuracy;
                timerHandler.post(showAccuracyRunnable);
                lastAccuracy = currentAccuracy;
            }

            // Hands the target word in progress, the coloured span, the word's index and the
            // corrected prefix to the highlight view.
            highlightTextView.setWordState(currentWord, highlightSpan, currentWordIndex, progressText);

            // Only the first run after the level is complete saves: a later keystroke event of
            // the same game must not store a second row.
            if (levelComplete && saveTask == null) {
                // The span from the pause-shifted clock origin to the completion stamp: completing
                // 32.5 s after the origin gives 32 500 ms.
                long levelTime = startTimeMillis - startMillis;
                // Drops pending clock ticks so the display stops at its last value; timerHandler
                // stays non-null, so later runs still pass the check above.
                timerHandler.removeMessages(1);
                // Replaces the live speed readout with characters per minute over the final time,
                // using the length of the raw typed text.
                cpmTextView.setText(getString(R.string.speed_text, MedalUtils.charactersPerMinute(levelTime / 1000.0f, typedInput.length())));
                saveTask = new SaveScoreTask(levelTime);
                saveTask.execute();
            }
        }
    };
    /**
     * Last accuracy written to the view; compared with currentAccuracy to skip redundant updates.
     */
    private float lastAccuracy = 0f;

    /**
     * On API 10 and below the soft keyboard is forced open by toggling it; later versions ask for
     * it implicitly for the input field.
     */
    private void showKeyboard() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.toggleSoftInputFromWindow(userEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(userEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard only on API 10 and below; on later versions this does nothing.
     */
    private void hideKeyboard() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(userEditText.getWindowToken(), 0);
        }
    }

    /**
     * Freezes the clock by saving its value plus one second, so each pause costs one second of
     * play time. A pause 10 s after the origin stores 11 000 ms, and after resume the clock reads
     * 11 s. Does nothing before the countdown ends.
     */
    private void pauseGame() {
        if (gameStarted) {
            AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.pauseButtonClicked, null);
            elapsedMillis = System.currentTimeMillis() - startMillis;
            elapsedMillis += 1000;
            timerHandler.removeMessages(1);
            pauseCount++;
        }
    }

    /**
     * Moves the origin back by the saved value so the clock continues from it, then restarts the
     * tick loop; the first tick runs at once because message 1 is sent without delay.
     */
    private void resumeGame() {
        if (gameStarted) {
            AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.resumeButtonClicked, null);
            startMillis = System.currentTimeMillis() - elapsedMillis;
            timerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds a fresh dialog on each call and keeps it in pauseDialog, which onPause and onResume
     * check so they neither pause twice nor show it twice. Back and outside touches cannot cancel
     * it, so one of its two buttons must close it.
     */
    private void showPauseDialog() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.pauseDialogShown, null);
        pauseDialog = new Dialog(this);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pauseDialog.setContentView(R.layout.game_paused_popup_dialog);
        pauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pauseDialog.setCancelable(false);
        pauseDialog.setCanceledOnTouchOutside(false);
        pauseDialog.show();
        showKeyboard();
        // The bt_dialog_pause_no button leaves for the landing screen and finishes this activity
        // without saving the game.
        Button okButton = (Button) pauseDialog.findViewById(R.id.bt_dialog_pause_no);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseDialog.dismiss();
                Intent intent = new Intent(GameScreenActivity.this, LandingPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        Button cancelButton = (Button) pauseDialog.findViewById(R.id.bt_dialog_pause_yes);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pauseDialog.dismiss();
                // The keyboard request and the resume run 50 ms after the dismissal rather than
                // inside the click handler.
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                        resumeGame();
                    }
                }, 50);
            }
        });
    }

    /**
     * Opened by a double back press; like the pause dialog, only its buttons can close it.
     */
    private void showExitDialog() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.exitDialogShown, null);
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.game_exit_popup_dialog);
        TextView message = (TextView) exitDialog.findViewById(R.id.tv_exit_game_message);
        // The message resource is parsed as HTML, so markup in it is rendered rather than shown.
        message.setText(Html.fromHtml(getString(R.string.exit_game_text)));
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        // Closes the game: the landing screen is brought to the top with the EXIT extra set, and
        // this activity finishes.
        Button pauseButton = (Button) exitDialog.findViewById(R.id.close_the_game);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LandingPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
            }
        });

        Button resumeButton = (Button) exitDialog.findViewById(R.id.continue_playing);
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitDialog.dismiss();
                // timerHandler is null until the countdown ends, so before that a plain
                // main-thread Handler is used and only the keyboard comes back.
                if (gameStarted) {
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                            resumeGame();
                        }
                    }, 50);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Runs on the SaveScoreTask background thread after completion. It merges two typo counts: the
     * live mistakeCount plus characters never reached, and a recount of the final text against the
     * target. From them it derives the scored time, speed and accuracy, and awards each medal only
     * if no earlier row for this level and display language holds the same medal. It then inserts
     * one row into gamescoretable and returns its id, which the congratulations screen receives as
     * COUNT.
     */
    private long saveScore(long time) {
        long currentTime = System.currentTimeMillis();
        String date = MedalUtils.formatDate(currentTime);
        String cTime = MedalUtils.formatTime(currentTime);
        // Adds to typingStats.typos, which persists for the game, and returns the running total
        // that the adjustment below uses.
        int typos = computeTypos();
        database = new ScoreDatabaseHelper(this);
        SQLiteDatabase readableDb = database.getReadableDatabase();
        // Mistakes still present in the final text, counted word by word against targetWords.
        int countedTypos = countMistakes(targetText, typedText);
        float seconds = time / 1000.0f;
        // Characters of the target that tracked progress never reached, each counted as a typo.
        int remainingCharsOffset = remainingCharsOffset();

        // keeping original scores for accuracy; seconds already hold the second each pause adds
        float original_time = seconds;
        // Mistakes made while typing, including ones later corrected, plus the characters never
        // reached.
        int total_typos = remainingCharsOffset + mistakeCount;

        // When the final text holds more errors than were tracked live, the recount wins and
        // corrected_typos becomes 0. Example: countedTypos 8, total_typos 5 and typos 4 give
        // countedTypos 7, total_typos 7 and corrected 0.
        if (countedTypos > total_typos) {
            countedTypos = countedTypos - total_typos + typos;
            total_typos = countedTypos;
        }
        int corrected_typos = total_typos - countedTypos;
        // Since corrected_typos equals total_typos minus countedTypos, this works out to seconds +
        // countedTypos. Each typo still in the final text costs one second; each pause already
        // added its second to seconds. Example: 31 s with 1 pause, total_typos 5 and countedTypos
        // 2 give corrected 3 and a time of 5 + 31 - 3 = 33.
        float totalTime = total_typos + seconds - corrected_typos;

        // Characters per minute over the scored time rather than the clock time, so every
        // remaining typo lowers the speed.
        int speed = MedalUtils.charactersPerMinute(totalTime, (typedText == null ? 0 : typedText.length()));
        // Percentage of target characters not lost to typos, floored at 0: a 100-character target
        // with 5 typos gives 95.0.
        float originalAccuracy = accuracyPercent(total_typos, targetText.length());

        // Tier name from the accuracy thresholds in the level configuration; the points for it
        // depend on the level.
        String accuracyName = MedalUtils.getAccuracyTierName(originalAccuracy, levelConfig);
        int accuracyPoints = MedalUtils.getTierPointsByLevel(accuracyName, level);
        String accuracyMedal = accuracyName;
        // Check for accuracy medal winning previously, if yes- assign null and 0 points
        if (ScoreQueries.ScoreLookup.hasMatchingScore(level, "accuracymedal", accuracyMedal, readableDb, Locale.getDefault().getDisplayLanguage())) {
            accuracyMedal = null;
            accuracyPoints = 0;
        }

        // Time tier from the scored time, penalties included.
        String timeName = MedalUtils.getSpeedTierName(totalTime, levelConfig);
        int timePoints = MedalUtils.getTierRequirementLegacy(timeName, level);
        String timeMedal = timeName;
        // Check for time medal winning previously, if yes- assign null and 0 points
        if (ScoreQueries.ScoreLookup.hasMatchingScore(level, "timemedal", timeMedal, readableDb, Locale.getDefault().getDisplayLanguage())) {
            timeMedal = null;
            timePoints = 0;
        }


        // This tier comes from the characters-per-minute value and is stored in the speedmedal
        // column.
        String speedName = MedalUtils.getTenacityTierName(speed, levelConfig);
        int speedPoints = MedalUtils.getTierRequirement(speedName, level);
        String speedMedal = speedName;
        // Check for speed medal winning previously, if yes- assign null and 0 points
        if (ScoreQueries.ScoreLookup.hasMatchingScore(level, "speedmedal", speedMedal, readableDb, Locale.getDefault().getDisplayLanguage())) {
            speedMedal = null;
            speedPoints = 0;
        }
        // Counts the earlier rows for this level and language; the cursor is only used for that
        // count.
        Cursor cursor = readableDb.query("gamescoretable", null, "gamelevel = ? AND languagename = ?",
                new String[]{Integer.toString(level), Locale.getDefault().getDisplayLanguage()}, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        // Characters per second of scored time raised to 1.7 and truncated: 100 characters in 25 s
        // gives 4^1.7 ≈ 10.56, so 10 points.
        int complexityPoints = (int) Math.pow((targetText.length() / totalTime), 1.7);
        // Includes the game being saved, so the first completion of a level passes 1.
        count++;
        String bonusMedal = MedalUtils.getAchievementTitle(this, count);
        int bonusPoints = MedalUtils.getAchievementPoints(bonusMedal);
        SQLiteDatabase db = database.getWritableDatabase();
        // Medals already won add 0 here, while complexity and bonus points are added on every
        // save.
        int totalPoints = complexityPoints + (speedPoints + accuracyPoints + timePoints) + bonusPoints;
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("currenttime", cTime);
        values.put("gamelevel", level);
        values.put("original_time", original_time);
        values.put("total_typos", total_typos);
        values.put("speed", speed);
        values.put("speedmedal", speedMedal);
        values.put("speedpoints", speedPoints);
        values.put("accuracy", originalAccuracy);
        values.put("accuracymedal", accuracyMedal);
        values.put("accuracypoints", accuracyPoints);
        values.put("time", totalTime);
        values.put("timemedal", timeMedal);
        values.put("timepoints", timePoints);

        values.put("totalpoints", totalPoints);
        values.put("corrected_typos", corrected_typos);
        values.put("languagename", Locale.getDefault().getDisplayLanguage());
        // Bonus columns are only written when the play count earns a named achievement.
        if (!TextUtils.isEmpty(bonusMedal)) {
            values.put("bonusmedal", bonusMedal);
            values.put("bonuspoints", bonusPoints);
        }
        // Insert the new row, returning the primary key value of the new row
        long rowId = db.insert(
                "gamescoretable",
                "",
                values);
        database.close();
        return rowId;
    }

    /**
     * @param currentWord    the current text to highlight
     * @param normalizedText the typed text (normalized)
     * @param corrected      the corrected text
     * @param typedWords2    the typed words (from normalized text)
     * @param words2         the corrected words (from corrected text)
     * @return the SpannableString to show via the highlight TextView
     */
    private SpannableString buildHighlight(String currentWord, String normalizedText,
                                           String corrected, String[] typedWords2, String[] words2) {
        // corrected is buildCorrectedText's output: target words in place of typed words, '_' and
        // '#' for surplus letters and extra spaces, then the untyped target words. startIndex
        // walks it word by word and must stay aligned with that layout.
        SpannableString result = new SpannableString(corrected);

        // new color spans will start from here
        int startIndex = 0;

        // A typed word followed by a space is complete; a last word without a trailing space is
        // still being typed and is coloured as the current word below.
        int completeWordCount = typedWords2 == null ? 0 : typedWords2.length;
        // if typed text is empty, we will start "current word" from after 0 words...
        if (TextUtils.isEmpty(normalizedText)) {
            completeWordCount = 0;
        } else {
            // if the last character is a space, the user has finished the last word
            // but no new word has been started... thus progress count is same as = types.length
            // but if the last character is NOT space, the last word is still in progress
            if (normalizedText.charAt(normalizedText.length() - 1) != ' ') {
                // we will not consider the last word in this case... its in progress
                completeWordCount--;
            }
        }
        // go through all the complete words
        for (int i = 0; i < completeWordCount; i++) {
            // Typed words past the end of the target are coloured by the extra-words step instead.
            if (i >= targetWords.length) {
                // more typed words than target words
                continue;
            }
            String target = targetWords[i];
            final String word = words2[i];
            final String input = typedWords2[i];
            final int targetWordLen = target.length();
            final int wordLen = word.length();
            final int typedLen = input.length();
            // Only positions present in both words are compared; mismatches turn red, and matching
            // letters keep the view's default colour.
            final int shortDistance = Math.min(targetWordLen, typedLen);
            // walk through all the corrected characters per word and color them as needed
            for (int j = 0; j < shortDistance; j++) {
                // compare input word with target word...
                if (target.charAt(j) != input.charAt(j)) {
                    // different (mistyped) char, show it red!
                    result.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                startIndex++;
            }
            // For a short word the untyped letters turn red: target "cat", typed "ca" and
            // corrected "cat" give spanLen 1 over "t". For an overtyped word the placeholder turns
            // red: typed "catss" and corrected "cat_##" give spanLen 3 over "_##". An extra space
            // shown as "cat#" gives spanLen 1 over "#". startIndex then skips that span plus the
            // separating space.
            int spanLen = 0;
            if (targetWordLen != typedLen || targetWordLen != wordLen) {
                if (targetWordLen > typedLen) {
                    // build undertyped length and correction length
                    spanLen = targetWordLen - typedLen + (wordLen - targetWordLen);
                } else {
                    if (wordLen > targetWordLen) {
                        spanLen = wordLen - targetWordLen;
                    }
                }
                result.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + spanLen,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // word done, skip the highlighted surplus and 1 char for space
            startIndex += spanLen + 1;
        }
        // The current word's extent in corrected; since corrected holds the target word at this
        // position, its length is the target word's length.
        int currentWordEnd = startIndex + currentWord.length();
        // current word.. calculated basis the head cursor...
        if (!TextUtils.isEmpty(currentWord)) {
            result.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, currentWordEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Letters typed so far in the current word are compared one by one against the target
        // word: green when equal, red otherwise.
        if (typedWords2 != null && completeWordCount < typedWords2.length) {
            // get the word target from typed words
            String typedWord = typedWords2[completeWordCount];
            final int typedWordLength = currentWord.length();
            final int typedWordLengthIndex = typedWord.length();
            int minLength = Math.min(typedWordLength, typedWordLengthIndex);
            for (int i = 0; i < minLength; i++) {
                if (currentWord.charAt(i) == typedWord.charAt(i)) {
                    result.setSpan(new ForegroundColorSpan(Color.GREEN), startIndex, startIndex + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    result.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                startIndex++;
            }
        }
        // highlight the overtyped part of the current word
        if (completeWordCount < words2.length) {
            // words2 at this index is the corrected current word; when a surplus placeholder makes
            // it longer than the target word, that surplus is coloured red after the word.
            String typed = words2[completeWordCount];
            if (typed.length() > currentWord.length()) {
                // overtyped length ends with the currently highlighted word
                int to = currentWordEnd + typed.length() - currentWord.length();
                result.setSpan(new ForegroundColorSpan(Color.RED), currentWordEnd, to,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = currentWordEnd;
            }
        }
        // extra words highlight... if any...
        if (TextUtils.isEmpty(currentWord) && words2.length > targetWords.length) {
            // Once every target word is complete, currentWord is empty, and all corrected text
            // from here on, which holds the surplus typed words, turns red.
            String substring = corrected.substring(startIndex);
            int extraEndIndex = startIndex + substring.length();
            result.setSpan(new ForegroundColorSpan(Color.RED), startIndex, extraEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Replaces typed characters with the expected ones where the typed key is a
     * neighbour of the expected key.
     *
     * @param normalized the typed text
     * @param copied     the typed words
     * @return the typed text with neighbouring-key typos corrected
     */
    private String buildTypedText(String normalized, String[] copied) {
        // Runs only on the worker thread, because it reuses builderList between calls.
        final String[] correctWords = targetWords;
        // work on the shorter of the two arrays
        final int maxWordCount = Math.min(correctWords.length, copied.length);
        builderList.clear();
        StringBuilder builder = new StringBuilder(normalized);
        // step 1 : prepare a list of left justified words
        // run a pass over the words and prepare derived words.
        for (int i = 0; i < maxWordCount; i++) {
            String correctWord = correctWords[i];
            final String currentTypedWord = copied[i];
            final int shortLen = Math.min(correctWord.length(), currentTypedWord.length());
            StringBuilder builderWord = new StringBuilder();

            // Example, assuming the neighbour string for 'r' contains 't': typed "rhe" against
            // target "the" becomes "the". A slip onto a letter with no map entry, or onto one not
            // listed as a neighbour, stays as typed; uppercase letters are never replaced, since
            // the map only has lowercase keys.
            for (int j = 0; j < shortLen; j++) {
                final char typedChar = currentTypedWord.charAt(j);
                final char actualChar = correctWord.charAt(j);
                if (actualChar == typedChar) {
                    builderWord.append(typedChar);
                } else {
                    // check for nearby keys match.
                    final String keys = keyLetterMap.get(typedChar);
                    if (keys != null && containsChar(keys, actualChar)) {
                        // found to be present in keys, so correct...
                        builderWord.append(actualChar);
                    } else {
                        // dont touch this...
                        builderWord.append(typedChar);
                    }
                }
            }
            // we still have some remaining characters to append
            if (currentTypedWord.length() > correctWord.length()) {
                // Each rebuilt word ends up exactly as long as the typed word, so every offset in
                // the typed text stays valid for the in-place replacement below.
                builderWord.append(currentTypedWord.substring(correctWord.length()));
            }
            builderList.add(builderWord);
        }
        // replace the words back in the typed string.
        int wordCounter = 0, wordBegin = 0;
        // wordBegin marks where the current word starts in normalized; wordCounter counts words
        // already replaced and indexes builderList.
        boolean wordStarted = false;
        int currentLength = normalized.length();
        final int wordTotal = builderList.size();
        // Scans normalized for word boundaries and swaps each word for its rebuilt version at the
        // same position. Because && binds tighter than ||, the closing branch runs at a space that
        // ends a started word or at a final non-space character. Words after the last compared
        // position stay as typed.
        for (int i = 0; i < currentLength; i++) {
            // check normalized text forward to see if new word start
            if (!wordStarted && (normalized.charAt(i) != ' ')) {
                // possible start of word
                if (i + 1 == currentLength && wordCounter < wordTotal) {
                    // the last character starts the last word, replace it right away
                    final StringBuilder builderWord = builderList.get(wordCounter);
                    // A one-character word at the very end has no later character to close it, so
                    // it is replaced as soon as it starts.
                    builder.replace(i, i + 1, builderWord.toString());
                    wordBegin = i;
                    wordStarted = true;
                } else {
                    wordBegin = i;
                    wordStarted = true;
                }
            } else if (wordStarted && normalized.charAt(i) == ' ' || i + 1 == currentLength && normalized.charAt(i) != ' ') {
                // potential end of word OR is the end of text- last word...
                if (wordCounter < wordTotal) {
                    StringBuilder builderWord = builderList.get(wordCounter);
                    // replace the word with the new substituted word.
                    final int endIndex = wordBegin + builderWord.length();
                    // For "rhe cat", the space at offset 3 closes the first word, offsets 0 to 3
                    // are replaced, and "cat" still begins at offset 4 in both strings.
                    builder.replace(wordBegin, endIndex, builderWord.toString());
                    wordCounter++;
                    wordStarted = false;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Picks the target word at the typing position and stores its index in currentWordIndex. For
     * targets "The quick brown": "" and "The" give "The" (0); "The " and "The qu" give "quick"
     * (1); "The quick brown" gives "brown" (2). "The quick brown " or any text with more words
     * than the target gives "" and leaves currentWordIndex unchanged.
     */
    private String findCurrentWord(String string, String words[], String[] typedWords2) {
        String result = "";
        if (TextUtils.isEmpty(string)) {
            // the first word
            result = words[0];
            currentWordIndex = 0;
        } else {
            if (words.length > typedWords2.length) {
                char lastChar = string.charAt(string.length() - 1);
                if (lastChar != ' ') {
                    // partial started now
                    currentWordIndex = typedWords2.length - 1;
                } else {
                    // we assume that we have moved on properly to the next word
                    currentWordIndex = typedWords2.length;
                }
                result = words[currentWordIndex];
            } else {
                if (typedWords2.length == words.length) {
                    // possibly the end of the line, but alternatively was finished last character now
                    char lastChar = string.charAt(string.length() - 1);
                    if (lastChar != ' ') {
                        // partial finished
                        currentWordIndex = typedWords2.length - 1;
                        result = words[currentWordIndex];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits the space above the keyboard: 65% for the target text and 22% for the ready-button
     * area. With 1000 px, a taller text view is shrunk and its text refitted to 650 px, while a
     * shorter one is stretched to 650 px; the button area is only shrunk when it measures over 220
     * px.
     */
    private void layoutForHeight(int remHeight) {
        int ideal_text_height = remHeight * 65 / 100;
        final int ideal_scroll_height = remHeight * 22 / 100;
        if (textToTypeView.getHeight() > ideal_text_height) {
            resizeTextToType(ideal_text_height);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textToTypeView
                    .getLayoutParams();
            layoutParams.height = ideal_text_height;
            textToTypeView.setLayoutParams(layoutParams);
        }
        // resize only when needed..
        if (buttonContainer.getMeasuredHeight() > ideal_scroll_height) {
            // The highlight text shrinks in the same proportion as the button area.
            resizeReadyButton(ideal_scroll_height);
            resizeHighlight(buttonContainer.getMeasuredHeight(), ideal_scroll_height);
        }
    }

    /**
     * Scales the highlight text by ideal over original height only for ratios from 0.5 up to but
     * not including 1: 220 over 300 gives 0.73 of the base dimension, while a ratio under 0.5
     * leaves the size unchanged.
     */
    private void resizeHighlight(int originalHeight, int idealHeight) {
        float ratio = (idealHeight / (float) originalHeight);
        if (!(ratio < 0.5) && ratio < 1) {
            // adjust text height here
            int originalTextSize = getResources().getDimensionPixelSize(R.dimen.highlight_text_view);
            highlightTextView.setTextSize(ratio * originalTextSize);
        }
    }

    /**
     * Updates the per-word mistake history in wordProgressMap from the whole typed text and
     * recomputes mistakeCount. Unlike the final recount, a letter corrected later still counts,
     * because each WordProgress only ever adds mistakes.
     */
    private void updateWordProgress(String sentence) {
        // get words from target and typed strings
        String escaped = escapeDoubleSpaces(sentence);
        final String[] targetWords = this.targetWords;
        // escapeDoubleSpaces keeps the text length, so an extra space survives the split as '#' on
        // the word before it: "the  cat" splits into "the#" and "cat", and the '#' counts as a
        // surplus letter.
        final String[] words = escaped.split("\\s+");
        int wordCount = words.length;
        final int loopCount = Math.min(targetWords.length, wordCount);
        int wordSoFar = 0;
        int _mistakes = 0;
        for (int i = 0; i < loopCount; i++) {
            String typedTarget = targetWords[i];
            // Entries are keyed by position and target word, so the same word at two positions is
            // tracked separately.
            WordKey key = new WordKey(i, typedTarget);
            WordProgress progress;
            // check for existence or put a new one...
            if (wordProgressMap.containsKey(key)) {
                progress = wordProgressMap.get(key);
            } else {
                progress = new WordProgress(typedTarget);
                wordProgressMap.put(key, progress);
            }
            // the last word is finished when the text ends with a space
            boolean isFinished = (i + 1 == loopCount && (sentence.charAt(sentence.length() - 1)) == ' ');
            String actualWord = words[i];
            // Only the last compared word can be marked finished, and only when the text ends with
            // a space.
            progress.updateTyped(actualWord, isFinished);
            _mistakes += progress.getMistakes();
            // Running offset just past each compared word and its space; since escaping keeps
            // lengths, it also indexes the original text.
            wordSoFar += actualWord.length() + 1;
        }
        // Surplus typed text beyond the target is tracked as one extra entry whose mistakes grow
        // each time that text gets longer.
        if (words.length > targetWords.length) {
            // more words have been added than the target has, track them as one extra word
            WordProgress progress1;
            if (wordProgressMap.containsKey(extraWordKey)) {
                progress1 = wordProgressMap.get(extraWordKey);
            } else {
                progress1 = new WordProgress("(^^)");
                wordProgressMap.put(extraWordKey, progress1);
            }
            // extra text is always counted as a mistake when it grows
            String substring = sentence.substring(wordSoFar - 1);
            // The substring starts at the space before the surplus text. Its first sighting adds a
            // mistake, and later ones add a mistake only when it has grown, so deleting surplus
            // text never lowers the count.
            if (progress1.getTypedSoFar() == null) {
                // simple case it's never updated.
                progress1.addMistake();
            } else if (substring.length() > progress1.getTypedSoFar().length()) {
                progress1.addMistake();
            }
            progress1.setTypedSoFar(substring);
            _mistakes = progress1.getMistakes() + _mistakes;
        }
        // update the mistake count as well
        WordProgress remWord = wordProgressMap.get(extraWordKey);
        // Once the extra entry exists, its mistakes are added here on every call, even after the
        // surplus text has been deleted and the branch above no longer runs.
        if (remWord != null) {
            mistakeCount = remWord.getMistakes() + _mistakes;
        } else {
            mistakeCount = _mistakes;
        }
    }

    /**
     * Linear search for letter in the neighbour string; an empty string gives false.
     */
    private boolean containsChar(String charSequence, char letter) {
        boolean result = false;
        final int keysLength = charSequence.length();
        for (int i = 0; i < keysLength; i++) {
            char key = charSequence.charAt(i);
            if (key == letter) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True only when target is non-null and both strings have the same length and characters; a
     * null target gives false, so a word's first sighting in WordProgress is handled as a change.
     */
    private boolean sameLetters(String newWord, String target) {
        boolean result = false;
        if (target != null) {
            final int wordLength = newWord.length();
            if (wordLength == target.length()) {
                result = true;
                for (int i = wordLength - 1; i >= 0; i--) {
                    if (newWord.charAt(i) != target.charAt(i)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Share of the target length not taken by mistakes, floored at 0; a zero length gives 0 rather
     * than dividing by zero.
     */
    private float accuracyPercent(int allowedMistakes, int targetTextLength) {
        float result = 0;
        if (targetTextLength != 0) {
            result = ((targetTextLength - allowedMistakes) * 100f) / targetTextLength;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Recounts errors in the final text against targetWords: each mismatched position, each
     * missing or extra letter in a word, and each wholly missing or surplus word at its length
     * plus one for its space. "the cat" against "thx ca" gives 1 + 1 = 2, and "the cat dog" adds 4
     * for "dog".
     */
    private int countMistakes(String targetText, String text) {
        int totalMistakes = 0;
        text = escapeDoubleSpaces(text);
        final String[] words = targetWords;
        final String[] actualWords = text.split("\\s+");
        final int matchCount = Math.min(words.length, actualWords.length);
        // count mistakes in each word
        for (int i = 0; i < matchCount; i++) {
            String targetWord = words[i];
            String wordTyped = actualWords[i];
            final int shortCount = Math.min(targetWord.length(), wordTyped.length());
            for (int j = 0; j < shortCount; j++) {
                final char targetChar = targetWord.charAt(j);
                final char wordChar = wordTyped.charAt(j);
                if (targetChar != wordChar) {
                    totalMistakes++;
                }
            }
            // consider any remaining as a mistake
            if (targetWord.length() > wordTyped.length()) {
                totalMistakes += targetWord.length() - wordTyped.length();
            } else if (wordTyped.length() > targetWord.length()) {
                totalMistakes += wordTyped.length() - targetWord.length();
            }
        }
        if (words.length != actualWords.length) {
            if (words.length > actualWords.length) {
                // more words than actual
                for (int i = actualWords.length; i < words.length; i++) {
                    totalMistakes += 1 + words[i].length();
                }
            } else if (actualWords.length > words.length) {
                for (int i = words.length; i < actualWords.length; i++) {
                    totalMistakes += 1 + actualWords[i].length();
                }
            }
        }
        return totalMistakes;
    }

    /**
     * Replaces each space that is followed by another space with '#' so that
     * extra spaces are tracked and not discarded by the split use.
     */
    private String escapeDoubleSpaces(String text) {
        StringBuilder builder = new StringBuilder(text);
        final int textLength = text.length();
        final int bLength = builder.length();
        // Each space followed by another space becomes '#', so a run of spaces keeps only its last
        // one real: "a   b" becomes "a## b". The length is unchanged, so offsets into the original
        // text stay valid.
        for (int i = 0; i < textLength; i++) {
            if (i + 1 < bLength) {
                if (builder.charAt(i) == ' ' && builder.charAt(i + 1) == ' ') {
                    builder.setCharAt(i, '#');
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds the text shown in the highlight view: the target words in place of the typed
     * ones, with placeholders for surplus typed characters and spaces, followed by the
     * target words not typed yet.
     */
    private StringBuilder buildCorrectedText(String userText, String[] typedWords2, String[] words2) {
        // progressText is reset, then holds the corrected prefix after each processed typed word;
        // it stays null for empty input.
        progressText = null;
        StringBuilder builder;
        if (!TextUtils.isEmpty(userText)) {
            builder = new StringBuilder();
            // Example with targets "The quick brown" and typed "The  qu": first "The", then '#'
            // for the extra space and one real space, so progressText is "The# ". Then "quick"
            // stands for "qu", giving "The# quick". Finally a space and the untyped "brown " are
            // added, giving "The# quick brown ".
            final int wordCount = Math.max(words2.length, typedWords2.length);
            int inputStart = 0;
            StringBuilder wordsSoFar = new StringBuilder();
            for (int i = 0; i < wordCount; i++) {
                // Past the last target word, the rest of the typed text is copied as it is,
                // starting one character before the end of the words and spaces consumed so far.
                if (i >= words2.length) {
                    // remaining blob
                    String tail = userText.substring(wordsSoFar.length() - 1);
                    builder.append(tail);
                    break;
                }
                if (i >= typedWords2.length) {
                    // no more typed words
                    break;
                }
                String word = words2[i];
                String input = typedWords2[i];
                // A short or exact typed word is shown as the target word; a longer one gets the
                // target word, then '_' and one '#' per surplus letter, so "catss" for "cat"
                // becomes "cat_##".
                if (word.length() > input.length()) {
                    builder.append(word);
                } else {
                    builder.append(word);
                    String diff = input.substring(word.length());
                    if (!TextUtils.isEmpty(diff)) {
                        builder.append('_');
                        for (int j = 0; j < diff.length(); j++) {
                            builder.append('#');
                        }
                    }
                }
                wordsSoFar.append(input);
                inputStart += input.length();
                // now we still have remaining spaces to append...
                int nSpaces = 0;
                // Consumes the spaces after the word; at the next letter, spaces beyond the first
                // become '#' and one real space is written. Trailing spaces at the end of the text
                // add nothing here.
                for (int j = inputStart; j < userText.length(); j++) {
                    char c = userText.charAt(j);
                    if (c == ' ') {
                        nSpaces++;
                        wordsSoFar.append(' ');
                        inputStart++;
                        continue;
                    }
                    if (nSpaces != 1) {
                        for (int k = 0; k < nSpaces - 1; k++) {
                            builder.append('#');
                        }
                    }
                    builder.append(' ');
                    break;
                }
                progressText = builder.toString();
            }
            // do we have a remaining blob of untyped words??? Lets see...
            if (words2.length > typedWords2.length) {
                // Puts exactly one space between the last shown word and the untyped target words.
                if ((builder.charAt(builder.length() - 1)) != ' ') {
                    builder.append(' ');
                }
                for (int i = typedWords2.length; i < words2.length; i++) {
                    String word = words2[i];
                    builder.append(word).append(' ');
                }
            }
        } else {
            // With nothing typed, the plain target text is shown.
            builder = new StringBuilder(targetText);
        }
        return builder;
    }

    /**
     * Makes the button size smaller as per the current keyboard height.
     */
    private void resizeReadyButton(int height) {
        View button = findViewById(R.id.i_am_ready_button);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.height = height;
        // Each call keeps a fifth of the current top margin.
        layoutParams.topMargin = (int) (layoutParams.topMargin * 0.2);
        button.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the views of activity_game_screen and routes the pause, reset and ready buttons to
     * onClick.
     */
    private void bindViews() {
        gameLayout = findViewById(R.id.game_layout);
        userEditText = (CustomFontEditText) findViewById(R.id.user_edit_text);
        levelLayout = findViewById(R.id.ui_level_3);
        View headerLayout = findViewById(R.id.ui_level_1);
        textToTypeView = (AutoResizeTextView) findViewById(R.id.text_to_type_text_view);
        highlightTextView = (CustomFontTextView) findViewById(R.id.highlight_text_view);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        buttonContainer = findViewById(R.id.button_container);
        timerTextView = (TextView) findViewById(R.id.timer_text_view);
        cpmTextView = (TextView) findViewById(R.id.cpm_text_view);
        accuracyTextView = (TextView) findViewById(R.id.accuracy_text_view);
        levelIconView = (ImageView) findViewById(R.id.game_level_icon);
        levelNameTextView = (TextView) findViewById(R.id.game_level_name_text_view);
        getSetGoTextView = (TextView) findViewById(R.id.get_set_go_text_view);
        resetButton = findViewById(R.id.reset_game_button);
        pauseButton = findViewById(R.id.pause_button);
        View levelFooter = findViewById(R.id.ui_level_2);
        Button readyButton = (Button) findViewById(R.id.i_am_ready_button);
        pauseButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        readyButton.setOnClickListener(this);
    }

    /**
     * Makes the text to type view resizable as per the keyboard height.
     */
    private void resizeTextToType(int idealTextHeight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textToTypeView.getLayoutParams();
        layoutParams.height = idealTextHeight;
        // The auto-resize view refits its text to the current width and the new height before that
        // height is applied.
        textToTypeView.resizeText(textToTypeView.getWidth(), idealTextHeight);
        textToTypeView.setLayoutParams(layoutParams);
    }

    /**
     * Live accuracy: the share of compared characters not lost to mistakeCount, floored at 0. With
     * 40 characters and 2 mistakes it gives 95.0; zero characters give 0.
     */
    private float mistakePercent(int chars) {
        float result = 0;
        if (chars != 0) {
            result = (chars - mistakeCount) * 100f / chars;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Triggered by the ready button: clears the field, hides the button area and starts the
     * countdown; the clock only starts when the countdown ends.
     */
    private void startGame() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.readyButtonClicked, null);
        userEditText.setText("");
        buttonContainer.setVisibility(View.GONE);
        highlightTextView.setVisibility(View.VISIBLE);
        beginCountdown();
    }

    /**
     * Labels for the three countdown steps; any other step gives an empty label.
     */
    private String countdownLabel(int step) {
        switch (step) {
            case 0:
                return getString(R.string.on_your_mark);
            case 1:
                return getString(R.string.get_set);
            case 2:
                return getString(R.string.go);
            default:
                return "";
        }
    }

    /**
     * Ignored before the countdown ends, since there is no clock to stop yet.
     */
    private void onPauseClicked() {
        if (gameStarted) {
            pauseGame();
            showPauseDialog();
        }
    }

    /**
     * Clears the typed words shown in the highlight view, then resetGame returns to the ready
     * state.
     */
    private void onResetClicked() {
        highlightTextView.setTypedText("", new String[0]);
        resetGame();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.reset_game_button:
                onResetClicked();
                break;
            case R.id.pause_button:
                onPauseClicked();
                break;
            case R.id.i_am_ready_button:
                startGame();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the level 2 target from the entries of random_level_text_array in shuffled order. The
     * first entry has its first letter upper-cased, the others are lower-cased, and entries are
     * joined with spaces. Appending stops after the entry that takes the text past 95 characters,
     * so the text is cut only between whole entries.
     */
    private void shuffleLevelText() {
        String[] alphabetText = this.getResources().getStringArray(R.array.random_level_text_array);
        int count = alphabetText.length;
        List<Integer> integerList = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            integerList.add(i);
        }
        Collections.shuffle(integerList);
        targetText = "";
        for (int i = 0; i < count; i++) {
            String firstChar;
            if (i == 0) {
                firstChar = String.valueOf(alphabetText[integerList.get(i)].charAt(0)).toUpperCase(Locale.getDefault()) +
                        alphabetText[integerList.get(i)].substring(1, alphabetText[integerList.get(i)].length());
                targetText += firstChar;
            } else {
                targetText += alphabetText[integerList.get(i)].toLowerCase(Locale.getDefault());
            }
            // length greater than 95 do not append
            if (targetText.length() > 95) {
                break;
            }
            targetText += " ";
        }
        // After a cut, the period follows the last entry directly; when every entry fits, a space
        // was already added after the last one, so the text ends in " ." and "." becomes a target
        // word of its own.
        targetText += ".";
    }

    /**
     * Remembers whether the suggestion-bar preference equals the first value of
     * pref_suggestion_bar_value, then forces the bar off for play; applyKeyboardSuggestion puts
     * the remembered mode back in onPause. A missing preference leaves suggestionBarOn unchanged.
     */
    private void loadSettings() {
        new DextrPreferenceManager(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String[] suggestionSettings = this.getResources().getStringArray(R.array.pref_suggestion_bar_value);
        String settingValue = sharedPreferences.getString("key_pref_suggestion_bar", null);
        if (settingValue != null)
            suggestionBarOn = settingValue.equals(suggestionSettings[0]);
        // always turn off the suggestion bar while playing
        KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.OFF);
        keyboardSettingsSaved = true;
    }

    /**
     * When the keyboard-type preference matches keyboard_type_2, ignoring case, the keyboard type
     * is switched for play, and the switch is recorded so restoreKeyboard can undo it in onPause.
     */
    private void checkKeyboardType() {
        String keyboardType = new DextrPreferenceManager(this).getStringPref("key_pref_keyboard_type");
        if (!TextUtils.isEmpty(keyboardType)) {
            if (keyboardType.equalsIgnoreCase(getString(R.string.keyboard_type_2))) {
                AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.switchToAbcKeyboard, null);
                KeyboardController.getInstance(this).switchKeyboardType();
                keyboardTypeSwitched = true;
            }
        }
    }

    /**
     * Acts only when checkKeyboardType switched the keyboard type.
     */
    private void restoreKeyboard() {
        if (keyboardTypeSwitched) {
            // do the restoration work here
            AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.switchToQwertyKeyboard, null);
            KeyboardController.getInstance(this).restoreKeyboardType();
        }
    }

    /**
     * Does nothing until loadSettings has run.
     */
    private void applyKeyboardSuggestion() {
        if (keyboardSettingsSaved) {
            AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.enableSuggestionMode, null);
            if (suggestionBarOn) {
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.ON);
            } else {
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.OFF);
            }
        }
    }

    /**
     * Re-checks the input method whenever the system broadcasts an input method change;
     * unregistered in onDestroy.
     */
    private void registerInputReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
        inputMethodReceiver = new InputMethodReceiver();
        registerReceiver(inputMethodReceiver, intentFilter);
    }

    /**
     * After 200 ms, shows the keyboard if GameHelper reports the input method as enabled and
     * default, and the settings popup otherwise. Called from onResume, the polling timer and the
     * broadcast receiver.
     */
    private void checkInputMethod() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean inputMethodAdded = GameHelper.isInputMethodEnabled(GameScreenActivity.this);
                if (inputMethodAdded && GameHelper.isDefaultInputMethod(GameScreenActivity.this)) {
                    showKeyboard();
                } else {
                    showSettingsPopup();
                }
            }
        }, 200);
    }

    /**
     * Views are bound before the level picks its text and input type, and resetGame runs before
     * the worker exists, so it clears wordProgressMap directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen);
        // bind views
        bindViews();
        userEditText.setLongClickable(false);

        // Defaults to level 1 when the extra is missing.
        level = getIntent().getIntExtra("LEVEL_ID", 1);
        levelConfig = LevelPreferences.getLevelConfig(level, this);
        lineSeparatorChar = System.getProperty("line.separator").charAt(0);
        // change the text as per level chosen
        switch (level) {
            case 1:
                targetText = getString(R.string.to_type_text);
                // Text type, capital sentences, suggestions disabled
                userEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case 2:
                shuffleLevelText();
                // Text type, capital sentences, suggestions disabled
                userEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case 3:
                targetText = getString(R.string.world_championship_text);
                // Text type, email variation, capital sentences, suggestions disabled
                userEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            default:
                break;
        }
        // targetWords is the reference that every comparison indexes by word position.
        targetWords = targetText.split("\\s+");
        textToTypeView.setText(targetText);
        userEditText.addTextChangedListener(this);
        userEditText.setHandleDismissingKeyboard(this);

        updateLevelUi();

        resetGame();

        registerInputReceiver();

        uiHandler = new Handler();
        highlightTextView.setWordListener(this);
        keyLetterMap = new HashMap<Character, String>();
        fillKeyMap();
        // HandlerThread.getLooper returns null for a thread that has not started, so the thread
        // must start before createWorker.
        backendThread.start();
        createWorker();
    }

    /**
     * Only these 17 lowercase letters get neighbour strings from resources; a typed character
     * without an entry is never replaced by buildTypedText.
     */
    private void fillKeyMap() {
        keyLetterMap.put('a', getString(R.string.keysA));
        keyLetterMap.put('b', getString(R.string.keysB));
        keyLetterMap.put('c', getString(R.string.keysC));
        keyLetterMap.put('d', getString(R.string.keysD));
        keyLetterMap.put('e', getString(R.string.keysE));
        keyLetterMap.put('g', getString(R.string.keysG));
        keyLetterMap.put('i', getString(R.string.keysI));
        keyLetterMap.put('k', getString(R.string.keysK));
        keyLetterMap.put('l', getString(R.string.keysL));
        keyLetterMap.put('n', getString(R.string.keysN));
        keyLetterMap.put('o', getString(R.string.keysO));
        keyLetterMap.put('r', getString(R.string.keysR));
        keyLetterMap.put('s', getString(R.string.keysS));
        keyLetterMap.put('t', getString(R.string.keysT));
        keyLetterMap.put('u', getString(R.string.keysU));
        keyLetterMap.put('y', getString(R.string.keysY));
        keyLetterMap.put('z', getString(R.string.keysZ));
    }

    /**
     * Releases what onCreate set up; an open exit dialog is dismissed so it does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (inputMethodReceiver != null) {
            unregisterReceiver(inputMethodReceiver);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (backendThread != null) {
            backendThread.quit();
        }

        super.onDestroy();
    }

    /**
     * Pauses the clock unless the pause dialog already did, gives the keyboard back its suggestion
     * mode and type, and stops the input-method polling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameStarted && (pauseDialog == null || !pauseDialog.isShowing())) {
            pauseGame();
        }
        // Reapply user suggestions to keyboard
        applyKeyboardSuggestion();
        // Restore default keyboard
        restoreKeyboard();
        if (inputCheckTimer != null) {
            inputCheckTimer.cancel();
            inputCheckTimer = null;
        }
    }

    /**
     * A game interrupted by onPause comes back behind the pause dialog rather than running on.
     * Each resume also registers a new layout listener, reads the settings again and restarts
     * polling.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerLayoutListener();
        if (gameStarted && (pauseDialog == null || !pauseDialog.isShowing())) {
            showPauseDialog();
        }
        // Load existing settings
        loadSettings();

        // Get the current type
        checkKeyboardType();

        scheduleInputCheck();

        checkInputMethod();
    }

    /**
     * Requests the keyboard each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showKeyboard();
    }

    /**
     * Measures the space above the soft keyboard on each layout pass and refits the views when it
     * changes. The listener removes itself on the first pass more than two seconds after
     * registration, so later keyboard changes are not followed.
     */
    private void registerLayoutListener() {
        lastTapMillis = System.currentTimeMillis();
        // We need the height of the keyboard, lets see...
        gameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // calculate visible rect here
                Rect rect = new Rect();
                gameLayout.getWindowVisibleDisplayFrame(rect);
                int root_height = gameLayout.getRootView().getHeight();
                // root minus (root minus visible) reduces to the height of the visible window
                // frame. The next step subtracts the status bar offset, the top of the level
                // layout, the input field and the type_as_fast_as view.
                int remHeight = root_height - (root_height - (rect.bottom - rect.top));
                // Subtract the heights of the visible elements above the keyboard
                remHeight = remHeight - (statusBarTop() +
                        levelLayout.getTop() +
                        userEditText.getHeight() +
                        findViewById(R.id.type_as_fast_as).getHeight());
                if (lastKeyboardHeight != remHeight) {
                    layoutForHeight(remHeight);
                    // Scrolls down by half of the new height.
                    scrollView.scrollBy(0, remHeight >> 1);
                    lastKeyboardHeight = remHeight;
                }
                if (System.currentTimeMillis() - lastTapMillis > 2 * 1000) {
                    gameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                }
            }
        });
    }

    /**
     * The top edge of the visible window frame, used as the height taken by the status bar.
     */
    private int statusBarTop() {
        Rect statusBarAreaRect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(statusBarAreaRect);
        // top of the visible frame, below the status bar
        return statusBarAreaRect.top;
    }

    /**
     * Shows the level's icon and name and logs which level is played; levels other than 1 to 3
     * keep the layout's defaults.
     */
    private void updateLevelUi() {
        // change icon as per level
        switch (level) {
            case 1:
                levelIconView.setImageResource(R.mipmap.icon_a);
                levelNameTextView.setText(getString(R.string.easy_level));
                break;
            case 2:
                levelIconView.setImageResource(R.mipmap.icon_b);
                levelNameTextView.setText(getString(R.string.random_level));
                break;
            case 3:
                levelIconView.setImageResource(R.mipmap.icon_c);
                levelNameTextView.setText(getString(R.string.world_championship_level));
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("LEVEL_ID", level);
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.playedForLevel, bundle);
    }

    /**
     * Returns to the pre-countdown state: the clock stops, its handler is dropped, the readouts
     * show zero and the ready button returns. Text typed afterwards is wiped by onTextChanged
     * until the next countdown ends.
     */
    private void resetGame() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.restarted, null);
        countdownStep = 0;
        // Runs while gameStarted may still be true, but an empty text is ignored by onTextChanged,
        // so nothing is queued.
        userEditText.setText("");
        gameStarted = false;
        timerTextView.setText(getString(R.string.timer_value, 0.00f));
        cpmTextView.setText(getString(R.string.speed_text, 0));
        accuracyTextView.setText(getString(R.string.accuracy_value, 0f));
        pauseCount = 0;
        pauseButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler = null;
        }
        buttonContainer.setVisibility(View.VISIBLE);
        highlightTextView.setVisibility(View.GONE);
        userEditText.setCursorVisible(false);
        lastAccuracy = 0f;
        if (scoreHandler != null) {
            // Queued keystrokes are dropped and the clear runs on the thread that uses the map.
            scoreHandler.removeMessages(1);
            scoreHandler.post(new Runnable() {
                @Override
                public void run() {
                    wordProgressMap.clear();
                }
            });
        } else {
            // Reached from onCreate before createWorker, when no worker thread uses the map yet.
            wordProgressMap.clear();
        }
    }

    private void beginCountdown() {
        // change ui specific labels
        highlightTextView.setVisibility(View.GONE);
        animateCountdown();
    }

    /**
     * Shows one countdown label with a scale animation and, when it ends, moves to the next step;
     * after step 2, typing starts. Steps 0 and 1 use the animation as loaded, and step 2 bounces
     * for 500 ms.
     */
    private void animateCountdown() {
        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.text_scale_animation);
        scaleAnim.reset();
        if (countdownStep == 2) {
            // make the Go! text bounce
            scaleAnim.setInterpolator(this, android.R.anim.bounce_interpolator);
            scaleAnim.setDuration(500);
        }
        getSetGoTextView.setVisibility(View.VISIBLE);
        getSetGoTextView.setText(countdownLabel(countdownStep));
        getSetGoTextView.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (countdownStep < 2) {
                    // run the next step again
                    countdownStep++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateCountdown();
                        }
                    });
                } else {
                    startTyping();
                }
            }
        });
    }

    /**
     * Marks the game as started, shows the pause and reset buttons and the empty highlight, and
     * starts a fresh TypingStats and the clock.
     */
    private void startTyping() {
        // show the text and start the timer
        gameStarted = true;
        pauseButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        getSetGoTextView.setVisibility(View.GONE);
        highlightTextView.setVisibility(View.VISIBLE);
        highlightTextView.setTargetText(targetText);

        highlightTextView.setTypedText("", new String[0]);
        highlightTextView.setMovementMethod(new ScrollingMovementMethod());

        userEditText.setCursorVisible(true);
        typingStats = new TypingStats();
        startTimer();
    }

    /**
     * The tick handler is created on the main thread and re-sends message 1 to itself every 500
     * ms; pauseGame, resetGame and completion stop it by removing that message.
     */
    private void startTimer() {
        // start a handler and update the timer every half second
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
        }
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The time is computed from startMillis on every tick, so moving startMillis on
                // resume is all that pause handling needs.
                float seconds = (System.currentTimeMillis() - startMillis) / 1000.0f;
                timerTextView.setText(String.format(Locale.getDefault(), "%.2f", seconds));

                int typed_count = typedText != null ? typedText.length() : 0;
                // Speed uses whole seconds, and the view is only rewritten when the value changes.
                int new_cpm = MedalUtils.charactersPerMinute(((long) seconds), typed_count);
                if (lastCpm != new_cpm) {
                    cpmTextView.setText(String.valueOf(new_cpm));
                    lastCpm = new_cpm;
                }
                sendEmptyMessageDelayed(1, 500);
            }
        };
        startMillis = System.currentTimeMillis();
        timerHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    /**
     * Live mistake total, written by updateWordProgress on the worker thread and read by
     * mistakePercent and saveScore.
     */
    private int mistakeCount;

    /**
     * During play, each change sends a snapshot of the whole text to the worker as a message; no
     * analysis runs here on the main thread.
     */
    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        if (gameStarted) {
            if (arg0.length() > 0) {
                char firstChar = arg0.charAt(0);
                // A leading space or line break is wiped, so the text starts with another
                // character and splitting on whitespace never yields an empty first word that
                // would shift every word against targetWords.
                if (firstChar == ' ' || firstChar == lineSeparatorChar) {
                    userEditText.setText("");
                } else {
                    Message message = scoreHandler.obtainMessage(1);
                    message.obj = arg0.toString();
                    scoreHandler.sendMessage(message);
                }
            }
        } else {
            // Before the countdown ends, any typed text is wiped, so early key presses do not
            // count.
            if (!TextUtils.isEmpty(arg0)) {
                userEditText.setText("");
            }
        }
    }

    /**
     * Opened when the input-method check fails; a new dialog is only built when none is showing,
     * so repeated checks do not stack popups.
     */
    private void showSettingsPopup() {
        if (notSupportedDialog == null || !notSupportedDialog.isShowing()) {
            notSupportedDialog = new Dialog(this);
            notSupportedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notSupportedDialog.setContentView(R.layout.popup_dextr_not_default);
            notSupportedDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            notSupportedDialog.setCancelable(false);
            notSupportedDialog.setCanceledOnTouchOutside(false);
            notSupportedDialog.show();
            Button goToSettingsButton = (Button) notSupportedDialog.findViewById(R.id.bt_dialog_go_to_settings);
            goToSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the player to setup when the input method is not enabled, or to the
                    // system input method picker when it is not the default; either way the popup
                    // closes.
                    if (!GameHelper.isInputMethodEnabled(GameScreenActivity.this)) {
                        Intent intent = new Intent(GameScreenActivity.this, HomeScreenStepActivity.class);
                        startActivity(intent);
                    } else if (!GameHelper.isDefaultInputMethod(GameScreenActivity.this)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        im.showInputMethodPicker();
                    }
                    notSupportedDialog.dismiss();
                }
            });
        }
    }

    /**
     * The timer fires on its own thread, first after 100 ms and then every 500 ms, so the check is
     * handed to the main thread. Any earlier timer is cancelled first, so only one polls at a
     * time.
     */
    public void scheduleInputCheck() {
        final TimerTask inputMethodCheckTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while another window, such as a dialog, holds the focus.
                        if (gameLayout.hasWindowFocus()) {
                            checkInputMethod();
                        }
                    }
                });
            }
        };
        if (inputCheckTimer != null) {
            inputCheckTimer.cancel();
        }
        inputCheckTimer = new Timer();
        // First run after 100 ms, then every 500 ms.
        inputCheckTimer.schedule(inputMethodCheckTask, 100, 500);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    /**
     * Two back presses within 600 ms pause the game and open the exit dialog. The first press also
     * schedules a pause 700 ms later, which the second press cancels, so a lone press leads to the
     * pause dialog after 700 ms once play has started.
     */
    @Override
    public void onDismissKeyboard() {
        if (lastBackPressMillis + 600 > System.currentTimeMillis()) {
            if (backHandler != null) {
                backHandler.removeMessages(1);
            }
            pauseGame();
            showExitDialog();
        } else {
            // Show a toast for a permission to exit
            Toast.makeText(getBaseContext(), getString(R.string.tap_back_to_exit_message), Toast.LENGTH_SHORT).show();
            if (backHandler == null) {
                backHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        onPauseClicked();
                    }
                };
            }
            backHandler.sendEmptyMessageDelayed(1, 700);
            lastBackPressMillis = System.currentTimeMillis();
        }
    }

    /**
     * When the highlight view moves to a later word, the field's capitalisation follows that word:
     * a capital first letter selects word capitalisation, anything else sentence capitalisation.
     * Index 0 and a repeated index are ignored, and the input type is only set when it differs.
     */
    @Override
    public void onWordChanged(String word, int index) {
        if (index > 0 && index != lastWordIndex) {
            lastWordIndex = index;
            int caseModifier = Character.isUpperCase(word.charAt(0)) ? InputType.TYPE_TEXT_FLAG_CAP_WORDS : InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            int newInputType;
            // Level 3 keeps the email-address variation it was given in onCreate.
            if (level == 3) {
                newInputType = caseModifier | InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            } else {
                newInputType = caseModifier | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            if (currentInputType != newInputType) {
                currentInputType = newInputType;
                userEditText.setInputType(currentInputType);
            }
        }
    }

    /**
     * Last word index acted on; starting at -1, the first call with an index above 0 always passes
     * the check.
     */
    private int lastWordIndex = -1;
    /**
     * Mirrors the input type last set by onWordChanged, starting from plain text with sentence
     * capitalisation.
     */
    private int currentInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;



    /**
     * Created fresh for each game by startTyping; computeTypos adds to typos and reads wordIndex.
     */
    private class TypingStats {
        int typos = 0;
        int scannedChars = 0;
        int wordIndex = 0;
        int extraCount = 0;

        /**
         * typos as a share of scanned characters, floored at 0; 0 when nothing was scanned.
         */
        private float accuracy() {
            float result = 0;
            if (scannedChars != 0) {
                result = ((scannedChars - typos) * 100f) / scannedChars;
                if (result < 0) {
                    result = 0;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "Typos : " + typos + "  Scanned : " + scannedChars + " Accuracy : " + accuracy();
        }
    }

    /**
     * Per-word mistake history of the current game; resetGame clears it, and remainingCharsOffset
     * uses its size to tell how far typing reached.
     */
    private Map<WordKey, WordProgress> wordProgressMap = new HashMap<WordKey, WordProgress>();

    private class WordKey {
        private int keywordPosition;
        private String targetWord;

        public WordKey(int pos, String word) {
            keywordPosition = pos;
            targetWord = word;
        }

        /**
         * Equal when the positions match and the words have the same letters.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WordKey wordKey = (WordKey) o;

            if (keywordPosition != wordKey.keywordPosition) return false;
            return sameLetters(targetWord, wordKey.targetWord);
        }

        @Override
        public int hashCode() {
            int result = targetWord.hashCode();
            result = 31 * result + keywordPosition;
            return result;
        }

        @Override
        public String toString() {
            return "WordKey{" +
                    "keywordPosition=" + keywordPosition +
                    ", targetWord='" + targetWord + '\'' +
                    '}';
        }
    }

    /**
     * Tracks one target word: the text typed for it so far and a mistake count that only grows.
     */
    private class WordProgress {

        private String typedSoFar;
        private int mistakes;
        private String target;

        WordProgress(String target) {
            this.target = target;
        }

        String getTypedSoFar() {
            return typedSoFar;
        }

        void setTypedSoFar(String typedSoFar) {
            this.typedSoFar = typedSoFar;
        }

        /**
         * Updates the typed progress of the word and counts the mistakes made in it.
         *
         * @param typedTarget the word typed so far.
         * @param finished    denotes if this is last word, marking the finished typing
         */
        public void updateTyped(String typedTarget, boolean finished) {
            // Reacts only when the typed word's length changed. Shortening to a prefix of the
            // earlier text counts as correcting and keeps the longer typedSoFar, so retyping up to
            // that length is not checked again: target "cat" typed as "c", "cx", back to "c", then
            // "ca" and "cat" gives exactly one mistake.
            if (typedSoFar == null || typedSoFar.length() != typedTarget.length()) {
                // start of new word or corrections ... lets see
                if (sameLetters(typedTarget, typedSoFar)) {
                    // the same word... so new changes/fixes.
                    typedSoFar = typedTarget;
                    if (finished && target.length() > typedTarget.length()) {
                        // missing letters in the finished word
                        mistakes += target.length() - typedTarget.length();
                    }
                } else {
                    // check if the start text is still same,
                    // and calculate the diff with respect to typed so far
                    if (typedSoFar != null && typedSoFar.length() > typedTarget.length() &&
                            sameLetters(typedSoFar.substring(0, typedTarget.length()), typedTarget)) {
                        // do nothing.... user still fixing up the mistake...
                    } else {
                        // if finished, its a mistake
                        if (finished) {
                            // A finished word whose length changed without being a prefix of the
                            // earlier text costs one mistake.
                            mistakes += 1;
                            typedSoFar = typedTarget;
                        } else {
                            // partially typing
                            int diffPos;
                            // A single added letter, or the first text seen for the word, is
                            // checked at the position where it was added; diffPos is the previous
                            // length, or 0 the first time.
                            if (typedSoFar == null || typedSoFar.length() + 1 == typedTarget.length()) {
                                // one character added, or the word is touched for the first time
                                diffPos = typedSoFar == null ? 0 : typedSoFar.length();
                                // Past the target's end, each added letter is a surplus mistake:
                                // for target "cat", "catx" has diffPos 3, nothing to compare at
                                // that position, and one mistake added.
                                if (typedTarget.length() > target.length() || diffPos >= typedTarget.length()) {
                                    if (diffPos < target.length()) {
                                        if (typedTarget.charAt(diffPos) != target.charAt(diffPos)) {
                                            mistakes++;
                                        }
                                    } else if (typedTarget.length() > diffPos) {
                                        // surplus characters typed...
                                        mistakes++;
                                    }
                                } else {
                                    if (target.charAt(diffPos) != typedTarget.charAt(diffPos)) {
                                        mistakes++;
                                    }
                                }
                            } else {
                                // the word changed by other than one added character,
                                // count a mistake only when it got longer than the target
                                if (typedTarget.length() > target.length()) {
                                    // When several letters change at once, for example pasted
                                    // text, only growth past the target length is charged.
                                    mistakes++;
                                }
                            }
                            if (finished && typedTarget.length() < target.length()) {
                                // finished prematurely without oversight
                                mistakes += target.length() - typedTarget.length();
                            }
                            typedSoFar = typedTarget;
                        }
                    }
                }
            }
        }

        /**
         * The count only grows; resetGame discards the whole entry instead.
         */
        int getMistakes() {
            return mistakes;
        }

        void addMistake() {
            mistakes++;
        }

        @Override
        public String toString() {
            return "TARGET : " + target + " TYPED SO FAR : " + typedSoFar + " MISTAKES : " + mistakes;
        }
    }

    /**
     * Saves the score off the main thread, then opens the congratulations screen; updateUiRunnable
     * starts it only once, guarded by saveTask.
     */
    private class SaveScoreTask extends AsyncTask {

        private long rowId;
        private long levelTimeMillis;

        SaveScoreTask(long time) {
            levelTimeMillis = time;
        }

        /**
         * Runs saveScore with the completion time; the row id is kept for onPostExecute, which
         * AsyncTask runs on the main thread afterwards.
         */
        @Override
        protected Object doInBackground(Object... params) {
            // save score here
            rowId = saveScore(levelTimeMillis);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // launch the congratulations screen
            hideKeyboard();
            // Passes the level and the new row id; COUNT carries the id returned by the insert,
            // which is -1 if the insert failed.
            Intent intent = new Intent(GameScreenActivity.this, CongratulationsActivity.class);
            intent.putExtra("LEVEL_ID", level);
            intent.putExtra("COUNT", rowId);
            // Clearing the task keeps back from leading into the finished game, and this activity
            // finishes as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Re-runs the input-method check on every INPUT_METHOD_CHANGED broadcast while registered.
     */
    public class InputMethodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInputMethod();
        }
    }

    /**
     * Counts target characters the player never reached, judged by how many entries
     * wordProgressMap holds. With a 5-word target and 3 entries, words 4 and 5 each cost their
     * length plus one for a space. With one entry per target word, only the shortfall of the last
     * word counts; with more entries than target words, the result is 0.
     */
    private int remainingCharsOffset() {
        int total_chars = 0;
        final String[] targets = targetText.split("\\s+");
        if (targets.length != wordProgressMap.size() && wordProgressMap.size() <= targets.length) {
            // some characters are yet to be scanned, add those many typos
            String[] words = targetText.split("\\s+");
            for (int i = wordProgressMap.size(); i < words.length; i++) {
                total_chars += (1 + words[i].length());
            }
        } else if (targets.length == wordProgressMap.size()) {
            String[] typedWords = typedText.split("\\s+");
            // When the final typed word is just ".", all of the last target word but one character
            // counts as missing.
            if (typedWords[typedWords.length - 1].equals(".")) {
                // only the final "." was typed for the last word
                total_chars = targets[targets.length - 1].length() - 1;
            } else {
                // set chars to compensate for the remaining
                final String target = targets[targets.length - 1];
                final String word = typedWords[typedWords.length - 1];
                // Otherwise only letters missing from the last word count; an equal or longer word
                // adds nothing.
                if (word.length() < target.length()) {
                    total_chars = target.length() - word.length();
                }
            }
        }
        return total_chars;
    }

    /**
     * Adds to typingStats.typos and returns the running total, so each call builds on earlier
     * ones. Example from wordIndex 0 with target "a bc d" and typed "a bx": shortCount is 2, "bc"
     * against "bx" adds 1 and the missing "d" adds 2, giving 3.
     */
    private int computeTypos() {
        final String[] targets = targetText.split("\\s+");
        final String[] typedWords = typedText.split("\\s+");

        int shortCount = Math.min(targets.length, typedWords.length);
        // When wordIndex is at or past the last shared position, no letters are compared. Only
        // wholly missing or surplus words count, plus the rest of the last word when just one
        // letter of it was typed.
        if (typingStats.wordIndex >= shortCount - 1) {
            if (typedWords.length < targets.length) {
                // complete rest of the words are not typed
                for (int i = shortCount; i < targets.length; i++) {
                    typingStats.typos += targets[i].length();
                    typingStats.typos += 1;
                }
            }
            if (typedWords.length > targets.length) {
                // surplus characters typed...
                for (int i = shortCount; i < typedWords.length; i++) {
                    typingStats.typos += typedWords[i].length();
                    typingStats.typos += 1;
                }
            }
            if (typedWords.length == targets.length && typedWords[typedWords.length - 1].length() == 1) {
                // if the word count is same and only one letter of the last word is typed,
                // add the rest of the last word as typos
                typingStats.typos += targets[targets.length - 1].length() - 1;
            }
        } else {
            // compare the remaining words character by character
            for (int i = typingStats.wordIndex; i < shortCount; i++) {
                // Each shared word from wordIndex on costs its mismatched letters plus its length
                // difference.
                String target = targets[i];
                String typed = typedWords[i];
                int minLen = Math.min(target.length(), typed.length());
                for (int j = 0; j < minLen; j++) {
                    if (target.charAt(j) != typed.charAt(j)) {
                        typingStats.typos++;
                    }
                }
                if (target.length() > typed.length()) {
                    typingStats.typos += target.length() - typed.length();
                } else if (typed.length() > target.length()) {
                    typingStats.typos += typed.length() - target.length();
                }
            }
            if (typedWords.length < targets.length) {
                // complete rest of the words are not typed
                for (int i = shortCount; i < targets.length; i++) {
                    typingStats.typos += targets[i].length();
                    typingStats.typos += 1;
                }
            }
            if (typedWords.length > targets.length) {
                // surplus characters typed...
                for (int i = shortCount; i < typedWords.length; i++) {
                    typingStats.typos += typedWords[i].length();
                    typingStats.typos += 1;
                }
            }
        }
        return typingStats.typos;
    }

    /**
     * All per-keystroke analysis runs on backendThread. The results land in fields and are shown
     * through uiHandler on the main thread.
     */
    private void createWorker() {
        // Turns each text snapshot into display state in a fixed order: neighbour-key correction,
        // word split, current word, corrected text, highlight span, mistake history, accuracy and
        // completion check. Each step reads fields set by the earlier ones, so the order has to be
        // kept.
        scoreHandler = new Handler(backendThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // typedInput keeps the raw text; most later steps read the corrected copy.
                typedInput = (String) msg.obj;
                if (!TextUtils.isEmpty(typedInput)) {
                    final String[] words = typedInput.split("\\s+");
                    normalizedTyped = buildTypedText(typedInput, words);
                    typedText = normalizedTyped;
                    typedWordArray = normalizedTyped.split("\\s+");
                    // The trailing-space test uses the raw text and the word count uses the
                    // corrected words; correction keeps spacing and length, so both agree.
                    currentWord = findCurrentWord(typedInput, targetWords, typedWordArray);
                    // Here words2 is targetWords, so each typed word is shown as its target word.
                    final String corrected = buildCorrectedText(normalizedTyped, typedWordArray, targetWords).toString();
                    // Splitting the corrected text on whitespace supplies each shown word,
                    // placeholders included.
                    highlightSpan = buildHighlight(currentWord, normalizedTyped, corrected, typedWordArray, corrected.split("\\s+"));
                    updateWordProgress(normalizedTyped);
                    // Accuracy is measured over the typed length, capped at the target length.
                    int chars = Math.min(targetText.length(), typedInput.length());
                    currentAccuracy = mistakePercent(chars);
                    typedWords = typedInput.split("\\s+");

                    // MedalUtils decides completion from the level, the target word count, the
                    // corrected text and its word count; on completion, the stamp below ends the
                    // timed span.
                    levelComplete = MedalUtils.isMilestoneReached(level, targetWords.length, normalizedTyped, typedWordArray.length);
                    if (levelComplete) {
                        // congratulations !!!
                        startTimeMillis = System.currentTimeMillis();
                    }
                    // Views may only be touched on the main thread, where uiHandler was
                    // created.
                    uiHandler.post(updateUiRunnable);
                }
            }
        };
    }
}
