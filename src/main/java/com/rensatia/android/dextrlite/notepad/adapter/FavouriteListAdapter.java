/*
 * List adapter for the favourites dialog: each row shows a favourite's name with a delete button,
 * and the adapter itself handles clicks on both. Names and texts sit in two parallel lists indexed
 * by row position, which is written as a tag on the row's views at each bind. Tapping a name sends
 * its text to NotepadActivity and closes the host dialog; tapping delete opens
 * DeleteFavouriteDialog, which reloads the rows through setItems.
 */
package com.rensatia.android.dextrlite.notepad.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.notepad.activity.NotepadActivity;
import com.rensatia.android.dextrlite.notepad.dialog.DeleteFavouriteDialog;
import com.rensatia.android.dextrlite.notepad.dialog.FavouriteListDialog;

import java.util.List;

public class FavouriteListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = FavouriteListAdapter.class.getSimpleName();
    private final Context context;
    private final LayoutInflater inflater;
    private List<String> favouriteKeys;
    private List<String> favouriteTexts;
    private final FavouriteListDialog dialog;

    public FavouriteListAdapter(Context context, FavouriteListDialog dialog) {
        this.context = context;
        this.inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialog = dialog;
    }

    /**
     * Inflates a row and keeps its views in a ViewHolder on the row's tag so later binds skip
     * findViewById. The adapter is the click listener for both views, so clicks arrive in onClick
     * with the position read back from the clicked view's tag.
     */
    private View createView(int pos) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.listview_favourite, null);
        holder.nameView = (TextView) view.findViewById(R.id.tv_favourite_name);
        holder.deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        holder.deleteButton.setOnClickListener(this);
        holder.nameView.setOnClickListener(this);
        holder.deleteButton.setTag(pos);
        view.setTag(holder);
        return view;
    }

    /**
     * Runs for new and recycled rows alike: a row first built for position 0 may later show
     * position 5, so both tags are rewritten here to keep clicks pointing at the row being shown.
     */
    private void bindView(int pos, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(favouriteKeys.get(pos));
        holder.deleteButton.setTag(pos);
        holder.nameView.setTag(pos);
    }

    /**
     * Gets a writable database from NotepadActivity's static helper, or passes null when no helper
     * exists. The adapter goes to the dialog so it can push the reloaded rows back here.
     */
    private void showDeleteDialog(int pos) {
        String key = favouriteKeys.get(pos);
        SQLiteDatabase db = NotepadActivity.dbHelper != null ? NotepadActivity.dbHelper
                .getWritableDatabase() : null;
        Dialog dialog = new DeleteFavouriteDialog(context, key, db, this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Keys and texts are parallel lists that share an index. The first lists are the host
     * dialog's own; a reload is copied into them, so the dialog's rows follow the adapter's. If
     * either is empty, the host dialog closes, for example after the last favourite is deleted.
     */
    public void setItems(List<String> keyList, List<String> valueList) {
        if (this.favouriteKeys == null) {
            this.favouriteKeys = keyList;
            this.favouriteTexts = valueList;
        } else {
            this.favouriteKeys.clear();
            this.favouriteKeys.addAll(keyList);
            this.favouriteTexts.clear();
            this.favouriteTexts.addAll(valueList);
        }
        notifyDataSetChanged();
        if (this.favouriteKeys.size() == 0 || this.favouriteTexts.size() == 0) {
            dialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        return favouriteKeys != null ? favouriteKeys.size() : 0;
    }

    /**
     * Returns the favourite's name, not its text.
     */
    @Override
    public Object getItem(int pos) {
        return favouriteKeys.get(pos);
    }

    /**
     * Row positions serve as ids, so a row's id changes when rows above it are deleted.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        if (view == null) {
            view = createView(pos);
        }
        bindView(pos, view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                int pos = (Integer) v.getTag();
                showDeleteDialog(pos);
                break;
            // The text reaches the editor only when the context is the notepad activity; the host
            // dialog closes either way.
            case R.id.tv_favourite_name:
                if (context instanceof NotepadActivity) {
                    ((NotepadActivity) context).setText(favouriteTexts.get((Integer) v.getTag()));
                }
                dialog.dismiss();
                break;
        }
    }

    private class ViewHolder {

        TextView nameView;
        ImageButton deleteButton;
    }
}
