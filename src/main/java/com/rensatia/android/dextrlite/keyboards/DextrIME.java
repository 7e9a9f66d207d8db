/*
 * Runs the keyboard as an InputMethodService. Key codes from the on-screen keyboard enter onKey,
 * and hardware keys enter onKeyDown; from there they go to deletion, enter actions, cursor moves,
 * shift handling or character typing. Each edit feeds the shared static suggestion core, and the
 * candidate view shows the Counter lists it returns. While a field is in composing mode,
 * composingBuffer mirrors the word before the cursor and is rebuilt after every edit.
 * onStartInputView classifies each field by its input type to choose composing mode and keyboard
 * mode, then restoreInputState syncs the buffer and the core. Static emoji fields let the emoji
 * grid commit text, and the class also tracks session time and shows ad prompts.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.ad.AdRule;
import com.rensatia.android.dextrlite.candidate.DextrCandidateAndInputViewContainer;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;
import com.rensatia.android.dextrlite.emoji.EmojiGridFactory;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmoji;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmojiStore;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.InAppBilling;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.rensatia.android.dextrlite.settings.AddOnTabActivity;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;
import com.rensatia.android.dextrlite.settings.DextrPageActivity;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;
import com.rensatia.android.dextrlite.settings.DictionaryManager;
import com.rensatia.android.dextrlite.statistics.KeystrokeStatistics;
import com.rensatia.android.dextrlite.voice.VoiceActivity;
import com.rensatia.android.dextrlite.voice.VoiceResultEvent;
import com.astuetz.PagerSlidingTabStrip;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.Counter;
import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.HandlerProvider;
import com.keypoint.core.corehandler.Record;
import com.keypoint.core.corehandler.SuggestionHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Main InputMethodService for Dextr keyboard. Manages input lifecycle,
 * keyboard and candidate views, software/physical key handling, and suggestions.
 */
