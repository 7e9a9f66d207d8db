/*
 * Dialog listing saved favourites. onCreate reads every row of "favouritestable" into two parallel
 * lists of names and texts, hands both lists to a FavouriteListAdapter that keeps them as its own,
 * and shows them in a list view. Choosing a row passes its text to the registered listener and
 * closes the dialog; the adapter's click handling and its delete dialog can also close it or
 * refresh the shared lists.
 */
package com.rensatia.android.dextrlite.notepad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.notepad.adapter.FavouriteListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavouriteListDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final SQLiteDatabase database;
    private final List<String> keys;
    private final List<String> texts;
    private FavouriteListDialog.OnFavouriteChosenListener listener;

    public FavouriteListDialog(Context context, SQLiteDatabase database) {
        super(context);
        this.context = context;
        this.database = database;
        this.keys = new ArrayList<>();
        this.texts = new ArrayList<>();
    }

    /**
     * Appends each row in query order, so key i and text i describe the same favourite. Called
     * only from onCreate, into lists the constructor created empty.
     */
    private void loadFavourites() {
        Cursor c = database.query("favouritestable", null, null, null, null,
                null, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String key = c.getString(c.getColumnIndex("favouritekey"));
                    String value = c.getString(
                            c.getColumnIndex("favouritetext"));
                    keys.add(key);
                    texts.add(value);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    public void setListener(OnFavouriteChosenListener li) {
        this.listener = li;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_favourite_list);
        loadFavourites();
        FavouriteListAdapter adapter = new FavouriteListAdapter(context, this);
        // Passes this dialog's own lists, so later reloads through the adapter change the rows
        // read by the item click handler below.
        adapter.setItems(this.keys, this.texts);
        Button cancel = (Button) findViewById(R.id.bt_cancel);
        ListView listView = (ListView) findViewById(R.id.lv_favourite);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the shared texts list, whose indexes match the adapter's rows after
                // any reload.
                String text = texts.get(position);
                if (listener != null) {
                    listener.onFavouriteChosen(text);
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(this);
    }

    /**
     * Callback given the full text of the chosen favourite; NotepadActivity uses it to replace the
     * editor contents.
     */
    public interface OnFavouriteChosenListener {

        void onFavouriteChosen(String text);
    }
}
