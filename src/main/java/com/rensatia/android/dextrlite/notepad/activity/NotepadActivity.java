/*
 * Notepad screen: an editor whose text can be copied, pasted, cleared, shared as plain text, or
 * saved under a name as a favourite in "favouritestable" and later reloaded from a list. onCreate
 * opens the database through a static helper that the favourites adapter and delete dialog also
 * use, and wires a text watcher that enables or disables menu items once onCreateOptionsMenu has
 * stored them. Each onResume sends the user to the home setup screen when the input method is not
 * enabled, otherwise starts a repeating timer, and on first launch briefly shows and hides the
 * keyboard. onPause and onDestroy stop the timer, and onDestroy also closes the databases.
 */
package com.rensatia.android.dextrlite.notepad.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.rensatia.android.dextrlite.notepad.dialog.FavouriteListDialog;
import com.rensatia.android.dextrlite.notepad.dialog.SaveFavouriteDialog;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;

import java.util.Timer;
import java.util.TimerTask;

public class NotepadActivity extends AppCompatActivity {

    /**
     * Static so FavouriteListAdapter and DeleteFavouriteDialog can reach the database without a
     * reference to this activity; each onCreate replaces it with a new helper.
     */
    public static ScoreDatabaseHelper dbHelper;
    private EditText editText;
    private Handler handler;
    private ClipboardManager clipboard;
    private MenuItem clearItem;
    private MenuItem copyItem;
    private MenuItem shareItem;
    private MenuItem pasteItem;
    private MenuItem favouriteItem;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private LinearLayout mainLayout;
    private Timer timer;
    private Intent homeIntent;
    private Dialog dialog;