public class DextrIME extends InputMethodService implements DextrBaseKeyboardView.OnKeyboardActionListener,
        HandlerProvider.SuggestionListener {

    /**
     * Set in onCreate to the display width when the device is in portrait and to the display
     * height otherwise.
     */
    public static int screenSize;
    /**
     * One third of the display height, computed each time the emoji view is built; the pager and
     * each of its pages use it as their height.
     */
    public static int emojiPanelHeight;
    /**
     * Committed through onText when the keyboard sends code -201, so it gets the same trailing
     * space and core recording as any other committed text.
     */
    private static final CharSequence domainSuffix = ".com";
    /**
     * Read from the manifest meta-data in readDebugFlag; it gates suggestion logging and is
     * exposed through isDebugBuild.
     */
    private static boolean debugEnabled;
    /**
     * Static, so it outlives a single service instance and is shared with other code that reaches
     * it. It stays null until ProfileController hands out a handler, which is why most callers
     * null-check it.
     */
    private static CoreEngine suggestionCore;
    /**
     * These emoji fields are only assigned in the emoji branch of onCreateInputView; commitEmoji
     * and removeEmoji dereference them, so those methods rely on the emoji view having been built
     * first.
     */
    private static EmojiPagerAdapter emojiPagerAdapter;
    private static RecentEmojiStore emojiManager;
    private static ArrayList<RecentEmoji> emojiList;
    /**
     * Captured in onStartInput so the static commitEmoji can write without a service reference; it
     * keeps pointing at the connection of the last started field.
     */
    private static InputConnection staticInputConnection;
    /**
     * Holds a wall-clock start time while a session runs; onFinishInputView overwrites it with the
     * elapsed milliseconds before reporting, then resets it to 0.
     */
    private static long sessionStartTime;
    private static String currentPackageName;
    /**
     * Raised by onStartInput; the first onKey after that stamps sessionStartTime and switches
     * sessionRecording on, so session time counts from the first key, not from focus.
     */
    private static boolean sessionStartPending;
    private static boolean sessionRecording;
    /**
     * Incremented in onKey for every code except -5 and -165, the two codes routed to
     * handleDelete.
     */
    public static long keyPressCount = 0;
    /**
     * Set in initInputViews from the inflated container, with its foreground made fully
     * transparent.
     */
    public static FrameLayout mainMenuFrame = null;
    /**
     * Shared with the timer thread from startSessionTimer: onKey resets it to 0 and the thread
     * counts it up, so it is volatile.
     */
    public static volatile int sleepCounter = 0;
    private final char spaceChar = ' ';
    public boolean sparkleStarEnabled;
    public boolean showPlusSuggestion;
    public boolean dictionaryAvailable;
    /**
     * True while the field is treated as a suggestion text field; onStartInputView sets it from
     * the input type, and delete, typing, cursor moves and selection updates each branch on it.
     */
    public boolean composing = false;
    /**
     * Cleared at the start of every onKey and set by handleDelete and moveCursor.
     */
    public boolean keyHandled = false;
    /**
     * Keeps more than one timer thread from running: startSessionTimer only starts a thread while
     * this is false.
     */
    public volatile Boolean threadRunning = false;
    private DextrCandidateView candidateView;
    private Vibrator vibrator;
    private boolean vibrateOnKey;
    private boolean soundOnKey;
    private int orientation;
    private boolean privateMode;
    private boolean autoCorrection;
    private boolean errorCorrectionEnabled;
    private boolean suggestionBarEnabled;
    private String keyboardHand;
    private String keyboardLayout;
    private String statusMessage;
    private String plusSuggestion;
    private String groupBreakString;
    private Intent launchIntent;
    private Intent pageIntent;
    private KeyboardManager keyboardController;
    private TextInputHandler textInputHandler;
    private char enterChar = '\n';
    private int cursorPosition;
    private ExtractedText extractedText;
    private String lastText = "";
    private PopupWindow popupWindow;
    /**
     * Shared by every star animation created in showStarAnimation. All stars get the same 1000 ms
     * duration, so the first onAnimationEnd dismisses the whole popup; later calls find
     * popupWindow null and do nothing beyond the gc request.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            System.gc();
        }
    };
    /**
     * Created in onCreate and released in onDestroy; playKeySound dereferences it without a null
     * check.
     */
    private SoundFeedback soundFeedback = null;
    /**
     * The list the candidate view currently shows. updateSuggestions and handler replace it;
     * pickSuggestion and handleTypedCharacter index into it. When showPlusSuggestion is true,
     * entry 0 is the "+word" item.
     */
    List<Counter> suggestions;
    List<Counter> previousSuggestions;
    /**
     * Message what 0 pulls the latest list from the core and shows it without the plus entry; the
     * same handler also runs popupRunnable. It is bound to the thread that creates the service.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    suggestions = suggestionCore.getSuggestions();
                    logSuggestions("handleMessage");
                    showSuggestions(suggestions, false, false, false);
                    break;
            }
        }
    };
    private KeystrokeStatistics statistics = KeystrokeStatistics.getInstance();
    /**
     * Always true here, so initInputViews inflates the keyboard inside the candidate container and
     * onStartInputView installs the container, not the bare keyboard view.
     */
    private boolean candidateMode = true;
    private DextrPreferenceManager settingsStore;
    /**
     * Holds the characters between the last suggestion separator and the cursor.
     * refreshComposingFromCursor rebuilds it from the field after each edit, and pickSuggestion
     * and the space-correction path use its length to size replacements.
     */
    private StringBuilder composingBuffer = new StringBuilder();
    /**
     * Scratch buffer reused for single-character commits and for "correction + space" strings,
     * which avoids allocating on every key.
     */
    private StringBuilder singleCharBuffer = new StringBuilder();
    private SoundPool soundPool;
    /**
     * SDK levels below 9 have no InputConnection.setComposingRegion, so the composing region is
     * never set there and pickSuggestion deletes the typed word explicitly before committing.
     */
    private boolean legacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    private DextrKeyboardView keyboardView = null;
    private DextrCandidateAndInputViewContainer inputContainer = null;
    /**
     * Text length recorded by onUpdateSelection while a non-empty selection was visible.
     * pickSuggestion and onUpdateSelection compare it with current lengths to tell whether
     * selected text was replaced.
     */
    private int previousLength;
    private int composingLength = 0;
    private String packageNameLower = null;
    /**
     * True when the target package appears in officeAppList as excluded. For such apps the
     * suggestion bar is forced off, enter sends a literal newline, and a zero cursor from
     * extracted text is read again from the text before the cursor.
     */
    private boolean specialApp = false;
    /**
     * Set by onStartInputView from the field's input-type flags; applyCandidateSettings then
     * forces error correction off.
     */
    private boolean suppressSuggestions;
    private boolean trackingEnabled = true;
    /**
     * A single reusable runnable; postStarAnimation overwrites its arguments before each post, so
     * only the latest request runs.
     */
    private PopupRunnable popupRunnable = new PopupRunnable();
    private InAppBilling inAppBilling;
    private Resources resources;
    private DictionaryManager settingsHelper;
    /**
     * Parsed from a bundled JSON asset in onCreate. It stays null if parsing fails, and specialApp
     * is then left false.
     */
    private OfficeAppList officeAppList;
    private SuggestionHelper suggestionHelper;
    /**
     * Created empty in onCreate; loadCustomWords refills it from the suggestion helper, and
     * isPlusSuggestionNeeded checks it.
     */
    private List<String> customWords;
    private ViewPager emojiPager;
    private PagerSlidingTabStrip emojiTabs;
    private View dividerTop, dividerBottom;
    /**
     * Chooses the emoji panel over the letter keyboard in onCreateInputView; onFinishInput,
     * onFinishInputView and switchKeyboard clear it.
     */
    private boolean emojiKeyboardShown;
    /**
     * Raised in onStartInputView; onFinishInput closes the emoji store only when it is set, then
     * lowers it.
     */
    private boolean pendingCleanup;
    /**
     * Words picked from the suggestion strip (the last pick replaces the list). showKeywordList
     * passes them on when the current ad has no keyword of its own.
     */
    private ArrayList<String> keywordList = new ArrayList<>();


    static {
        // Runs once when the class loads, so vector drawables referenced from resources can be
        // inflated before any view is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs at the end of loadPreferences, after suppressSuggestions and privateMode are current.
     * The core gets a fixed maximum of 20 suggestions.
     */
    private void applyCandidateSettings() {
        errorCorrectionEnabled = suppressSuggestions ? false : settingsStore.isErrorCorrectionEnabled();
        // Push the current correction and privacy settings to the core.
        if (suggestionCore != null) {
            suggestionCore.setErrorCorrection(errorCorrectionEnabled);
            suggestionCore.setMaxSuggestions(20);
            suggestionCore.setPrivateMode(privateMode);
        }
    }

    /**
     * Resizes the container, recomputes suggestion case and list, and resets the ad area and
     * keyword prompt. onKey calls it to leave an ad view once typing resumes while composing.
     */
    private void refreshInputView() {
        inputContainer.adjustForScreenSize(true);
        updateShiftState();
        updateSuggestions();
        inputContainer.loadAds(false, null);
        inputContainer.setVisibilityKeyWordPrompt(false);
    }

    /**
     * Empties suggestions in place rather than replacing it, so any other holder of the same list
     * sees it empty too.
     */
    private void clearComposingState() {
        // Clear the composing buffer, the suggestion list and the candidate view.
        if (composingBuffer != null && composingBuffer.length() > 0) {
            composingBuffer.setLength(0);
        }
        if (suggestions != null) {
            suggestions.clear();
        }
        if (candidateView != null) {
            candidateView.reset();
        }
    }

    /**
     * Chooses how to delete from the current mode. With the keyboard view tracking a gesture, the
     * whole composing word goes at once: buffer "hel" removes 3 characters and tells the core 3.
     * Otherwise one character is removed, either as a DEL key event or by editing the composing
     * text when extracted text is unavailable. Every composing path ends by rebuilding the buffer
     * from the field.
     */
    private void handleDelete() {
        keyHandled = true;
        InputConnection ic = getCurrentInputConnection();
        if (!composing) {
            // Outside of composition, delete one character through the
            // platform key event path instead of editing composing text.
            sendKeyEvent(KeyEvent.KEYCODE_DEL);
            refreshComposingFromCursor();
        } else {
            int len = composingBuffer.length();
            if (keyboardView.isTracking()) {
                if (len > 0) {
                    // Finishing the composing span first makes the following deleteSurroundingText
                    // count plain characters before the cursor, so exactly len characters go.
                    ic.finishComposingText();
                    ic.deleteSurroundingText(len, 0);
                    if (suggestionCore != null)
                        suggestionCore.recordDeletion(true, len);
                    refreshComposingFromCursor();
                } else {
                    sendKeyEvent(KeyEvent.KEYCODE_DEL);
                    if (suggestionCore != null)
                        suggestionCore.recordDeletion(true, 1);
                    refreshComposingFromCursor();
                }
            } else {
                // Read before deleting, so a non-empty selection seen here is the text the DEL
                // event removes; the core is told that selection's length rather than 1.
                extractedText = ic.getExtractedText(new android.view.inputmethod.ExtractedTextRequest(), 0);
                if (extractedText == null) {
                    // Without extracted text, edit the composing text in place.
                    ic.beginBatchEdit();
                    if (len > 0) {
                        // Drops the last buffered character and re-sets the shortened word as
                        // composing text before finishing it; with an empty buffer one character
                        // before the cursor is deleted instead.
                        composingBuffer.delete(len - 1, len);
                        ic.setComposingText(composingBuffer, 1);
                        ic.finishComposingText();
                    } else {
                        ic.deleteSurroundingText(1, 0);
                    }
                    ic.endBatchEdit();
                } else {
                    sendKeyEvent(KeyEvent.KEYCODE_DEL);
                }
                // Example: a selection from 4 to 9 moves the core cursor to 9 and records 5
                // deleted characters; a collapsed selection records 1.
                if (extractedText != null && extractedText.selectionStart != extractedText.selectionEnd) {
                    if (suggestionCore != null) {
                        suggestionCore.setCursor(extractedText.selectionEnd);
                        suggestionCore.recordDeletion(true, extractedText.selectionEnd - extractedText.selectionStart);
                    }
                } else {
                    if (suggestionCore != null)
                        suggestionCore.recordDeletion(true, 1);
                }
                refreshComposingFromCursor();
            }
        }
    }

    @TargetApi(9)
    private void refreshComposingFromCursor() {
        InputConnection ic = getCurrentInputConnection();
        if (keyboardView == null || ic == null)
            return;
        EditorInfo ei = getCurrentInputEditorInfo();
        if (!composing) {
            updateInputState(ei);
        } else {
            composingBuffer.setLength(0);
            String currentText = "";
            // The cursor comes from extracted text when the editor provides it; otherwise it is
            // the length of up to 1073741823 characters read before the cursor, in effect all of
            // them.
            extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                cursorPosition = extractedText.selectionEnd;
                CharSequence before = ic.getTextBeforeCursor(cursorPosition, 0);
                if (before != null) {
                    currentText = before.toString();
                }
                // For special apps a reported cursor of 0 is not trusted: the whole text before
                // the cursor is read, and its length becomes the cursor.
                if (specialApp && cursorPosition == 0) {
                    before = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                    if (before != null && before.length() > 0) {
                        currentText = before.toString();
                        cursorPosition = currentText.length();
                    }
                }
            } else {
                CharSequence before = ic.getTextBeforeCursor(1073741823, 0);
                if (before != null) {
                    currentText = before.toString();
                    if (currentText != null) {
                        cursorPosition = currentText.length();
                    }
                }
            }
            if (currentText != null && currentText.length() != 0) {
                // The word is whatever follows the last separator. Example: "hi there" with a
                // space separator gives index 2, buffer "there", and a composing region from 3 to
                // 8; with no separator, index -1 puts the whole text in the buffer.
                int index = findWordBoundary(currentText);
                if (index < 0) {
                    composingBuffer.append(currentText);
                } else {
                    composingBuffer.append(currentText.substring(index + 1, currentText.length()));
                }
                composingLength = composingBuffer.length();
                // An empty buffer means the text ends in a separator, so composing is finished
                // instead of setting an empty region.
                if (composingLength == 0) {
                    ic.finishComposingText();
                } else if (currentText.length() > index + 1 && !legacySdk) {
                    ic.setComposingRegion(index + 1, currentText.length());
                }
                updateInputState(ei);
            } else {
                ic.finishComposingText();
                updateInputState(ei);
            }
        }
    }

    /**
     * Dereferences suggestionCore directly, so callers must only reach it once the core exists.
     */
    private boolean isCoreInputEmpty() {
        return suggestionCore.isInputEmpty();
    }

    /**
     * Reads the conversation-starter array in the dictionary's locale and shows each line as a
     * Counter with count 1. It clears and refills suggestions in place, so that list must already
     * exist. Nothing changes when the locale or the array is missing.
     */
    private void showConversationStarters() {
        List<Counter> list = new ArrayList<Counter>();
        settingsHelper.load();
        Locale locale = settingsHelper.getLocale();
        if (locale != null) {
            String[] lines = getLocalizedStringArray(locale, R.array.conversationStarters, this);
            if (lines != null) {
                suggestions.clear();
                for (String line : lines) {
                    Counter c = new Counter();
                    c.setName(line);
                    c.setCount(1);
                    list.add(c);
                    suggestions.add(c);
                }
                if (candidateView != null) {
                    candidateView.updateSuggestions(list, false, false, false);
                }
            }
        }
    }

    /**
     * Brings the view and core in line with a newly started field, with checks in priority order:
     * no dictionary shows a request message and turns composing off; an expired trial, or
     * hidden-bar state while the bar is enabled, shows the trial bubble; a non-composing field
     * only refreshes caps. A composing field rebuilds the buffer and resyncs the core.
     */
    private void restoreInputState() {
        InputConnection ic = getCurrentInputConnection();
        composingBuffer.setLength(0);
        if (keyboardView == null || ic == null) {
            return;
        }
        InAppBilling.InAppState state = inAppBilling.getState();
        if (!dictionaryAvailable) {
            composing = false;
            updateInputState(getCurrentInputEditorInfo());
            statusMessage = resources.getString(
                    R.string.text_show_request_dictionary);
            showStatusText(statusMessage, false);
        } else if ((state == InAppBilling.InAppState.IN_APP_TRIAL_PERIOD_EXPIRED)
                || (state == InAppBilling.InAppState.IN_APP_HIDE_SUGGESTION_BAR && suggestionBarEnabled)) {
            composing = false;
            updateInputState(getCurrentInputEditorInfo());
            inputContainer.setTrialPeriodBubble(true);

            showStatusText(GameHelper.toSpannedString(
                    getString(R.string.trial_period_over_message)).toString(), false);
        } else if (!composing) {
            updateInputState(getCurrentInputEditorInfo());
        } else {
            // The core's current word is cleared before the whole field text and the cursor are
            // recorded, so its context matches the field and not the previous one.
            extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null && extractedText.text != null) {
                cursorPosition = extractedText.selectionEnd;
                String currentText = null;
                CharSequence before = ic.getTextBeforeCursor(cursorPosition, 0);
                if (before != null) {
                    currentText = before.toString();
                }
                if (currentText != null && currentText.length() != 0) {
                    // Same word split as refreshComposingFromCursor: the text after the last
                    // separator becomes the composing word and region.
                    int index = findWordBoundary(currentText);
                    if (index < 0) {
                        composingBuffer.append(currentText);
                    } else {
                        composingBuffer.append(currentText.substring(index + 1, currentText.length()));
                    }
                    if (composingBuffer.length() == 0) {
                        ic.finishComposingText();
                    } else if (currentText.length() > index + 1 && !legacySdk) {
                        ic.setComposingRegion(index + 1, currentText.length());
                    }
                    if (suggestionCore != null) {
                        suggestionCore.clearCurrentWord();
                        suggestionCore.recordText(extractedText.text.toString());
                        suggestionCore.setCursor(cursorPosition);
                    }
                    updateInputState(getCurrentInputEditorInfo());
                } else {
                    // With nothing before the cursor but text after it, the core still gets the
                    // full field text and the cursor at 0.
                    if (extractedText.text != null && extractedText.text.length() > 0) {
                        if (suggestionCore != null) {
                            suggestionCore.clearCurrentWord();
                            suggestionCore.recordText(extractedText.text.toString());
                            suggestionCore.setCursor(cursorPosition);
                        }
                        updateInputState(getCurrentInputEditorInfo());
                    } else {
                        if (suggestionCore != null) {
                            suggestionCore.clearCurrentWord();
                        }
                        updateInputState(getCurrentInputEditorInfo());
                    }
                }
            } else {
                if (suggestionCore != null) {
                    suggestionCore.clearCurrentWord();
                }
                updateInputState(getCurrentInputEditorInfo());
            }

        }
    }

    /**
     * The action value keeps IME_FLAG_NO_ENTER_ACTION inside the mask. A field that sets this flag
     * therefore never matches an action case and falls to default, which types a newline (code
     * 10). Custom action ids above the standard range take the same path.
     */
    @SuppressLint("InlinedApi")
    private void performEnterAction() {
        EditorInfo ei = getCurrentInputEditorInfo();
        int action = ei.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        InputConnection ic = getCurrentInputConnection();
        switch (action) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
                ic.performEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
                break;
            case EditorInfo.IME_ACTION_NONE:
                // Composing is finished and the core is given enterChar before acting. Special
                // apps get a literal newline through sendKeyChar, other fields the NONE editor
                // action.
                ic.finishComposingText();
                if (suggestionCore != null) {
                    suggestionCore.sendChar(enterChar, false, false, false);
                }
                if (specialApp) {
                    sendKeyChar('\n');
                    break;
                }
                ic.performEditorAction(EditorInfo.IME_ACTION_NONE);
                break;
            // For GO, SEARCH and DONE the field is usually left or submitted, so the core's
            // current word is dropped; SEND, NEXT and PREVIOUS leave it as is.
            case EditorInfo.IME_ACTION_GO:
                ic.performEditorAction(EditorInfo.IME_ACTION_GO);
                if (suggestionCore != null) {
                    suggestionCore.clearCurrentWord();
                }
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                ic.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
                if (suggestionCore != null) {
                    suggestionCore.clearCurrentWord();
                }
                break;
            case EditorInfo.IME_ACTION_SEND:
                ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
                break;
            case EditorInfo.IME_ACTION_DONE:
                ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
                if (suggestionCore != null) {
                    suggestionCore.clearCurrentWord();
                }
                break;
            case EditorInfo.IME_ACTION_PREVIOUS:
                ic.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
                break;
            default:
                handleTypedCharacter(10, null);
                break;
        }
    }

    /**
     * The buffered word is committed before hiding so it stays in the field, and the keyboard view
     * then releases its resources. Dereferences keyboardView, so it must already exist.
     */
    private void hideKeyboard() {
        InputConnection ic = getCurrentInputConnection();
        commitComposing(ic);
        requestHideSelf(0);
        keyboardView.releaseResources();
    }

    /**
     * The view is attached only when the refreshed settings hold at least one entry.
     */
    private void refreshSettingsView() {
        if (settingsHelper != null) {
            settingsHelper.refresh();
            if (settingsHelper.getEntryCount() >= 1) {
                settingsHelper.attachView(keyboardView);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task of its own. CLEAR_TOP
     * and SINGLE_TOP reuse an existing settings screen.
     */
    private void launchSettings() {
        launchIntent = new Intent(getApplicationContext(), DexterIMESettings.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);
    }

    private void switchInput() {
        switchToVoiceInput();
    }

    /**
     * Looks for an installed input method whose package name contains a fixed substring. If one
     * exists, the window token from the IME's dialog asks the platform to switch to it; otherwise
     * VoiceActivity starts with the dictionary locale as EXTRA_TEXT.
     */
    private void switchToVoiceInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        String inputId = findVoiceInputId(inputMethodManager);
        if (inputId != null) {
            // Switch to the installed voice IME when one is available.
            inputMethodManager.setInputMethod(getWindow().getWindow().getAttributes().token, inputId);
        } else {
            launchIntent = new Intent(getApplicationContext(), VoiceActivity.class);
            launchIntent.putExtra(android.content.Intent.EXTRA_TEXT, settingsHelper.getLocale());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    /**
     * Maps the keyboard state to a core suggestion case. A non-letter keyboard gives sentence
     * case, shift lock forces upper case, and a shifted keyboard honours the user's caps. An
     * unshifted keyboard forces lower case, except that a buffer whose first character is
     * unchanged by upper-casing and whose second is an apostrophe gets sentence case. Example:
     * "I'" matches, and so does "1'".
     */
    private void updateShiftState() {
        if (!keyboardController.isAlphabetKeyboardShown()) {
            if (suggestionCore != null) {
                suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_SENTENCE_CASE);
            }
        } else {
            if (keyboardController.isShiftLocked()) {
                if (suggestionCore != null) {
                    suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_FORCE_UPPER);
                }
            } else if (!keyboardController.isKeyboardShifted()) {
                if (suggestionCore != null) {
                    suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_FORCE_LOWER);
                }
                if (composingBuffer.length() > 1) {
                    String fb = "" + composingBuffer.charAt(0);
                    String fu = fb.toUpperCase(Locale.getDefault());
                    if (fb.equals(fu) && (composingBuffer.charAt(1) == '\'')) {
                        if (suggestionCore != null) {
                            suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_SENTENCE_CASE);
                        }
                    }
                }
            } else if (suggestionCore != null) {
                suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_HONOUR_USER_CAPS);
            }
        }
    }

    private boolean isComposing() {
        return composing;
    }

    /**
     * Only runs while composing with a core. If the plus entry is needed, "+" plus the typed word
     * goes in at index 0. Example: buffer "zorp" shows "+zorp" first, and handleTypedCharacter and
     * pickSuggestion both rely on that index.
     */
    private void updateSuggestions() {
        if (suggestionCore != null && isComposing()) {
            previousSuggestions = suggestions;
            suggestions = suggestionCore.getSuggestions();
            // Evaluated after suggestions was replaced, so the check looks at the freshly fetched
            // list.
            showPlusSuggestion = isPlusSuggestionNeeded();
            if (showPlusSuggestion) {
                plusSuggestion = "+";
                String word = composingBuffer.toString();
                plusSuggestion = plusSuggestion.concat(word);
                Counter wordCount = new Counter();
                wordCount.setName(plusSuggestion);
                suggestions.add(0, wordCount);
            }
            logSuggestions("updateSuggestions");
            showSuggestions(suggestions, false, false, showPlusSuggestion);
        }
    }

    /**
     * The plus entry needs auto-correction on, a non-empty buffer, and a list where each entry has
     * count 10 and none equals the typed word, ignoring case. The word must also be absent from
     * the custom words. An empty list passes the loop, so only the custom-word check remains. A
     * null list returns false.
     */
    private boolean isPlusSuggestionNeeded() {
        if (autoCorrection && composingBuffer.length() != 0) {
            if (suggestions != null) {
                int suggestionCount = suggestions.size();
                for (int i = 0; i < suggestionCount; i++) {
                    Counter suggestion = suggestions.get(i);
                    // Any suggestion of another type than 10, or one that equals
                    // the typed word, rules out the "plus" entry.
                    if (suggestion.getCount() != 10 || suggestion.getName().equalsIgnoreCase(composingBuffer.toString()))
                        return false;
                }
                // The custom words are reloaded before each check, so words added since the last
                // check are seen.
                loadCustomWords();
                if (customWords == null || !customWords.contains(composingBuffer.toString()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Needs customWords, created in onCreate, and suggestionHelper to be non-null. loadPreferences
     * calls it only right after creating the helper.
     */
    private void loadCustomWords() {
        customWords.clear();
        String[] words = suggestionHelper.getWords();
        if (words != null && words.length > 0) {
            for (String any : words) {
                customWords.add(any);
            }
        }
    }

    /**
     * Registers this service as the listener; the core itself arrives later in
     * onSuggestionCoreReady.
     */
    private void initCoreEngine() {
        ProfileController.loadProvider(getApplicationContext());
        ProfileController.setSuggestion(this);
    }

    /**
     * A manifest without meta-data leaves the bundle null, and the resulting exception is caught
     * by the generic handler, so debugEnabled falls back to false.
     */
    private void readDebugFlag() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            debugEnabled = bundle.getBoolean("debug_value");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DextrIME", "Error Setting Debug value, Name not found exception");
            debugEnabled = false;
        } catch (Exception ne) {
            Log.e("DextrIME", "Exception setting debug value" + ne.getMessage());
            debugEnabled = false;
        }
    }

    /**
     * Splits the duration into whole minutes and the seconds left over. Example: 125000 ms gives
     * "2 min, 5 sec". Anything under one second returns null, and onFinishInputView then sends no
     * events.
     */
    private String formatSessionDuration(long millis) {
        String duration = null;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        if (seconds != 0 || minutes != 0) {
            duration = String.format(Locale.getDefault(), "%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        return duration;
    }

    /**
     * Returns the id of the first matching input method in list order, or null when none match.
     */
    private String findVoiceInputId(InputMethodManager inputMethodManager) {
        String inputId = null;
        List<InputMethodInfo> list = inputMethodManager.getInputMethodList();
        for (InputMethodInfo inputMethodInfo : list) {
            if (inputMethodInfo.getPackageName().contains("googlequicksearchbox")) {
                inputId = inputMethodInfo.getId();
                break;
            }
        }
        return inputId;
    }

    /**
     * Reuses singleCharBuffer so that no new String is created per character.
     */
    private void commitCharacter(int character, InputConnection ic) {
        singleCharBuffer.setLength(0);
        singleCharBuffer.append((char) character);
        if (ic != null) {
            ic.commitText(singleCharBuffer, 1);
        }
    }

    /**
     * Any code that reaches the controller through this method first clears shift lock when the
     * letter keyboard is showing.
     */
    private void sendKeyToController(int key, InputConnection ic, StringBuilder composingBuffer) {
        if (keyboardController.isAlphabetKeyboardShown() && keyboardController.isShiftLocked()) {
            keyboardController.unlockShift();
        }
        keyboardController.handleKeyCode(key);
    }

    /**
     * An empty buffer or a null connection commits nothing and leaves the buffer as it is.
     */
    private void commitComposing(InputConnection ic) {
        if (composingBuffer.length() > 0 && ic != null) {
            ic.commitText(composingBuffer, 1);
            composingBuffer.setLength(0);
        }
    }

    /**
     * Static so the emoji grid can commit without a service reference; it writes to the connection
     * captured in onStartInput. The emoji and a space go in one batch edit. A repeated emoji bumps
     * its count in the store and in emojiList; a new one is added with iconResId stored as text.
     */
    public static void commitEmoji(String str, int iconResId) {
        InputConnection ic = staticInputConnection;
        if (ic != null) {
            ic.beginBatchEdit();
            // Finishing composing first keeps the emoji from joining the word being composed.
            ic.finishComposingText();
            if (str != null) {
                ic.commitText(str, 1);
            }
            StringBuilder strB = new StringBuilder();
            strB.setLength(0);
            ic.commitText(strB.append(' '), 1);
            ic.endBatchEdit();
            // Recent entries are matched by emoji text, while the store is keyed by iconResId
            // written as a decimal string.
            for (int i = 0; i < emojiList.size(); i++) {
                if (emojiList.get(i).text.equals(str)) {
                    emojiManager.incrementCount("" + iconResId);
                    long count = emojiList.get(i).count + 1;
                    emojiList.get(i).count = count;
                    return;
                }
            }
            RecentEmoji rm = emojiManager.addEntry(str, "" + iconResId);
            if (rm != null) {
                emojiList.add(rm);
            }
        }
    }

    /**
     * Before the user has typed anything, the core reports empty input and conversation starters
     * are shown instead of the given list. Dereferences suggestionCore through isCoreInputEmpty.
     */
    private void showSuggestions(List<Counter> suggestions, boolean activeList, boolean completions, boolean needsCursorUpdate) {
        if (isCoreInputEmpty()) {
            showConversationStarters();
        } else if (candidateView != null) {
            if (debugEnabled) {
                for (Counter counter : suggestions) {
                    Log.e("Orvell", "Suggestion : " + counter.getName());
                }
            }
            candidateView.updateSuggestions(suggestions, activeList, completions, needsCursorUpdate);
        }
    }

    /**
     * Does nothing while the emoji panel is shown. The container is inflated when recreateViews is
     * true or none exists yet. The controller is created once and rebound to the current view, and
     * its keyboard cache is invalidated when views are recreated or it holds nothing.
     */
    private void initInputViews(boolean recreateViews) {
        if (!emojiKeyboardShown) {
            if (candidateMode) {
                if (recreateViews || inputContainer == null) {
                    inputContainer = (DextrCandidateAndInputViewContainer) getLayoutInflater().inflate(
                            R.layout.inputandcandidate, null);
                    inputContainer.initViews();
                    candidateView = inputContainer.getCandidateView();
                    candidateView.setService(this);
                    DextrIME.mainMenuFrame = (FrameLayout) inputContainer.findViewById(R.id.mainmenu);
                    DextrIME.mainMenuFrame.getForeground().setAlpha(0);
                    keyboardView = (DextrKeyboardView) inputContainer
                            .getInputView();
                }
            } else if (recreateViews || keyboardView == null) {
                keyboardView = (DextrKeyboardView) getLayoutInflater()
                        .inflate(R.layout.input, null);
            }
            if (keyboardController == null) {
                keyboardController = new KeyboardManager(this, settingsStore);
            }
            if (keyboardView != null) {
                keyboardView.setOnKeyboardActionListener(this);
                keyboardController.setKeyboardView(keyboardView);
            } else {
                Log.e("DextrIME", "The InputView has NULL.");
            }
            // Recreated views need freshly built keyboards, so the cache is dropped whenever
            // recreateViews is set.
            if (recreateViews || keyboardController.getCachedKeyboardCount() == 0) {
                keyboardController.invalidateCache(true);
            }
        }
    }

    /**
     * From API 17, a configuration context reads the array without touching the shared Resources.
     * Older releases switch the locale on the shared configuration and switch it back right after
     * the read.
     */
    private String[] getLocalizedStringArray(Locale localeTarget, int stringArrayId, Context context) {
        String[] localized;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(localeTarget);
            localized = context.createConfigurationContext(config).getResources().getStringArray(stringArrayId);
        } else {
            Resources res = context.getResources();
            Configuration configuration = res.getConfiguration();
            Locale originalLocale = configuration.locale;
            configuration.locale = localeTarget;
            res.updateConfiguration(configuration, null);
            // without creating any corresponding context
            localized = res.getStringArray(stringArrayId);
            // restore original locale
            configuration.locale = originalLocale;
            res.updateConfiguration(configuration, null);
        }
        return localized;
    }

    /**
     * Spreads count stars evenly across the display width: spacing = width / (count + 1). Example:
     * width 1080 and count 3 give x = 270, 540 and 810. Each star moves from (fromXDelta,
     * fromYDelta) to its x and the negative offset newYOffset over 1000 ms, inside a
     * non-focusable, non-touchable popup whose height is set to -newYOffset.
     */
    private void showStarAnimation(int count, int fromXDelta, int fromYDelta) {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        FrameLayout ll = (FrameLayout) getLayoutInflater().inflate(R.layout.my_star, null);
        Display disp = wm.getDefaultDisplay();
        // Only one star popup exists at a time; a popup still showing is dismissed before the new
        // one is built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        //Popup Window
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        // Negative offset equal to the display height minus the container and candidate heights;
        // it places the popup above the keyboard area. Dereferences both views.
        int newYOffset = -(disp.getHeight() - inputContainer.getHeight() - candidateView.getHeight());
        int popWidth = disp.getWidth();
        int yOffset = -newYOffset;
        float jump = (float) popWidth / (float) (count + 1);
        float jumpBase = newYOffset;
        ViewGroup.LayoutParams params;
        ArrayList<PointF> points = new ArrayList<PointF>();
        for (int index = 1; index <= count; index++) {
            points.add(new PointF(index * jump, jumpBase));
        }

        for (int j = 0; j < points.size(); j++) {
            PointF point = points.get(j);
            float targetX = point.x;
            float targetY = point.y;
            Animation animation = new TranslateAnimation(fromXDelta, targetX, fromYDelta, targetY);
            animation.setDuration(1000);
            ImageView v = new ImageView(this);
            v.setBackgroundResource(R.drawable.star);
            ll.addView(v);
            params = new FrameLayout.LayoutParams(50, 50, Gravity.BOTTOM);
            v.setLayoutParams(params);
            v.startAnimation(animation);
            animation.setAnimationListener(animationListener);
        }
        popupWindow.setContentView(ll);
        popupWindow.showAtLocation(inputContainer, Gravity.NO_GRAVITY, 0, newYOffset);
        // The second argument is the popup's height, set here to the positive form of the offset.
        popupWindow.update(popWidth, yOffset);
    }

    private void handleTypedCharacter(int primaryCode, int[] keyCodes) {
        // Core character pipeline: update analytics, coerce casing from the
        // active shift state, then send literal-vs-composing input down
        // the correct editor path.
        if (trackingEnabled) {
            if (composing) {
                if (!statistics.isSessionActive()) {
                    statistics.startSession();
                }
                statistics.recordKeystroke(primaryCode);
                statistics.addCharacters(1);
            }
        }
        InputConnection ic = getCurrentInputConnection();
        if (isInputViewShown()) {
            // When the keyboard view shows shift, the code is upper-cased before any commit, so
            // shifted letters enter the editor and the core as capitals.
            if (keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        // Outside composing, the character is sent as a key character and caps mode is refreshed;
        // the buffer is not touched.
        if (!composing) {
            sendKeyChar((char) primaryCode);
            updateInputState(getCurrentInputEditorInfo());
            ic.finishComposingText();
        } else {
            ic.finishComposingText();
            // Space correction applies only with error correction on, the plus entry shown, a
            // space typed and at least two suggestions. Entry 1 is then the first real suggestion.
            // Example: buffer "teh" with ["+teh", "the"] deletes 3 characters and commits "the ".
            if (errorCorrectionEnabled && showPlusSuggestion && primaryCode == ' ' && suggestions.size() > 1) {
                singleCharBuffer.setLength(0);
                singleCharBuffer.append(suggestions.get(1).getName());
                singleCharBuffer.append(spaceChar);
                if (trackingEnabled) {
                    if (composing && statistics.isSessionActive()) {
                        // Credits the characters the correction saved: the length of "the " (4)
                        // minus the buffer (3) minus the space (1) gives 0 extra.
                        statistics.addCharacters(singleCharBuffer.length() - composingBuffer.length() - 1);
                    }
                }
                extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                if (extractedText != null) {
                    if (suggestionCore != null) {
                        // The core range runs from the start of the typed word to one before the
                        // cursor. Example: cursor 10 and buffer 3 replace 7 through 9.
                        suggestionCore.replaceRange(extractedText.selectionEnd - composingBuffer.length(),
                                extractedText.selectionEnd - 1, singleCharBuffer.toString());
                    }
                } else {
                    String currentText = null;
                    CharSequence before = getCurrentInputConnection().getTextBeforeCursor(1073741823, 0);
                    if (before != null) {
                        currentText = before.toString();
                    }
                    if (currentText != null) {
                        if (suggestionCore != null) {
                            int end = currentText.length() - composingBuffer.length();
                            suggestionCore.replaceRange(end, currentText.length() - 1, singleCharBuffer.toString());
                        }
                    }
                }
                if (ic != null) {
                    // Replace the typed word in the field with the first
                    // correction followed by a space.
                    ic.deleteSurroundingText(composingBuffer.length(), 0);
                    ic.commitText(singleCharBuffer, 1);
                }
            } else {
                // All other characters in composing mode go through the per-field
                // TextInputHandler, created in onStartInputView.
                textInputHandler.onCharTyped(primaryCode);
            }
            // Rebuilt after every composing keystroke, so the buffer and composing region follow
            // what actually landed in the field.
            refreshComposingFromCursor();
        }
    }

    /**
     * updateInputState skips the editor's caps mode for these variations, so shift is not turned
     * on automatically in address, filter, name and web fields.
     */
    private boolean isNoSuggestionInput(EditorInfo attribute) {
        int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        return (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    /**
     * Removes by list position: the store row goes first, then the list entry, and the adapter is
     * told to refresh.
     */
    public static void removeEmoji(int id) {
        emojiManager.remove(emojiList.get(id).rowId);
        emojiList.remove(id);
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shift is on when shift is locked or the editor reports a caps mode at the cursor. The caps
     * mode is only requested for text fields outside the no-suggestion variations. Shift is only
     * touched when the letter keyboard shows and a connection exists; composing fields then get a
     * new suggestion case and list.
     */
    private void updateInputState(EditorInfo ei) {
        boolean shiftOn;
        InputConnection ic = getCurrentInputConnection();
        EditorInfo currentEi = getCurrentInputEditorInfo();
        if (ei != null && keyboardView != null && keyboardController.isAlphabetKeyboardShown() && ic != null) {
            int capsMode = 0;
            if (currentEi != null && currentEi.inputType != InputType.TYPE_NULL) {
                if (!isNoSuggestionInput(currentEi)) {
                    capsMode = ic.getCursorCapsMode(ei.inputType);
                }
            }
            shiftOn = (keyboardController.isShiftLocked() || capsMode != 0);
            keyboardView.setShifted(shiftOn);
        }
        if (composing) {
            updateShiftState();
            updateSuggestions();
        }
    }

    /**
     * Builds one line of names, with ", " appended after each entry, the last included. Example:
     * "a, b, ". The line and the core's current word are logged under one tag. Debug builds only.
     */
    private void logSuggestions(String header) {
        if (!debugEnabled) {
            return;
        }
        String message = "";
        Counter word;
        for (Iterator<Counter> iterator = suggestions.iterator(); iterator.hasNext(); message = ((new StringBuilder(String.valueOf(message)))
                .append(", ").toString())) {
            word = iterator.next();
            message = (new StringBuilder(String.valueOf(message))).append(word.getName()).toString();
        }

        Log.e("CORE_SYNC_BUG", (new StringBuilder(String.valueOf(header)))
                .append(" Sugg : ").append(message).toString());
        Log.e("CORE_SYNC_BUG", (new StringBuilder(String.valueOf(header)))
                .append(" Current Word : ").append(suggestionCore.getCurrentWord()).toString());
    }

    /**
     * Falls back to the package name itself when the package cannot be found.
     */
    private String getAppLabel(String packageName) {
        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        return (String) (ai != null ? pm.getApplicationLabel(ai) : packageName);
    }

    public static boolean isDebugBuild() {
        return debugEnabled;
    }

    /**
     * A down and an up event are sent as a pair, so the editor sees one complete key press.
     */
    private void sendKeyEvent(int keyCode) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            ic.sendKeyEvent(keyDown);
            ic.sendKeyEvent(keyUp);
        }
    }

    /**
     * Pressing the shift key while shift is locked unlocks it instead of passing shift to the
     * controller.
     */
    private void handleKey(int key) {
        if (keyboardController.isShiftLocked() && key == DextrBaseKeyboard.KEYCODE_SHIFT) {
            keyboardController.unlockShift();
        } else {
            sendKeyToController(key, getCurrentInputConnection(), composingBuffer);
        }
    }

    /**
     * Up and down, and every move outside composing, go out as key events. Left and right while
     * composing set the selection directly from the current cursor: left stops at position 0. The
     * buffer is rebuilt afterwards so it matches the word at the new position.
     */
    private void moveCursor(int keyCode) {
        keyHandled = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || !composing) {
            sendKeyEvent(keyCode);
        } else {
            InputConnection ic = getCurrentInputConnection();
            String str = "";
            extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                cursorPosition = extractedText.selectionEnd;
            } else {
                CharSequence before = ic.getTextBeforeCursor(1073741823, 0);
                if (before != null) {
                    str = before.toString();
                }
                cursorPosition = str.length();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cursorPosition > 0) {
                    ic.setSelection(cursorPosition - 1, cursorPosition - 1);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                ic.setSelection(cursorPosition + 1, cursorPosition + 1);
            }
        }
        refreshComposingFromCursor();
    }

    private void loadPreferences() {
        // Reload the runtime keyboard state from the stored preferences.
        String[] privatemode_values = resources
                .getStringArray(R.array.pref_private_mode_value);
        String[] autocorrection_values = resources
                .getStringArray(R.array.pref_autocorrection_value);
        String[] suggestion_bar_values = resources
                .getStringArray(R.array.pref_suggestion_bar_value);

        // Each preference is on when its stored string equals the first entry of its values array.
        privateMode = settingsStore.getStringPref("key_pref_private_mode")
                .equals(privatemode_values[0]);
        autoCorrection = settingsStore.getStringPref(
                "key_pref_auto_correction").equals(autocorrection_values[0]);
        suggestionBarEnabled = settingsStore.getStringPref(
                "key_pref_suggestion_bar").equals(suggestion_bar_values[0]);

        // Special apps never show the suggestion bar, whatever the user preference says.
        if (specialApp) {
            suggestionBarEnabled = false;
        }
        errorCorrectionEnabled = settingsStore.isErrorCorrectionEnabled();

        keyboardHand = settingsStore.getKeyboardHand();
        keyboardLayout = settingsStore.getKeyboardLayout();
        orientation = resources.getConfiguration().orientation;
        vibrateOnKey = settingsStore
                .getBooleanPref("key_pref_vibrate_on");
        sparkleStarEnabled = settingsStore
                .getBooleanPref("key_pref_sparke_star");
        soundOnKey = settingsStore.getBooleanPref("key_pref_sound");
        dictionaryAvailable = ProfileController.hasProfileData(this);
        // The core may already exist from an earlier instance, because the field is static;
        // initialization starts only when it is missing and a dictionary is present.
        suggestionCore = ProfileController.getHandler();
        if (suggestionCore == null && dictionaryAvailable)
            initCoreEngine();
        // The helper and custom words are loaded once, the first time a core is available.
        if (suggestionCore != null && suggestionHelper == null) {
            suggestionHelper = new SuggestionHelper();
            loadCustomWords();
        }
        // Runs after keyboardHand is read, because isLeftHanded depends on it.
        keyboardController.updateCacheKey(isLeftHanded(), keyboardLayout);
        applyCandidateSettings();
    }

    private void updateSuggestionBar() {
        if (inputContainer != null) {
            // Suggestion bar visibility depends on both preferences and
            // context (special apps can suppress it even when enabled).
            inputContainer.setCandidateContainerVisible(suggestionBarEnabled);
            if (!suggestionBarEnabled && specialApp) {
                inputContainer.setEmojiVisibility(false);
            }
            if (suggestionBarEnabled) {
                updateLayout();
            } else {
                // With the bar off, composing is turned off, so later typing and deleting take the
                // non-composing paths and no suggestions are fetched.
                composing = false;
            }
            inputContainer.setStatusTextVisible(false);
        }
    }

    /**
     * Picks where the candidate strip is aligned. Portrait aligns it left while composing and
     * centres it otherwise. Landscape with the first keyboard layout on large and extra-large
     * screens aligns right for left-handed users and left otherwise; smaller screens centre it.
     * The second layout in landscape centres it.
     */
    private void updateLayout() {
        if (inputContainer != null) {
            int size = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            String[] keyboardLayouts = resources
                    .getStringArray(R.array.pref_lay_keyboard_entries_value);
            if (composing) {
                inputContainer.setStatusTextVisible(false);
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (composing) {
                    inputContainer
                            .setCandidateAlignment(Gravity.LEFT);
                    inputContainer.setStatusTextVisible(false);
                } else {
                    inputContainer.setCandidateAlignment(Gravity.CENTER);
                }
            } else {
                if (keyboardLayout.equals(keyboardLayouts[0])
                        && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (size == Configuration.SCREENLAYOUT_SIZE_LARGE
                            || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        if (isLeftHanded()) {
                            inputContainer
                                    .setCandidateAlignment(Gravity.RIGHT);
                        } else {
                            inputContainer
                                    .setCandidateAlignment(Gravity.LEFT);
                        }
                    } else {
                        inputContainer
                                .setCandidateAlignment(Gravity.CENTER_VERTICAL
                                        | Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    if (keyboardLayout.equals(keyboardLayouts[1])
                            && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        inputContainer
                                .setCandidateAlignment(Gravity.CENTER_VERTICAL
                                        | Gravity.CENTER_HORIZONTAL);
                    }
                }
            }
            if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE
                    && metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
                // Diagonal in inches from pixels over dpi on each axis. Example: 1280 x 800 at 160
                // dpi is 8 x 5 inches, a diagonal of about 9.43, so the smaller stripe and font
                // (64 and 38) are not applied.
                double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
                double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
                double screenInches = Math.sqrt(y + x);
                if (screenInches <= 8) {
                    if (candidateView != null) {
                        candidateView.setStripeAndFontSize(64, 38);
                    }
                    Log.d("debug", "Screen inches : " + screenInches);
                }
            }
            // The right-hand button shows only when composing with a dictionary available.
            inputContainer.setVisibleButtonRight(composing && dictionaryAvailable);
        }

    }

    private void resetInputView() {
        if (inputContainer != null)
            inputContainer.adjustForScreenSize();
    }

    /**
     * Each greeting shows when its stored value equals today's date string and the hour falls in
     * its window: 6 to 11 morning, 12 to 16 afternoon, 17 to 23 evening. Friday and Saturday
     * mornings get their own texts. After showing, the stored value is set to "", so it no longer
     * matches today.
     */
    private void showGreeting() {
        SharedPreferences prefsStore = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = Calendar.getInstance();
        // Uses the same day-month-year format as onCreate, where the month is zero-based, so both
        // sides build identical strings.
        String presentDate = calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR);
        boolean isNewMonringDate = presentDate.equals(prefsStore.getString("morning_greeting", null));
        boolean isNewAfternoonDate = presentDate.equals(prefsStore.getString("afternoon_greeting", null));
        boolean isNewEveningDate = presentDate.equals(prefsStore.getString("evening_greeting", null));
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        if (isNewMonringDate && hours >= 6 && hours < 12) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (Calendar.FRIDAY == dayOfWeek) {
                statusMessage = resources.getString(R.string.greeting_tgif);
            } else if (Calendar.SATURDAY == dayOfWeek) {
                statusMessage = resources.getString(R.string.greeting_welcome_weekend);
            } else {
                statusMessage = resources.getString(R.string.greeting_good_morning);
            }
            showStatusText(statusMessage, true);
            SharedPreferences.Editor prefsEdit = prefsStore.edit();
            prefsEdit.putString("morning_greeting", "");
            prefsEdit.apply();
        } else {
            if (isNewAfternoonDate && hours >= 12 && hours < 17) {
                statusMessage = resources.getString(R.string.greeting_good_afternoon);
                showStatusText(statusMessage, true);
                SharedPreferences.Editor prefsEdit = prefsStore.edit();
                prefsEdit.putString("afternoon_greeting", "");
                prefsEdit.apply();
            } else {
                if (isNewEveningDate && hours >= 17 && hours <= 23) {
                    statusMessage = resources.getString(R.string.greeting_good_evening);
                    showStatusText(statusMessage, true);
                    SharedPreferences.Editor prefsEdit = prefsStore.edit();
                    prefsEdit.putString("evening_greeting", "");
                    prefsEdit.apply();
                }
            }
        }
    }

    /**
     * Scans backwards for the last character that the input handler treats as a suggestion
     * separator. Example: "a b" with space as a separator returns 1. It returns -1 when there is
     * no separator or no handler yet.
     */
    public int findWordBoundary(String text) {
        int index = -1;
        if (textInputHandler != null) {
            for (int i = text.length() - 1; i >= 0; i--) {
                if (textInputHandler.isSuggestSeparator(text.charAt(i))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onCancel() {
        Log.e("DextrIME", " onCancel");
    }

    @Override
    public void onPress(int primaryCode) {
        // Ignore the no-key code and play the feedback sound for the
        // delete key, the space key or any other key.
        if (primaryCode != 0) {
            // Every press vibrates; the sound type depends on the code: 2 for -5, 3 for a space, 0
            // for any other key.
            vibrateKey(primaryCode, 30L);
            if (primaryCode == -5) {
                playKeySound(2);
            } else if (primaryCode == ' ') {
                playKeySound(3);
            } else {
                playKeySound(0);
            }
        }
    }

    /**
     * The length in milliseconds comes from the vibrate_duration preference, or 30 ms when that is
     * unset or empty. A non-numeric stored value makes Long.parseLong throw NumberFormatException.
     */
    public void vibrateKey(int primaryCode, long duration) {
        if (vibrator != null && vibrateOnKey) {
            if (settingsStore.getStringPref("vibrate_duration") != null && !settingsStore.getStringPref("vibrate_duration").isEmpty()) {
                long vibDur = Long.parseLong(settingsStore.getStringPref("vibrate_duration"));
                vibrator.vibrate(vibDur);
            } else {
                vibrator.vibrate(30L);
            }
        }
    }

    /**
     * Sends a code through the full onKey path with zero extra arguments, so counting, the session
     * timer and ad deferral still apply.
     */
    public void handleKeyWithCoords(int primaryCode, int[] coordinates) {
        onKey(primaryCode, coordinates, 0, 0);
    }

    /**
     * Resets the idle counter and keeps the timer running, counts the key, starts session time on
     * the first key of a field and hides any candidate popup. It then dispatches the code, and
     * finally lets the ad manager defer an active ad. The -213 and -200 cases return early and
     * skip the ad step.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes, int externalCode, int flag) {
        sleepCounter = 0;
        startSessionTimer();
        if (primaryCode != -5 && primaryCode != -165)
            keyPressCount++;
        if (sessionStartPending) {
            sessionStartTime = System.currentTimeMillis();
            sessionRecording = true;
            sessionStartPending = false;
        }
        if (candidateView != null)
            candidateView.postHidePopup();
        keyHandled = false;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Typing while an ad shows in composing mode restores the normal input view and drops
            // the picked-word keyword list.
            if (composing && inputContainer.getVisibilityAd()) {
                refreshInputView();
                clearKeywordList();
                inputContainer.setTrialPeriodBubble(false);
            }
            switch (primaryCode) {
                case -213:
                    switchInput();
                    return;
                case -209:
                    // Re-enters onKey with a space, so the space is counted and typed like a
                    // normal key press.
                    handleKeyWithCoords(' ', null);
                    break;
                case -201:
                    onText(domainSuffix);
                    break;
                case -200:
                    emojiKeyboardShown = true;
                    // Raising the flag first makes onCreateInputView build the emoji panel;
                    // setInputView then installs it.
                    setInputView(onCreateInputView());
                    return;
                case -165:
                    handleDelete();
                    break;
                case -161:
                    // Shift lock only applies on the letter keyboard; composing fields then get
                    // the matching suggestion case and list.
                    if (keyboardController.isAlphabetKeyboardShown()) {
                        keyboardController.lockShift();
                        vibrateKey(-161, 3000L);
                        if (composing) {
                            updateShiftState();
                            updateSuggestions();
                        }
                    }
                    break;
                case -128:
                    refreshSettingsView();
                    break;
                case -127:
                    launchSettings();
                    break;
                case -106:
                case -105:
                // -106, -105 and the shift code go to the controller through handleKey, after
                // which the suggestion case follows the new shift state.
                case DextrBaseKeyboard.KEYCODE_SHIFT:
                    handleKey(primaryCode);
                    if (composing) {
                        updateShiftState();
                        updateSuggestions();
                    }
                    break;
                case -104:
                    launchSettings();
                    break;
                case -103:
                    refreshSettingsView();
                    break;
                case -102:
                    sendKeyToController(primaryCode, ic, composingBuffer);
                    break;
                case -101:
                    // The intent is built once and reused for later presses.
                    if (pageIntent == null) {
                        pageIntent = new Intent(this, DextrPageActivity.class);
                        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    startActivity(pageIntent);
                    break;
                case -5:
                    handleDelete();
                    break;
                case -2:
                    sendKeyToController(primaryCode, ic, composingBuffer);
                    sendKeyToController(primaryCode, ic, composingBuffer);
                    break;
                case 10:
                    performEnterAction();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveCursor(primaryCode);
                    break;
                default:
                    // Codes at or below -260 are ignored.
                    if (primaryCode <= -260 && primaryCode > Integer.MIN_VALUE) {
                        break;
                    }
                    // Any other code is typed as a character.
                    handleTypedCharacter(primaryCode, keyCodes);
                    break;
            }
            AdManager adMgr = AdManager.getInstance();
            adMgr.initAdSource(this);
            if (adMgr.hasActiveAd()) {
                adMgr.deferAd();
            }
        }
    }

    /**
     * Field names are checked in a fixed order: "uri", then "email", "id", "username", then
     * "pass", "password". The first substring match wins, so "userid" matches "id" as an
     * email-style field. Matching fields turn composing off and show a status message. URL and
     * email keyboards use mode 2 when the number row is enabled and 1 otherwise; password fields
     * use 1.
     */
    public void onFieldType(EditorInfo fi) {
        if (fi != null) {
            // The field name is matched up to its first backslash, or whole if it has none.
            String fieldPrefix = null;
            if (fi.fieldName != null) {
                int end = fi.fieldName.indexOf("\\");
                fieldPrefix = end < 0 ? fi.fieldName : fi.fieldName.substring(0, end);
            }
            String type[] = {"uri"};
            for (String id : type) {
                if (fieldPrefix != null && fieldPrefix.contains(id)) {
                    composing = false;
                    statusMessage = resources.getString(R.string.text_url);
                    showStatusText(statusMessage, false);
                    boolean keyrow = settingsStore.isNumberRowEnabled();
                    if (keyrow) {
                        keyboardController.setKeyboardMode(2);
                    } else {
                        keyboardController.setKeyboardMode(1);
                    }
                    return;
                }
            }
            type = new String[]{"email", "id", "username"};
            for (String id : type) {
                if (fieldPrefix != null && fieldPrefix.contains(id)) {
                    composing = false;
                    statusMessage = resources.getString(R.string.text_email);
                    showStatusText(statusMessage, false);
                    boolean keyrow = settingsStore.isNumberRowEnabled();
                    if (keyrow) {
                        keyboardController.setKeyboardMode(2);
                    } else {
                        keyboardController.setKeyboardMode(1);
                    }
                    return;
                }
            }
            type = new String[]{"pass", "password"};
            for (String id : type) {
                if (fieldPrefix != null && fieldPrefix.contains(id)) {
                    composing = false;
                    statusMessage = resources.getString(R.string.text_pass);
                    showStatusText(statusMessage, false);
                    keyboardController.setKeyboardMode(1);
                    return;
                }
            }
            // Checked only when no name matched, and needs the input type to equal exactly text
            // class plus web-edit-text variation.
            if (fi.inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT)) {
                composing = false;
                statusMessage = resources.getString(R.string.text_url);
                showStatusText(statusMessage, false);
                boolean keyrow = settingsStore.isNumberRowEnabled();
                if (keyrow) {
                    keyboardController.setKeyboardMode(2);
                } else {
                    keyboardController.setKeyboardMode(1);
                }
            }
        }
    }

    /**
     * Only runs for a non-null ad whose duration is not 2. Type 3 builds a statistics message;
     * types 4, 5, 7, 11 and 12 pick a random line from their arrays; 8, 9 and 10 use fixed
     * strings; other types use the current ad's message. The result is shown as the keyword
     * prompt.
     */
    public void showAdPrompt(AdRule ad) {
        if (ad != null && 2 != ad.getDuration()) {
            String message;
            AdManager adMgr = AdManager.getInstance();
            adMgr.initAdSource(this);
            Random random = new Random();
            switch (ad.getType()) {
                case 3:
                    long keystrokes = 0;
                    long characters = 0;
                    long efficiency = 0;
                    // Statistics come from the running session only; without one, both counts stay
                    // 0 and efficiency is 0.
                    if (trackingEnabled && composing && statistics.isSessionActive()) {
                        KeystrokeStatistics.Session session = statistics.getSession();
                        keystrokes = session.keystrokes;
                        characters = session.characters;
                    }

                    // Example: 150 characters from 100 keystrokes gives 50 characters saved and an
                    // efficiency of 150 percent.
                    long charactersSaved = characters - keystrokes;
                    if (keystrokes != 0) {
                        efficiency = (long) (characters / (keystrokes * 1.0) * 100.0);
                    }
                    // Threshold read from a remote configuration key; efficiency above it counts
                    // as high.
                    long efficiencyTHold = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("efficiency_stats_thresh_hold");
                    // A fair coin picks between the efficiency message and the characters-saved
                    // message.
                    if (1 == (Math.random() <= 0.5 ? 1 : 2)) {
                        //show efficiency based message
                        if (efficiency > efficiencyTHold) {
                            //High Score
                            message = String.format(resources.getString(R.string.efficiency_high_score), (int) efficiency);
                        } else if (efficiency == 100) {
                            //Low Score
                            message = String.format(resources.getString(R.string.efficiency_low_score), (int) efficiency);
                        } else {
                            //Medium Score
                            message = String.format(resources.getString(R.string.efficiency_medium_score), (int) efficiency);
                        }
                    } else {
                        //show character saved specific message
                        if (efficiency > efficiencyTHold) {
                            // High Score
                            message = String.format(resources.getString(R.string.keystrokesaved_high_score), (int) charactersSaved);
                        } else if (efficiency == 100) {
                            //Low Score
                            message = String.format(resources.getString(R.string.keystrokesaved_low_score), (int) charactersSaved);
                        } else {
                            // Medium Score
                            message = String.format(resources.getString(R.string.keystrokesaved_medium_score), (int) charactersSaved);
                        }
                    }
                    break;
                case 4:
                    String[] gameMessagesArray = getResources().getStringArray(R.array.game_prompts);
                    int index = random.nextInt(gameMessagesArray.length);
                    message = gameMessagesArray[index];
                    break;
                case 5:
                    String[] performanceUpdateArray = getResources().getStringArray(R.array.performance_update_prompts);
                    int i = random.nextInt(performanceUpdateArray.length);
                    message = performanceUpdateArray[i];
                    break;
                case 7:
                    String[] iTutorialPromptArray = getResources().getStringArray(R.array.tutorial_prompts);
                    int iTutorial = random.nextInt(iTutorialPromptArray.length);
                    message = iTutorialPromptArray[iTutorial];
                    break;
                case 8:
                    message = getResources().getString(R.string.rating_prompt);
                    break;
                case 9:
                    message = getResources().getString(R.string.review_prompt);
                    break;
                case 10:
                    message = getResources().getString(R.string.facebook_like_prompt);
                    break;
                case 11:
                    String[] messages = getResources().getStringArray(
                            R.array.facebook_post_prompts);
                    int iFacebook = random.nextInt(messages.length);
                    message = messages[iFacebook];

                    break;
                case 12:
                    String[] twitterMessages = getResources().getStringArray(
                            R.array.twitter_prompts);
                    int iTwitter = random.nextInt(twitterMessages.length);
                    message = twitterMessages[iTwitter];
                    break;

                default:
                    message = adMgr.getCurrentAd().getMessage();
            }
            showKeywordPrompt(message, true);
        }
    }

    @Override
    public void onSuggestionCoreReady(CoreEngine core) {
        if (ProfileController.initialize(getApplicationContext())) {
            suggestionCore = ProfileController.getHandler();
            suggestionCore.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_FORCE_LOWER);
            suggestionCore.setMaxSuggestions(20);
            if (textInputHandler != null) {
                textInputHandler.resetEngine();
            }
        }
    }

    /**
     * Commits text as one batch edit after finishing composing. In composing mode the core records
     * the text plus a space and a space is committed, so the next word starts fresh. The buffer is
     * rebuilt afterwards.
     */
    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
            ic.beginBatchEdit();
            String currentText = null;
            CharSequence before = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
            if (before != null) {
                currentText = before.toString();
            }
            ic.commitText(text, 1);
            if (composing) {
                if (suggestionCore != null) {
                    suggestionCore.recordText(text.toString() + " ");
                }
                commitCharacter(' ', ic);
            }
            ic.endBatchEdit();
            refreshComposingFromCursor();
        }
    }

    /**
     * Shows the message only while the current ad is non-null with a duration other than 2, then
     * tells the ad manager the ad has finished.
     */
    public void showKeywordPrompt(String message, boolean override) {
        Log.i("DextrIME", "Shown Keyword Prompt");
        AdManager adMgr = AdManager.getInstance();
        adMgr.initAdSource(this);
        AdRule ad = adMgr.getCurrentAd();
        if (ad != null && 2 != ad.getDuration()) {
            inputContainer.setKeywordPrompt(message, override);
            inputContainer.setVisibilityKeyWordPrompt(true);
            adMgr.onAdFinished(false);
        }

    }

    /**
     * Any star run still pending is cancelled. If a popup is still showing, it is dismissed and
     * the new run waits 100 ms; otherwise the run is posted at once. Returns false in all cases.
     */
    public boolean postStarAnimation(int count, int xDelta, int yDelta) {
        handler.removeCallbacks(popupRunnable);
        popupRunnable.setArgs(count, xDelta, yDelta);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            handler.postDelayed(popupRunnable, 100);
        } else {
            handler.post(popupRunnable);
        }
        return false;
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * The keyboard is reloaded only when the changed key is the keyboard-type preference and that
     * preference holds a value.
     */
    public void onPrefChanged(String key) {
        SharedPreferences prefsStore = PreferenceManager.getDefaultSharedPreferences(this);
        String keyboardType = prefsStore.getString("key_pref_keyboard_type", null);
        if (keyboardType != null && key.equalsIgnoreCase("key_pref_keyboard_type")) {
            if (suggestionCore != null) {
                suggestionCore.reloadKeyboard();
            }
        }
    }

    /**
     * The trial bubble, when shown, takes the message; otherwise the status line does, but only
     * with the bar enabled. Status text stays hidden while composing unless override is set. In
     * this app's own fields, when not composing and the editor actionId is not 22, the status,
     * emoji and candidate areas are all hidden.
     */
    public void showStatusText(String message, boolean override) {
        if (inputContainer.isTrialPeriodBubbleShown()) {
            inputContainer.setTrialPeriodEnd(message);
        } else if (suggestionBarEnabled) {
            inputContainer.setStatusText(message);
        }
        if (suggestionBarEnabled) {
            if (composing && !override) {
                inputContainer.setStatusTextVisible(false);
            } else {
                inputContainer.setStatusTextVisible(true);
            }
            if (currentPackageName != null && currentPackageName.equals(getPackageName())) {
                if (!composing && getCurrentInputEditorInfo().actionId != 22) {
                    inputContainer.setStatusTextVisible(false);
                    inputContainer.setEmojiVisibility(false);
                    inputContainer.setCandidateContainerVisible(false);
                }
            }
        }
    }

    @Override
    public void swipeRight() {

    }

    /**
     * Sends -105 when the keyboard shows shift and -106 otherwise, both through onKey, so
     * handleKey and the suggestion-case update run as for a key press.
     */
    @Override
    public void swipeDown() {
        if (keyboardView != null && keyboardController.isAlphabetKeyboardShown()) {
            if (keyboardView.isShifted()) {
                handleKeyWithCoords(-105, null);
            } else {
                handleKeyWithCoords(-106, null);
            }
        }
    }

    /**
     * A missing dictionary opens the add-on tab instead. The first path replaces the typed word
     * with the picked word plus a space; it is taken when nothing precedes the cursor, there is no
     * core, or the entry id is 0. The second path asks the core for a record and replaces text
     * around the cursor with the record's value.
     */
    public void pickSuggestion(int index) {
        if (!dictionaryAvailable) {
            openAddOnTab();
        } else if (suggestions != null) {
            if (suggestions == null || index < suggestions.size() && suggestions.size() > 0) {
                String word = suggestions.get(index).getName();
                int id = suggestions.get(index).getId();
                InputConnection ic = getCurrentInputConnection();
                if (!composing) {
                    if (ic != null) {
                    }
                } else if (ic.getTextBeforeCursor(1, 0).length() == 0 || suggestionCore == null || id == 0) {
                    if (ic != null) {
                        if (trackingEnabled && composing) {
                            if (!statistics.isSessionActive()) {
                                statistics.startSession();
                            }
                            statistics.addKeystrokes(1);
                            // Characters credited equal the picked word's length minus the typed
                            // length plus the space. Example: buffer "hel" picking "hello" adds 5
                            // - 3 + 1 = 3; picking the plus entry adds 1.
                            statistics.addCharacters((index == 0 && showPlusSuggestion ? composingBuffer.length() : word.length()) - composingBuffer.length() + 1);
                            statistics.recordSuggestionTap();
                        }
                        // Entry 0 with the plus entry shown is "+word", so the typed word itself
                        // is committed instead of the string with the plus sign.
                        if (index == 0 && showPlusSuggestion) {
                            word = composingBuffer.toString();
                        }
                        extractedText = ic.getExtractedText(new android.view.inputmethod.ExtractedTextRequest(), 0);
                        if (extractedText != null && composingBuffer.length() > 0) {
                            if (suggestionCore != null) {
                                if (specialApp && extractedText.selectionEnd == 0) {
                                    String currentText = null;
                                    CharSequence before = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                                    if (before != null && before.length() > 0) {
                                        currentText = before.toString();
                                    }
                                    // The cursor is taken as the end of the text before it,
                                    // as when the field is read again.
                                    if (currentText != null) {
                                        suggestionCore.replaceRange(currentText.length() - composingBuffer.length(), currentText.length() - 1, word + " ");
                                    }
                                } else {
                                    // A remembered text length above the buffer length means a
                                    // selection was seen, so the range starts at the selection
                                    // start. Otherwise it ends at the cursor. Example:
                                    // selectionEnd 12 and buffer 4 replace 8 through 11.
                                    if (previousLength > composingBuffer.length()) {
                                        int start = extractedText.selectionStart;
                                        int end = start + composingBuffer.length() - 1;
                                        suggestionCore.replaceRange(start, end, word + " ");
                                    } else {
                                        int start = extractedText.selectionEnd - composingBuffer.length();
                                        suggestionCore.replaceRange(start, extractedText.selectionEnd - 1, word + " ");
                                    }
                                }
                            }
                        } else if (extractedText == null && composingBuffer.length() > 0) {
                            String currentText = null;
                            CharSequence before = getCurrentInputConnection().
                                    getTextBeforeCursor(1073741823, 0);
                            if (before != null) {
                                currentText = before.toString();
                            }
                            if (currentText != null) {
                                if (suggestionCore != null) {
                                    suggestionCore.replaceRange(currentText.length() - composingBuffer.length(), currentText.length() - 1, word + " ");
                                }
                            }
                        } else {
                            if (suggestionCore != null) {
                                suggestionCore.recordText(word + " ");
                            }
                        }
                        // Where no composing region was set (old SDK or special apps), the typed
                        // word is deleted first; elsewhere commitText replaces the composing
                        // region that holds it.
                        if (legacySdk && composingBuffer.length() > 0 || specialApp && composingBuffer.length() > 0) {
                            ic.deleteSurroundingText(composingBuffer.length(), 0);
                        }
                        ic.commitText(word + " ", 1);
                        playKeySound(1);
                    }
                    refreshComposingFromCursor();
                    clearKeywordList();
                    keywordList.add(word);
                } else {
                    // The record gives how many characters to remove before the cursor (getId) and
                    // after it (getCount). One more after-cursor character is removed when the
                    // character just past that count is a space or there is none. Example: count 3
                    // with "abc d" after the cursor removes 4.
                    Record rec = suggestionCore.findRecord(word, id, true);
                    if (rec != null) {
                        int len = rec.getCount();
                        String after = ic.getTextAfterCursor(len + 1, 0).toString();
                        int nextChar = -1;
                        if (len < after.length())
                            nextChar = after.charAt(len);
                        if (nextChar < 0 || nextChar == ' ')
                            len++;
                        ic.beginBatchEdit();
                        ic.finishComposingText();
                        ic.deleteSurroundingText(rec.getId(), len);
                        ic.finishComposingText();
                        ic.commitText(rec.getValue(), 1);
                        ic.endBatchEdit();
                    } else {
                        suggestionCore.recordText(word + " ");
                        ic.commitText(word + " ", 1);
                    }
                    suggestionCore.getCurrentWord();
                    if (trackingEnabled) {
                        if (!statistics.isSessionActive()) {
                            statistics.startSession();
                        }
                        statistics.addKeystrokes(1);
                        statistics.addCharacters(word.length() - composingBuffer.length() + 1);
                        statistics.recordSuggestionTap();
                    }
                    refreshComposingFromCursor();
                    clearKeywordList();
                    keywordList.add(word);
                }
            }
        }
    }

    @Override
    public void swipeUp() {
        // An upward swipe commits the buffered word and hides the keyboard.
        hideKeyboard();
    }

    public void onSoundKey(int primaryCode) {
        vibrateKey(0, 30L);

    }

    /**
     * Plays only when key sound is on. When keyType is not 1 and sound_duration is set,
     * Integer.parseInt runs on it and throws on a non-numeric value.
     */
    public void playKeySound(int keyType) {
        if (soundOnKey) {
            if (keyType != 1 && settingsStore.getStringPref("sound_duration")
                    != null && !settingsStore.getStringPref("sound_duration").isEmpty()) {
                int soundDur = Integer.parseInt(settingsStore.getStringPref("sound_duration"));
                soundFeedback.playSound(keyType);
            } else {
                soundFeedback.playSound(keyType);
            }
        }
    }

    public boolean isLicensed() {
        return dictionaryAvailable;
    }

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return super.getCurrentInputEditorInfo();
    }

    public boolean isTrialVisible() {
        return inputContainer.isTrialPeriodBubbleShown();
    }

    /**
     * Returns the height of the whole container, the keyboard included, not just the candidate
     * strip.
     */
    public int candidateHeight() {
        return inputContainer.getHeight();
    }

    /** The display height, which the candidate popup may not exceed. */
    public int getScreenHeightCorrect() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Passes the current fullscreen state to the keyboard view each time the framework asks, so
     * the view follows changes without a separate callback.
     */
    @Override
    public boolean isFullscreenMode() {
        boolean fullScreen = super.isFullscreenMode();
        if (keyboardView != null) {
            keyboardView.setFullScreenMode(fullScreen);
        }
        return fullScreen;
    }

    public void onResumeInput() {
    }

    /**
     * The ad's own keyword takes priority; the words picked from the strip are used only when the
     * ad has none.
     */
    public void showKeywordList() {
        AdManager adMgr = AdManager.getInstance();
        adMgr.initAdSource(this);
        AdRule ad = adMgr.getCurrentAd();
        if (ad != null && 2 != ad.getDuration()) {
            String adKeyword = ad.getKeyword();
            if (adKeyword != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(adKeyword);
                inputContainer.loadAds(true, list);
            } else {
                inputContainer.loadAds(true, keywordList);
            }
        }
    }

    public DextrPreferenceManager getSettingsStore() {
        return settingsStore;
    }

    /**
     * Opens the add-on screen at tab 1 as a new task, then hides the keyboard window.
     */
    public void openAddOnTab() {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_id", 1);
        Intent openMainActivityIntent = new Intent(this, AddOnTabActivity.class);
        openMainActivityIntent.putExtras(bundle);
        openMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(openMainActivityIntent);
        hideWindow();
    }

    public ArrayList<String> getKeywordList() {
        return keywordList;
    }

    public void clearKeywordList() {
        Log.i("DextrIME", "Cleared KeywordList ");
        keywordList.clear();
    }

    /**
     * Billing events from the bus: type 2 re-runs restoreInputState; types 1 and 3 hide the
     * keyboard; type 4 turns the layout mode off before hiding. Other types are ignored.
     */
    @Subscribe
    public void onBillingEvent(BillingType billingType) {
        Log.d("DextrIME", "onBillingEvent : " + billingType);
        switch (billingType.getBillingType()) {
            case 1:
                hideKeyboard();
                break;
            case 2:
                restoreInputState();
                break;
            case 3:
                hideKeyboard();
                break;
            case 4:
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.OFF);
                hideKeyboard();
                break;
        }
    }

    /**
     * Outside fullscreen, the content inset is moved up to the visible top, so the app's layout
     * treats the whole visible keyboard area, candidates included, as covered.
     */
    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * Only the stored orientation changes here; updateLayout reads it the next time it runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Save the new layout orientation
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
        }
    }

    /**
     * Registers on the bus first so billing and voice events can arrive. If the first-run marker
     * preference is missing, the settings screen opens and stopSelf is called, but the rest of
     * setup still runs. Greeting preferences get today's date when absent. Dictionary, debug flag,
     * sound, statistics, screen size, office app list and billing are then set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        BusProvider.getBus().register(this);

        SharedPreferences prefsStore = PreferenceManager.getDefaultSharedPreferences(this);

        if (!prefsStore.contains("clear_init_service")) {
            Intent intent = new Intent(this, DexterIMESettings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            stopSelf();
        }
        SharedPreferences.Editor prefsEdit = prefsStore.edit();
        String morningGreeting = prefsStore.getString("morning_greeting", null);
        String afternoonGreeting = prefsStore.getString("afternoon_greeting", null);
        String eveningGreeting = prefsStore.getString("evening_greeting", null);
        Calendar calendar = Calendar.getInstance();
        String date = calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR);
        if (morningGreeting == null) {
            prefsEdit.putString("morning_greeting", date);
            prefsEdit.apply();
        }
        if (afternoonGreeting == null) {
            prefsEdit.putString("afternoon_greeting", date);
            prefsEdit.apply();
        }
        if (eveningGreeting == null) {
            prefsEdit.putString("evening_greeting", date);
            prefsEdit.apply();
        }

        resources = getResources();
        Configuration currentConfig = resources.getConfiguration();
        settingsStore = new DextrPreferenceManager(getApplicationContext(), this);
        settingsStore.registerListener();
        settingsStore.reloadAddOns();
        dictionaryAvailable = ProfileController.hasProfileData(this);
        // The static core can survive from an earlier instance; initialization starts only when it
        // is missing and dictionary data exists.
        if (suggestionCore == null && dictionaryAvailable)
            initCoreEngine();
        readDebugFlag();
        settingsHelper = new DictionaryManager(this);
        settingsHelper.refresh();
        settingsHelper.setLocale(currentConfig.locale);
        groupBreakString = resources
                .getString(R.string.group_break_composing);
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (soundPool == null) {
            // At most 5 streams can play at once on the music stream.
            soundPool = new android.media.SoundPool(5,
                    AudioManager.STREAM_MUSIC, 0);
        }
        customWords = new ArrayList<String>();
        soundFeedback = new SoundFeedback(this);
        statistics.setContext(this);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenSize = resources.getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels :
                displayMetrics.heightPixels;
        try {
            // A missing or malformed asset is logged and leaves officeAppList null.
            officeAppList = new com.google.gson.Gson().fromJson(DextrPreferenceManager.readAsset("office_app.json", this), OfficeAppList.class);
        } catch (Exception e) {
            Log.e("DextrIME", "Exception occurred file parsing office app json file", e);
        }
        inAppBilling = InAppBilling.getInstance(this);
    }

    /**
     * The emoji branch reopens the recent-emoji store each time, loads its entries into the static
     * list and builds a pager one third of the display high. The pager starts on its second page,
     * at index 1. The letter branch reloads preferences and returns the base view, which is null
     * by default; onStartInputView later installs the real view through setInputView.
     */
    @Override
    public View onCreateInputView() {
        View view;
        if (emojiKeyboardShown) {
            if (emojiManager != null) {
                try {
                    emojiManager.close();
                } catch (Exception e) {
                }
            }
            emojiManager = new RecentEmojiStore(this);
            emojiManager.open();
            emojiList = (ArrayList<RecentEmoji>) emojiManager.getEntries();
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            emojiPanelHeight = (int) (display.getHeight() / 3.0);
            LinearLayout emojiKeyboard = (LinearLayout) getLayoutInflater().inflate(R.layout.emoji_keyboard_layout, null);
            view = emojiKeyboard;
            emojiPager = (ViewPager) emojiKeyboard.findViewById(R.id.emojiKeyboard);
            emojiPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiPanelHeight));
            emojiTabs = (PagerSlidingTabStrip) emojiKeyboard.findViewById(com.rensatia.android.dextr.R.id.tabs);
            emojiTabs.setIndicatorColor(ContextCompat.getColor(this, R.color.pager_color));
            emojiTabs.setIndicatorHeight(3);
            emojiPagerAdapter = new EmojiPagerAdapter(this, emojiPager);
            emojiPager.setAdapter(emojiPagerAdapter);
            emojiTabs.setViewPager(emojiPager);
            emojiPager.setCurrentItem(1);
            final ImageButton delete = (ImageButton) emojiKeyboard.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emoji panel's delete button uses the same delete path as the keyboard,
                    // so composing state and the core stay in step.
                    handleDelete();
                }
            });
            final ImageButton switchKeyboard = (ImageButton) emojiKeyboard.findViewById(R.id.switchkbd);
            switchKeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the emoji panel by clearing the flag and hiding the keyboard.
                    switchKeyboard();
                }
            });
            switchKeyboard.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
            emojiTabs.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
            delete.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
            dividerTop = emojiKeyboard.findViewById(R.id.view1);
            dividerTop.setVisibility(View.GONE);
            dividerBottom = emojiKeyboard.findViewById(R.id.view2);
            dividerBottom.setVisibility(View.GONE);
        } else {
            loadPreferences();
            view = super.onCreateInputView();
        }
        return view;
    }

    /**
     * Unregisters from the bus and preferences and releases sounds before the base teardown, then
     * releases the core and shuts ProfileController down. Nulling the static core makes the next
     * onCreate initialize it again.
     */
    @Override
    public void onDestroy() {
        Log.e("DextrIME", " onDestroy");
        BusProvider.getBus().unregister(this);
        if (settingsStore != null) {
            settingsStore.unregisterListener();
        }
        settingsStore = null;
        if (soundFeedback != null) {
            soundFeedback.release();
        }
        super.onDestroy();
        if (suggestionCore != null) {
            suggestionCore.release();
            suggestionCore = null;
            ProfileController.shutdown();
            ProfileController.clearSuggestion(this);
            ProfileController.reset();
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return super.onEvaluateFullscreenMode();
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        super.onFinishCandidatesView(finishingInput);
    }

    /**
     * The emoji store is closed only after an input view actually started for the field, which
     * pendingCleanup records.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        emojiKeyboardShown = false;
        if (pendingCleanup) {
            pendingCleanup = false;
            if (emojiManager != null) {
                try {
                    emojiManager.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears the buffer, the suggestions and the views, ends the statistics session, and reports
     * how long the session lasted before stopping the ad looper.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Clear the composing state and release the views of the finished field.
        clearComposingState();
        emojiKeyboardShown = false;
        if (candidateView != null) {
            candidateView.reset();
        }
        if (keyboardView != null) {
            keyboardView.releaseResources();
        }
        if (trackingEnabled && composing && statistics.isSessionActive()) {
            statistics.endSession();
        }
        if (sessionRecording) {
            // The start time becomes elapsed milliseconds here; both events carry the formatted
            // duration or the app label, with the value in whole seconds.
            sessionStartTime = System.currentTimeMillis() - sessionStartTime;
            String sessionDuration = formatSessionDuration(sessionStartTime);
            Log.d("DextrIME", " *********** Session duration: " + sessionDuration);
            if (sessionDuration != null) {
                TrackerManager.sendEvent("Dextr keyboard session",
                        "dextr_session_screen_time", sessionDuration,
                        TimeUnit.MILLISECONDS.toSeconds(sessionStartTime), getApplicationContext());
                TrackerManager.sendEvent("Dextr keyboard session",
                        "dextr_session_app_time", getAppLabel(currentPackageName),
                        TimeUnit.MILLISECONDS.toSeconds(sessionStartTime), getApplicationContext());
            }
            sessionRecording = false;
            sessionStartTime = 0;
        }
        AdManager adMgr = AdManager.getInstance();
        adMgr.stopAdLooper();
    }

    /**
     * Views are rebuilt before the base call, so a configuration change gets fresh layouts and
     * keyboards.
     */
    @Override
    public void onInitializeInterface() {
        initInputViews(true);
        super.onInitializeInterface();
    }

    /**
     * Handles hardware keys. Enter sends the event's Unicode character, and DEL goes through onKey
     * with -5 so it shares the soft delete path. Back first tries to close an open mini keyboard
     * on its first press. Any key left unhandled goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                sendKeyChar((char) event.getUnicodeChar());
                handled = true;
                break;
            case KeyEvent.KEYCODE_DEL:
                handleKeyWithCoords(-5, null);
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView
                            .closeMiniKeyboard()) {
                        handled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_SPACE:
                // Alt+Space types the word ANDROID through key events.
                if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyEvent(KeyEvent.KEYCODE_A);
                        sendKeyEvent(KeyEvent.KEYCODE_N);
                        sendKeyEvent(KeyEvent.KEYCODE_D);
                        sendKeyEvent(KeyEvent.KEYCODE_R);
                        sendKeyEvent(KeyEvent.KEYCODE_O);
                        sendKeyEvent(KeyEvent.KEYCODE_I);
                        sendKeyEvent(KeyEvent.KEYCODE_D);
                        handled = true;
                    }
                }
                break;
        }
        if (!handled) {
            handled = super
                    .onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        super.onStartCandidatesView(info, restarting);
    }

    /**
     * The connection is captured for commitEmoji, session timing waits for the first key, and
     * preferences are reloaded for the new field.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        staticInputConnection = getCurrentInputConnection();
        sessionStartPending = true;
        loadPreferences();
    }

    /**
     * For the letter keyboard: views are recreated, the target package is checked against the
     * office list, the view is refreshed, and the field is classified. Default keyboard code -105
     * is replaced by -2 for number, date-time and phone fields and sent to the controller. The
     * suggestion bar, greeting and input view are then set up, and a new TextInputHandler is made
     * for this field before restoreInputState syncs the buffer.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        AdManager adMgr = AdManager.getInstance();
        adMgr.initAdSource(this);
        adMgr.updateAdLooper();
        if (emojiKeyboardShown) {
            super.onStartInputView(attribute, restarting);
        } else {
            initInputViews(true);
            packageNameLower = attribute != null ? attribute.packageName : null;
            if (packageNameLower != null) {
                packageNameLower = packageNameLower.toLowerCase(Locale.getDefault());
                specialApp = officeAppList != null && officeAppList.isExcluded(packageNameLower);
            }
            super.onStartInputView(attribute, restarting);
            currentPackageName = attribute.packageName;
            refreshInputView();
            keyboardController.setKeyboardMode(1);
            int code = -105;
            statusMessage = resources.getString(R.string.text_general);
            composing = false;
            showStatusText(statusMessage, false);
            suppressSuggestions = false;
            pendingCleanup = true;
            // Only text-class fields can turn composing on. Password variations, address-like
            // variations and matching field names turn it off again, and the flags below can as
            // well.
            switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_TEXT:
                    composing = true;
                    int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                    if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                            || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                        composing = false;
                        statusMessage = resources.getString(R.string.text_pass);
                        showStatusText(statusMessage, false);
                        keyboardController.setKeyboardMode(1);
                    } else {
                        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                || variation == InputType.TYPE_TEXT_VARIATION_URI
                                || variation == InputType.TYPE_TEXT_VARIATION_FILTER
                                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                                || variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
                            composing = false;
                            statusMessage = resources.getString(R.string.text_email);
                            showStatusText(statusMessage, false);
                            if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                                statusMessage = resources.getString(R.string.text_url);
                                composing = false;
                                showStatusText(statusMessage, false);
                            }
                            composing = false;
                            boolean keyrow = settingsStore.isNumberRowEnabled();
                            if (keyrow) {
                                keyboardController.setKeyboardMode(2);
                            } else {
                                keyboardController.setKeyboardMode(1);
                            }
                            if (variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                                statusMessage = resources.getString(R.string.text_list_contact);
                                composing = false;
                                showStatusText(statusMessage, false);
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                                String keyboardType = sharedPreferences.getString("key_pref_keyboard_type", null);
                                if (keyboardType != null && keyboardType.equalsIgnoreCase(getString(R.string.keyboard_type_2))) {
                                    keyboardController.setKeyboardMode(3);
                                }
                            }
                            if (variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME || variation == InputType.TYPE_TEXT_VARIATION_PHONETIC) {
                                statusMessage = resources.getString(R.string.text_list_contact);
                                composing = false;
                                showStatusText(statusMessage, false);
                            }
                        } else {
                            onFieldType(attribute);
                        }
                    }
                    // A field asking for no suggestions turns composing off and marks suggestions
                    // suppressed.
                    if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                        composing = false;
                        suppressSuggestions = true;
                    }
                    // Example: a single-line field without the auto-correct flag is suppressed,
                    // which forces error correction off once loadPreferences calls
                    // applyCandidateSettings.
                    if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0
                            && (attribute.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                        suppressSuggestions = true;
                    }
                    if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                        composing = false;
                    }
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_DATETIME:
                    code = -2;
                    break;
                case InputType.TYPE_CLASS_PHONE:
                    code = -2;
                    break;
            }
            // Runs after classification, so applyCandidateSettings sees the suppressSuggestions
            // value just set.
            loadPreferences();
            sendKeyToController(code, getCurrentInputConnection(), composingBuffer);
            if (composing) {
                updateSuggestionBar();
                resetInputView();
                if (restarting) {
                    adMgr.requestKeywordAd();
                }
            }
            showGreeting();
            if (keyboardView != null) {
                if (candidateMode) {
                    setInputView(inputContainer);
                    candidateView.reset();
                } else {
                    setInputView(keyboardView);
                }
                InputConnection ic = getCurrentInputConnection();
                textInputHandler = new TextInputHandler(getApplicationContext(), ic, attribute);
                if (keyboardController.isAlphabetKeyboardShown()) {
                    keyboardController.unlockShift();
                }
                // Runs last, once the view and text handler exist, because it needs keyboardView
                // and a live connection.
                restoreInputState();
                onResumeInput();
            }
        }
    }

    /**
     * Composing only. It acts when the cursor moved away from the stored position or a selection
     * is involved. While a selection exists it only remembers the text length. Once the selection
     * collapses and the text shrank, the replacement is replayed to the core.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        InputConnection ic = getCurrentInputConnection();
        if (composing) {
            if (keyboardView != null && ic != null) {
                extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                if (extractedText != null) {
                    if (cursorPosition != extractedText.selectionEnd
                            || extractedText.selectionStart != extractedText.selectionEnd
                            || oldSelStart != oldSelEnd) {
                        if (extractedText.selectionStart != extractedText.selectionEnd) {
                            previousLength = extractedText.text.length();
                        } else {
                            if (oldSelStart != oldSelEnd) {
                                if (suggestionCore != null) {
                                    if (previousLength > extractedText.text.length()) {
                                        // Text was removed while a selection was active
                                        if (extractedText.selectionEnd > oldSelStart) {
                                            String substring = extractedText.text.toString().
                                                    substring(oldSelStart, extractedText.selectionEnd);
                                            suggestionCore.recordDeletion(true, substring.length());
                                            suggestionCore.setCursor(oldSelEnd);
                                            suggestionCore.recordDeletion(true, oldSelEnd - oldSelStart);
                                            suggestionCore.recordText(substring);
                                        } else {
                                            suggestionCore.setCursor(oldSelEnd);
                                            suggestionCore.recordDeletion(true, oldSelEnd - oldSelStart);
                                        }
                                    }
                                }
                                previousLength = 0;
                            }
                            if (suggestionCore != null) {
                                if (cursorPosition != extractedText.selectionEnd && extractedText.selectionStart
                                        == extractedText.selectionEnd && oldSelStart == oldSelEnd &&
                                        oldSelEnd < extractedText.selectionEnd && oldSelEnd >= 0) {
                                }
                                // After any replay the core cursor follows the editor, and the
                                // buffer is rebuilt for the new position.
                                suggestionCore.setCursor(extractedText.selectionEnd);
                            }
                            refreshComposingFromCursor();
                        }
                    }
                }
            }
        }
    }

    /**
     * The recognized text is committed through onText after 1000 ms, posted on the keyboard view,
     * so keyboardView must exist when the event arrives.
     */
    @Subscribe
    public void onVoiceResult(VoiceResultEvent voiceResult) {
        keyboardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onText(voiceResult.getText());
            }
        }, 1000);
    }

    /**
     * Left-handed means the stored hand preference equals the first entry of the hand values
     * array, ignoring case.
     */
    public boolean isLeftHanded() {
        boolean result = false;
        String[] keyboardHandValues = getResources().getStringArray(
                R.array.pref_lay_keyboard_hand_entries_value);
        if (keyboardHandValues != null) {
            if (keyboardHandValues.length > 0) {
                if (keyboardHand != null && keyboardHand
                        .equalsIgnoreCase(keyboardHandValues[0])) {
                    result = true;
                }
            }
        }
        return result;
    }

    public int getComposingLength() {
        return composingBuffer.length();
    }

    /**
     * The thread counts 1.1 s sleeps until sleepCounter reaches 2. onKey resets sleepCounter to 0,
     * so the thread lives until about 2.2 s pass without a key. threadRunning is set before the
     * thread starts and cleared by the thread when it ends.
     */
    public void startSessionTimer() {
        if (!threadRunning) {
            threadRunning = true;
            Thread adSessionTimeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        threadRunning = true;
                        while (sleepCounter < 2) {
                            sleepCounter++;
                            sleep(1100);
                        }
                        threadRunning = false;
                    } catch (Exception ex) {

                    }

                }
            };
            adSessionTimeThread.start();
        }
    }

    /**
     * Clearing the flag first means the next onStartInputView takes the letter-keyboard branch.
     */
    public void switchKeyboard() {
        emojiKeyboardShown = false;
        hideKeyboard();
    }

    /**
     * Plays key sounds from its own pool with four preloaded clips, one per type. The volume ratio
     * is taken from the music stream once, at load time. Example: volume 5 of 15 plays at about
     * 0.33.
     */
    private class SoundFeedback {

        private Context context = null;
        private SoundPool soundPool;
        private HashMap<Integer, Integer> soundIds;
        private final float rate = 1;
        private final int standardType = 0;
        private final int magicType = 1;
        private final int deleteType = 2;
        private final int spaceType = 3;
        private float volumeRatio;
        private float volume, maxVolume;

        SoundFeedback(Context context) {
            this.context = context;
            loadSounds();
        }

        @SuppressLint("UseSparseArrays")
        void loadSounds() {

            // Two streams at most; the third argument is the pool's source-quality value.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
            soundIds = new HashMap<Integer, Integer>();
            soundIds.put(magicType, soundPool.load(context, R.raw.magic, 1));
            soundIds.put(standardType, soundPool.load(context, R.raw.standard_key, 1));
            soundIds.put(deleteType, soundPool.load(context, R.raw.delete_key, 1));
            soundIds.put(spaceType, soundPool.load(context, R.raw.space_key, 1));
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeRatio = volume / maxVolume;
        }

        /**
         * Type 1 plays the magic clip, 2 the delete clip and 3 the space clip; 0 and any unknown
         * type play the standard clip. Returns false in every case.
         */
        boolean playSound(int type) {
            switch (type) {
                case standardType:
                    soundPool.play(soundIds.get(standardType), volumeRatio, volumeRatio, 1, 0, rate);
                    break;
                case magicType:
                    soundPool.play(soundIds.get(magicType), volumeRatio, volumeRatio, 1, 0, rate);
                    break;
                case deleteType:
                    soundPool.play(soundIds.get(deleteType), volumeRatio, volumeRatio, 1, 0, rate);
                    break;
                case spaceType:
                    soundPool.play(soundIds.get(spaceType), volumeRatio, volumeRatio, 1, 0, rate);
                    break;
                default:
                    soundPool.play(soundIds.get(standardType), volumeRatio, volumeRatio, 1, 0, rate);
            }
            return false;
        }

        void release() {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
    }

    /**
     * Seven emoji pages, each built up front from EmojiGridFactory and kept for the adapter's
     * lifetime. Page 0 is built with the static emojiList that commitEmoji and removeEmoji change.
     * getCount follows the icon array, so the icons and pageViews must stay the same length.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private final int[] icons = {R.drawable.ic_emoji_recents_activated_holo_dark,
                R.drawable.ic_emoji_people_activated_holo_dark,
                R.drawable.ic_emoji_objects_activated_holo_dark,
                R.drawable.ic_emoji_nature_activated_holo_dark,
                R.drawable.ic_emoji_places_activated_holo_dark,
                R.drawable.ic_emoji_symbols_activated_holo_dark,
                R.drawable.ic_emoji_emoticons_activated_holo_dark};

        private ArrayList<View> pageViews;

        private ViewPager pager;

        EmojiPagerAdapter(Context context, ViewPager pager) {
            this.pager = pager;
            pageViews = new ArrayList<View>();
            pageViews.add(new EmojiGridFactory(context, 0, emojiList).createView());
            pageViews.add(new EmojiGridFactory(context, 1).createView());
            pageViews.add(new EmojiGridFactory(context, 2).createView());
            pageViews.add(new EmojiGridFactory(context, 3).createView());
            pageViews.add(new EmojiGridFactory(context, 4).createView());
            pageViews.add(new EmojiGridFactory(context, 5).createView());
            pageViews.add(new EmojiGridFactory(context, 6).createView());
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the prebuilt page from the pager without discarding it, so instantiateItem
            // can add the same view again later.
            pager.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public View addPageView(ViewGroup parent, int position) {
            // Pages are added at full width and emojiPanelHeight tall, matching the pager's own
            // height.
            pager.addView(pageViews.get(position), ViewGroup.LayoutParams.MATCH_PARENT, emojiPanelHeight);
            return pageViews.get(position);
        }

        @Override
        public int getPageIconResId(int position) {
            return icons[position];
        }
    }

    /**
     * Carries the arguments for the next showStarAnimation call; postStarAnimation sets them
     * before posting, so the values at run time are the latest ones.
     */
    private class PopupRunnable implements Runnable {

        private int count = 0;
        private int fromX = 0;
        private int fromY = 0;

        public void setArgs(int count, int xpos, int ypos) {
            this.count = count;
            this.fromX = xpos;
            this.fromY = ypos;
        }

        @Override
        public void run() {
            showStarAnimation(count, fromX, fromY);
        }

    }

}
