/*
 * Lists the words held by the profile's suggestion store, lets each be deleted from its row,
 * clears them all after a confirmation dialog, and imports every word from the platform user
 * dictionary into the store. The adapter, whose constructor decodes icons and reads the store, is
 * built on a background thread behind a progress dialog. It is attached to the list only if the
 * activity is still alive. Changes go to the store first, and the list then re-reads its words
 * from it; leaving the foreground flushes the store and finishes the activity.
 */
package com.rensatia.android.dextrlite.mydictionary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.UserDictionary;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.SuggestionHelper;

import java.util.ArrayList;

/**
 * This activity shows the list of words from user dictionary and suggestionhelper
 */
public class DictionaryList extends ListActivity {
    private ButtonClickListener clickListener;
    /**
     * This field is assigned from LoadWordsTask's background thread and stays null until then, so
     * every use checks it first.
     */
    private WordAdapter adapter;
    private TextView deleteAllButton;
    private TextView importButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dictionary_list);

        clickListener = new ButtonClickListener();
        deleteAllButton = (TextView) findViewById(R.id.delete_all);
        importButton = (TextView) findViewById(R.id.import_per_dict);
        deleteAllButton.setOnClickListener(clickListener);
        importButton.setOnClickListener(clickListener);
        // The list stays empty behind the progress dialog until onPostExecute attaches the
        // adapter.
        new LoadWordsTask().execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 0, used by the delete-all button, is the only dialog built; any other id returns
        // null. The store is cleared only from the positive button.
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.dialog_message).setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (adapter != null) {
                            adapter.clearWords();
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.flushWords();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adapter listing the stored words, each with a delete icon.
     */
    public class WordAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private SuggestionHelper wordStore;
        /**
         * This is a snapshot of the store's words, replaced on each notifyDataSetChanged. It stays
         * null when no profile data existed at construction, and the list then shows no rows.
         */
        private String[] words = null;
        private Bitmap deleteIcon;
        private Bitmap headerIcon;
        Context context;

        public WordAdapter(Context _context) {
            context = _context;
            inflater = LayoutInflater.from(context);
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_delete);
            headerIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.dark_header);

            // The store is created only when profile data exists. Without it, the store calls in
            // import, clear, delete and flush are skipped.
            if (wordStore == null && ProfileController.hasProfileData(DictionaryList.this)) {
                wordStore = new SuggestionHelper();
                words = wordStore.getWords();
            }
        }

        /**
         * Returns every word in the user dictionary, across all locales since no selection is
         * given. It returns null when the cursor is null or has no rows. Only the WORD column is
         * read, and the cursor is closed in both cases.
         */
        private String[] queryUserWords() {
            String[] projection = new String[] {UserDictionary.Words._ID, UserDictionary.Words.WORD,
                    UserDictionary.Words.LOCALE,};

            ContentResolver resolver = context.getContentResolver();
            Cursor userWordCursor = resolver.query(UserDictionary.Words.CONTENT_URI, projection, null, null, null);

            ArrayList<String> wordArray = new ArrayList<>();
            if (userWordCursor != null) {
                int index = userWordCursor.getColumnIndex(UserDictionary.Words.WORD);
                while (userWordCursor.moveToNext()) {
                    wordArray.add(userWordCursor.getString(index));
                }
            }

            String[] newIDWords = null;
            if (wordArray.size() > 0) {
                newIDWords = new String[wordArray.size()];
                wordArray.toArray(newIDWords);
            }
            if (userWordCursor != null) {
                userWordCursor.close();
            }

            return newIDWords;
        }

        /**
         * Imports the words of the user dictionary and shows how many were found.
         */
        public void reloadWords() {
            String[] newIDWords = queryUserWords();

            // The count shown is the number of rows read, not the number newly stored: with 5 rows
            // the toast says 5 even if the store already held them or there is no store.
            int newWordsCount = 0;
            if (newIDWords != null) {
                if (wordStore != null) {
                    wordStore.addWords(newIDWords);
                }
                notifyDataSetChanged();
                newWordsCount = newIDWords.length;
            }

            Toast toast = Toast.makeText(context.getApplicationContext(),
                                         "" + newWordsCount + " " + context.getResources().getString(R.string
                                                                                                             .display_toast),
                                         Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        public void clearWords() {
            if (wordStore != null) {
                wordStore.clearAll();
                notifyDataSetChanged();
            }
        }

        public void flushWords() {
            if (wordStore != null) {
                wordStore.flush();
            }
        }

        /**
         * This also shows or hides the delete-all button, so the button is hidden whenever the
         * cached array is null or empty.
         */
        @Override
        public int getCount() {
            if (words != null && words.length > 0) {
                deleteAllButton.setVisibility(View.VISIBLE);
                return words.length;
            } else {
                deleteAllButton.setVisibility(View.GONE);
                return 0;
            }

        }

        @Override
        public Object getItem(int index) {
            // Callers call toString() on the result. getCount returns 0 for a null array, so no
            // row is bound while words is null.
            return words != null ? words[index] : null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewgroup) {
            ViewHolder holder;

            // A recycled row reuses the views cached in its tag, and only new rows are inflated.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_icon_text, null);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.text);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.divider = (ImageView) view.findViewById(R.id.icon_divide);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.label.setText(getItem(index).toString());
            holder.icon.setImageBitmap(deleteIcon);
            holder.divider.setImageBitmap(headerIcon);
            // The row position is stored on the icon's tag so the delete listener knows which word
            // to remove; a new listener is attached each time the row is bound.
            holder.icon.setTag(index);
            holder.icon.setOnClickListener(new DeleteClickListener());

            return view;
        }

        /**
         * Each refresh re-reads the array from the store, so the cached array follows imports,
         * removals and clears. Without a store the old array is kept.
         */
        @Override
        public void notifyDataSetChanged() {
            if (wordStore != null) {
                this.words = wordStore.getWords();
            }
            super.notifyDataSetChanged();
        }

        private class DeleteClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The word is looked up by position in the current snapshot and removed from the
                // store by its text; the refresh then re-reads the array.
                int index = (Integer) v.getTag();
                String word = getItem(index).toString();
                String[] toRemove = {word};
                if (wordStore != null) {
                    wordStore.removeWord(toRemove);
                }
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            TextView label;
            ImageView icon;
            ImageView divider;
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Delete-all opens the confirmation dialog, id 0, while import reads the user
            // dictionary into the store, doing nothing until the adapter exists.
            if (view.getId() == R.id.delete_all) {
                DictionaryList.this.showDialog(0);
            } else if (view.getId() == R.id.import_per_dict) {
                if (adapter != null) {
                    adapter.reloadWords();
                }
            }
        }
    }

    /**
     * The progress type is never published. onPreExecute runs on the main thread before
     * doInBackground, and onPostExecute runs after it.
     */
    private class LoadWordsTask extends AsyncTask<Void, Integer, WordAdapter> {
        ProgressDialog dialog = null;

        @Override
        protected WordAdapter doInBackground(Void... params) {
            adapter = new WordAdapter(DictionaryList.this);
            return adapter;
        }

        @Override
        protected void onPostExecute(WordAdapter wordadapter) {
            showAdapter(wordadapter);
        }

        protected void showAdapter(WordAdapter wordadapter) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only attach the adapter while the activity is still alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isDestroyed()) {
                return;
            }

            if (!isFinishing()) {
                getListView().setAdapter(wordadapter);
            }


        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until showAdapter dismisses it.
            dialog = new ProgressDialog(DictionaryList.this);
            dialog.setTitle(DictionaryList.this.getResources().getString(R.string.progress_title));
            dialog.setMessage(getResources().getString(R.string.progress_message));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
