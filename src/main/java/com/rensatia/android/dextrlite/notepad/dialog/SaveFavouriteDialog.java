/*
 * Dialog that saves a piece of text as a favourite under a name the user types. Save stays
 * disabled and dimmed until the name field holds at least one character. On save it looks the name
 * up in "favouritestable" and updates that row's text if the name exists, otherwise inserts a new
 * row, then closes.
 */
package com.rensatia.android.dextrlite.notepad.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rensatia.android.dextr.R;

public class SaveFavouriteDialog extends Dialog implements View.OnClickListener {

    private final String text;
    private final SQLiteDatabase database;
    private EditText editText;

    /**
     * The text is fixed when the dialog is built; edits to the notepad while it is open are not
     * saved.
     */
    public SaveFavouriteDialog(Context context, String text, SQLiteDatabase db) {
        super(context);
        this.text = text;
        database = db;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                SaveFavouriteDialog.this.dismiss();
                break;
            case R.id.bt_save:
                // The name is taken as typed, untrimmed, so "note" and "note " are different keys.
                String key = editText.getText().toString();
                ContentValues values = new ContentValues();
                values.put("favouritekey", key);
                values.put("favouritetext", this.text);
                String where = "favouritekey = ? ";
                String[] args = new String[]{key};
                // The cursor serves only to test whether the name exists: saving "greeting" a
                // second time replaces its text instead of adding a second row.
                Cursor c = database.query("favouritestable", null, where, args,
                        null, null, null);
                c.moveToFirst();
                if (c.getCount() > 0) {
                    database.update("favouritestable", values, where, args);
                } else {
                    database.insert("favouritestable", "", values);
                }
                c.close();
                SaveFavouriteDialog.this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal has to be requested before super.onCreate and setContentView add content.
        SaveFavouriteDialog.this.getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_favourite);
        editText = (EditText) findViewById(R.id.et_save_as_favourite);
        final Button save = (Button) findViewById(R.id.bt_save);
        Button cancel = (Button) findViewById(R.id.bt_cancel);
        // Starts disabled and at half opacity because the name field starts empty.
        save.setEnabled(false);
        save.setAlpha(0.5f);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, including a lone space, so a name made only of spaces
                // enables save.
                if (editText.getText().toString().length() > 0) {
                    save.setEnabled(true);
                    save.setAlpha(1.0f);
                } else {
                    save.setEnabled(false);
                    save.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
