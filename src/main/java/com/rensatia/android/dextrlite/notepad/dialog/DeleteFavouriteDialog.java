/*
 * Confirmation dialog for deleting one favourite by name. Delete removes the matching rows from
 * "favouritestable", reads the whole table again and gives the rows to the list adapter, which
 * copies them into the lists it shares with FavouriteListDialog and closes that dialog when none
 * remain; then this dialog closes. Cancel only closes it.
 */
package com.rensatia.android.dextrlite.notepad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.notepad.activity.NotepadActivity;
import com.rensatia.android.dextrlite.notepad.adapter.FavouriteListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeleteFavouriteDialog extends Dialog implements View.OnClickListener {

    private final String key;
    private final SQLiteDatabase database;
    private final FavouriteListAdapter adapter;
    TextView keyView;
    Button cancelButton;
    Button deleteButton;

    public DeleteFavouriteDialog(Context context, String key, SQLiteDatabase database,
            FavouriteListAdapter adapter) {
        super(context);
        this.key = key;
        this.database = database;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                this.dismiss();
                break;
            case R.id.bt_delete:
                // Removes every row whose key equals the shown name; the count is only logged, and
                // 0 still leads to the reload below.
                int deletedRows = database.delete("favouritestable",
                        "favouritekey" + "=?", new String[]{key});

                Log.i(DeleteFavouriteDialog.class.getName(), "Deleted Item: " + deletedRows);
                // Reload from Database
                List<String> keyList = new ArrayList<>();
                List<String> valueList = new ArrayList<>();
                // The reload goes through NotepadActivity's static helper rather than the handle
                // passed in, and takes all rows, not just the changed one.
                SQLiteDatabase db = NotepadActivity.dbHelper.getReadableDatabase();
                Cursor c = db.query("favouritestable", null, null, null, null,
                        null, null);
                try {
                    // An empty table leaves both lists empty, which makes setItems close the list
                    // dialog.
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            // This local key shadows the field; the delete above already used the
                            // field's value.
                            String key = c.getString(c.getColumnIndex(
                                    "favouritekey"));
                            String value = c.getString(c.getColumnIndex(
                                    "favouritetext"));
                            keyList.add(key);
                            valueList.add(value);
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // The adapter copies the reloaded rows into the lists it shares with
                // FavouriteListDialog.
                adapter.setItems(keyList, valueList);
                adapter.notifyDataSetChanged();
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_item);
        keyView = (TextView) findViewById(R.id.tv_favourite_key);
        // Shows the favourite's name so the user can see which entry will be removed.
        keyView.setText(key);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        deleteButton = (Button) findViewById(R.id.bt_delete);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
