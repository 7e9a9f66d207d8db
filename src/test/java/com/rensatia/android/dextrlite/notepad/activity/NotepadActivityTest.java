/*
 * Drives NotepadActivity through its menu items and dialogs: saving favourites, listing and
 * putting them back, deleting them, copy, clear and paste, and share. Each test opens a new
 * activity and finds its editor. Favourites are counted directly in the "favouritestable" table
 * through the activity's static dbHelper. Tests run on a plain Application.
 */
package com.rensatia.android.dextrlite.notepad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.notepad.dialog.FavouriteListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotepadActivityTest {
    private NotepadActivity activity;
    private EditText pad;

    @Before
    public void openNotepad() {
        activity = Robolectric.buildActivity(NotepadActivity.class).setup().get();
        pad = (EditText) activity.findViewById(R.id.et_notepad);
    }

    /**
     * The text is set before the menu click, since the save dialog stores what the pad holds.
     */
    private void saveFavourite(String name, String text) {
        pad.setText(text);
        shadowOf(activity).clickMenuItem(R.id.favourite_button);
        // getLatestDialog returns the last dialog shown, so it is read right after the click that
        // opens it.
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.et_save_as_favourite)).setText(name);
        save.findViewById(R.id.bt_save).performClick();
    }

    private ListView openFavourites() {
        shadowOf(activity).clickMenuItem(R.id.open_button);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof FavouriteListDialog);
        return (ListView) list.findViewById(R.id.lv_favourite);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private long favouriteRows() {
        // Counts database rows directly, independent of what the list shows.
        return DatabaseUtils.queryNumEntries(NotepadActivity.dbHelper.getReadableDatabase(), "favouritestable");
    }

    @Test
    public void favouriteIsSavedListedPutBackAndDeleted() {
        saveFavourite("groceries", "milk and bread");
        saveFavourite("todo", "call the bank");
        assertEquals(2, favouriteRows());
        // Clearing the pad makes the put-back text the only source of its contents.
        pad.setText("");

        ListView list = openFavourites();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is "groceries", the first saved; tapping its name puts its text into the pad.
        row(list, 0).findViewById(R.id.tv_favourite_name).performClick();
        assertEquals("milk and bread", pad.getText().toString());

        list = openFavourites();
        row(list, 0).findViewById(R.id.ib_delete).performClick();
        // The delete icon opens a confirmation dialog whose delete button removes the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
        assertEquals(1, favouriteRows());
        // Keeps the list from before the deletion: its adapter must drop the deleted row itself.
        ListAdapter left = list.getAdapter();
        assertEquals(1, left.getCount());
        assertEquals("todo", left.getItem(0));
        // a tap on the row that is left puts back its own text, not the deleted one's
        list.performItemClick(null, 0, 0);
        assertEquals("call the bank", pad.getText().toString());
    }

    @Test
    public void deletingTheLastFavouriteClosesTheList() {
        saveFavourite("only", "one note");
        ListView list = openFavourites();
        Dialog listDialog = ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
        assertEquals(0, favouriteRows());
        // The list dialog was captured before deleting, because getLatestDialog then returns the
        // confirmation. Deleting the last favourite must close the list.
        assertFalse(listDialog.isShowing());
    }

    @Test
    public void copyThenPastePutsTheTextBack() {
        // the menu as the action bar holds it
        Menu menu = new RoboMenu(activity);
        // Building the menu here gives a menu whose paste item's enabled state can be checked.
        activity.onCreateOptionsMenu(menu);
        pad.setText("hello");
        shadowOf(activity).clickMenuItem(R.id.copy_button);
        shadowOf(activity).clickMenuItem(R.id.clear_button);
        assertEquals("", pad.getText().toString());
        assertTrue(menu.findItem(R.id.paste_button).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.paste_button);
        // Paste inserts the copied text after a space, so "hello" comes back as " hello".
        assertEquals(" hello", pad.getText().toString());
    }

    @Test
    public void shareSendsTheText() {
        pad.setText("  see you at eight ");
        // Drains any activity already started, so the next read returns the share intent.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.action_share_button);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the pad's text with surrounding spaces trimmed.
        assertEquals("see you at eight", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