    /**
     * Runs on every resume but acts only while the "2nd_time" preference is false: after 100 ms it
     * shows the keyboard on the editor and sets the flag, then after another 100 ms hides it
     * again. The flag is written inside the first callback, so if that callback never runs the
     * hint is tried again on the next resume. Relies on handler, which onCreate creates before any
     * onResume.
     */
    private void showIntroHint() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDone = prefs.getBoolean("2nd_time", false);
        if (!isDone) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardController.getInstance(NotepadActivity.this)
                            .showKeyboard(editText);
                    prefs.edit().putBoolean("2nd_time", true).apply();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardController.getInstance(NotepadActivity.this)
                                    .hideKeyboard(editText);
                        }
                    }, 100);
                }
            }, 100);
        }
    }

    /**
     * Cancelling ends the timer's thread and purge drops its cancelled tasks; does nothing when no
     * timer has been started yet.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Opens the naming dialog for the given text with the writable database; the dialog can be
     * closed only by its own buttons, not by back or a touch outside it.
     */
    private void showSaveDialog(String text) {
        Dialog dialog = new SaveFavouriteDialog(this, text, writableDb);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Stops any earlier timer first so only one timer runs at a time; the task first runs 100 ms
     * after scheduling, repeats every 500 ms, and switches to the UI thread before reading the
     * layout's window focus.
     */
    private void startTimer() {
        stopTimer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                NotepadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainLayout.hasWindowFocus()) {
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 100L, 500L);
    }

    /**
     * Checks the favourites table before opening the list: with at least one row it shows
     * FavouriteListDialog, whose chosen text replaces the editor contents; with none it only shows
     * a toast. The cursor is used just for the row count and is closed in the finally block.
     */
    private void openFavourites() {
        Cursor c = readableDb.query("favouritestable", null, null, null, null,
                null, null);
        c.moveToFirst();
        try {
            if (c.getCount() > 0) {
                Dialog dialog = new FavouriteListDialog(this, readableDb);
                ((FavouriteListDialog) dialog).setListener(
                        new FavouriteListDialog.OnFavouriteChosenListener() {
                            @Override
                            public void onFavouriteChosen(String text) {
                                editText.setText(text);
                            }
                        });
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                Toast.makeText(this, getString(R.string.no_favourite_available),
                        Toast.LENGTH_SHORT).show();
            }
        } finally {
            c.close();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(this, DexterIMESettings.class);
        startActivity(intent);
    }

    /**
     * Shares the trimmed editor text through an ACTION_SEND plain-text intent after logging an
     * analytics event; text that is empty after trimming, such as only spaces, shows a toast and
     * sends nothing.
     */
    private void shareText() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_text_message),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            TrackerManager.sendEvent("Dextr Share",
                    "Notepad Text Shared",
                    "Shared with Notepad", 0L, this);
            startActivity(intent);
        }
    }

    /**
     * Builds the intent for the home setup screen once and reuses it on later resumes.
     */
    private void openHome() {
        if (homeIntent == null) {
            homeIntent = new Intent(this, HomeScreenStepActivity.class);
        }
        startActivity(homeIntent);
    }

    /**
     * Public so FavouriteListAdapter can put a chosen favourite's text into the editor when its
     * name is tapped.
     */
    public void setText(String value) {
        editText.setText(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String action = data.getAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        dbHelper = new ScoreDatabaseHelper(this);
        writableDb = dbHelper.getWritableDatabase();
        readableDb = dbHelper.getReadableDatabase();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        editText = (EditText) findViewById(R.id.et_notepad);
        editText.setImeActionLabel("Notepad", 22);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Menu items exist only after onCreateOptionsMenu, so text changes before that are
                // ignored. Non-empty text enables every action; empty text leaves only paste
                // enabled, since pasting needs no existing text.
                if (clearItem != null) {
                    if (s.length() > 0) {
                        clearItem.setEnabled(true);
                        pasteItem.setEnabled(true);
                        copyItem.setEnabled(true);
                        favouriteItem.setEnabled(true);
                        shareItem.setEnabled(true);
                    } else {
                        clearItem.setEnabled(false);
                        pasteItem.setEnabled(true);
                        copyItem.setEnabled(false);
                        favouriteItem.setEnabled(false);
                        shareItem.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setTitle(R.string.dextr_textpad);
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        invalidateOptionsMenu();
        // Created on the main thread, so its posts run there; showIntroHint posts to it.
        handler = new Handler();
    }

    /**
     * Keeps references to the menu items for the text watcher. Share and favourite start disabled
     * because the editor starts empty; copy and clear keep the state the menu resource gives them
     * until the first text change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notepad_menu, menu);
        copyItem = menu.findItem(R.id.copy_button);
        pasteItem = menu.findItem(R.id.paste_button);
        clearItem = menu.findItem(R.id.clear_button);
        shareItem = menu.findItem(R.id.action_share_button);
        favouriteItem = menu.findItem(R.id.favourite_button);
        shareItem.setEnabled(false);
        favouriteItem.setEnabled(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // When the helper returns the same object for readable and writable access, it is closed
        // only once, by the writable branch.
        if (readableDb != null && readableDb != writableDb) {
            readableDb.close();
        }
        if (writableDb != null) {
            writableDb.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true. Any unmatched id, including the up arrow enabled in onCreate,
        // finishes the activity.
        switch (item.getItemId()) {
            case R.id.favourite_button:
                // Saves the full, untrimmed editor text.
                showSaveDialog(editText.getText().toString());
                break;
            case R.id.copy_button:
                clipboard.setText(editText.getText());
                break;
            case R.id.paste_button:
                CharSequence clip = clipboard.getText();
                // an empty clipboard has no text to paste
                if (clip != null) {
                    String input = clip.toString();
                    // The clip is appended after a space: editor "hi" plus clip "there" gives "hi
                    // there"; in an empty editor the result starts with the space.
                    editText.append(" " + input);
                }
                break;
            case R.id.clear_button:
                editText.setText("");
                break;
            case R.id.open_button:
                openFavourites();
                break;
            case R.id.action_setting_button:
                openSettings();
                break;
            case R.id.action_share_button:
                shareText();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Without the input method enabled the user is sent to the setup screen and the timer is
        // not started; the intro hint runs in both cases.
        if (!GameHelper.isInputMethodEnabled(this)) {
            openHome();
        } else {
            startTimer();
        }
        showIntroHint();
    }
}
