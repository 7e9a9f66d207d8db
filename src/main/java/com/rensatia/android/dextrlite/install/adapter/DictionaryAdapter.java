/*
 * Backs a list of downloadable dictionaries. Each row shows a language name and a download button,
 * which appears done and disabled when that language is in the downloaded list. A button click,
 * unless primaryOnly is set, finds the dictionary by the row's displayed language and starts a
 * DownloadTask. The task shows a progress dialog and fetches the bytes in the background unless
 * the download limit is reached. A worker thread then writes and unpacks Profile.zip, records
 * preferences and releases the core engine. The UI thread finally appends to the downloaded list,
 * notifies the listener, posts an AddOnState on the bus and marks the row done. setDownloaded must
 * be called before any download, because hasReachedLimit reads that list.
 */
package com.rensatia.android.dextrlite.install.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.AddOnState;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.install.dialog.DownloadProgressDialog;
import com.rensatia.android.dextrlite.server.DictionaryAddon;
import com.rensatia.android.dextrlite.server.DictionaryDownloader;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class responsible for managing display of dictionaries
 */

public class DictionaryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Cast to Activity when a download starts, so the adapter must be created with an Activity.
     */
    private final Context context;

    private static final String TAG = DictionaryAdapter.class.getName();
    /**
     * When true, download clicks only show a toast that a single primary dictionary is allowed.
     */
    private boolean primaryOnly;
    /**
     * downloaded keeps the caller's list object; successful downloads are appended to it, and that
     * same list is passed back to the listener.
     */
    private ArrayList<DictionaryAddon> dictionaries, downloaded;
    private final LayoutInflater inflater;
    private DownloadListener listener;
    /**
     * Released and set to null after the first successful save; later saves only reset
     * ProfileController.
     */
    private CoreEngine coreHandler;

    public DictionaryAdapter(Context context, CoreEngine coreHandler) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.coreHandler = coreHandler;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * setDownloaded does not call notifyDataSetChanged, so a new downloaded list shows on rows
     * only at their next redraw.
     */
    public void setDictionaries(ArrayList<DictionaryAddon> dictionaries) {
        this.dictionaries = dictionaries;
        notifyDataSetChanged();
    }

    public void setPrimaryOnly(boolean primaryOnly) {
        this.primaryOnly = primaryOnly;
    }

    public void setDownloaded(ArrayList<DictionaryAddon> downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public int getCount() {
        return dictionaries != null ? dictionaries.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return dictionaries != null ? dictionaries.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Recycled rows keep their ViewHolder, and bindView runs on every call so recycled rows never
     * keep another row's state.
     */
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null)
            view = createView(index);

        bindView(index, view);
        return view;
    }

    private View createView(int index) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.listview_dictionary, null);
        holder.nameView = (TextView) view.findViewById(R.id.tv_dictionary_name);
        holder.downloadButton = (ImageButton) view.findViewById(R.id.ib_dictionary_download);
        holder.downloadButton.setOnClickListener(this);
        // This index tag is overwritten by bindView with the row view, which is what onClick
        // reads.
        holder.downloadButton.setTag(index);
        view.setTag(holder);
        return view;
    }

    private void bindView(int index, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(dictionaries.get(index).getLanguage());
        // onClick casts this tag to a View to read the row's displayed language name.
        holder.downloadButton.setTag(view);
        String language = dictionaries.get(index).getLanguage();
        // The button is reset to the enabled download state before matching, because a recycled
        // row may still show a done state.
        holder.downloadButton.setImageResource(R.mipmap.ic_download);
        holder.downloadButton.setEnabled(true);

        // The first downloaded entry whose language matches marks the row done and stops the scan.
        if (downloaded != null && downloaded.size() > 0) {
            for (DictionaryAddon dictionary : downloaded) {
                if (language.equals(dictionary.getLanguage())) {
                    holder.downloadButton.setImageResource(R.mipmap.ic_done);
                    holder.downloadButton.setEnabled(false);
                    return;
                }
            }
        }
    }

    /**
     * Only download buttons register this listener. The dictionary is chosen by text: a row
     * showing "French" starts a download of the first dictionary whose getLanguage() equals
     * "French".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_dictionary_download:
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.ib_dictionary_download);
                if (!primaryOnly) {
                    View viewParent = (View) view.getTag();
                    TextView textView = (TextView) viewParent.findViewById(R.id.tv_dictionary_name);
                    String tag = textView.getText().toString();
                    for (int count = 0; count < dictionaries.size(); count++) {
                        if (tag.equals(dictionaries.get(count).getLanguage())) {
                            new DownloadTask((Activity) context,
                                    dictionaries.get(count),
                                    view).execute();
                            return;
                        }
                    }
                }
                else
                    Toast.makeText(context, "Only one Primary dictionary can be " +
                            "downloaded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Started by execute() with no arguments, so doInBackground receives an empty varargs array,
     * which downloadDictionary ignores.
     */
    private class DownloadTask extends AsyncTask<String, Void, byte[]> {

        ProgressDialog progressDialog = null;
        Activity activity = null;
        DictionaryAddon dictionary = null;
        private final View itemView;

        DownloadTask (Activity activity, DictionaryAddon dictionary, View itemView) {
            this.activity = activity;
            this.dictionary = dictionary;
            this.itemView = itemView;
        }

        @Override
        protected byte[] doInBackground(String... dictionaries) {
            return downloadDictionary(dictionaries);
        }

        @Override
        protected void onPostExecute(byte[] data) {
            onDownloadFinished(data);
        }

        /**
         * Runs on the UI thread before the background work; the dialog cannot be cancelled and is
         * closed in onDownloadFinished.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new DownloadProgressDialog(activity,
                    dictionary.getLanguage(), true);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Runs on the UI thread. It closes the dialog and moves file work to a new thread. Null
         * data, from the limit or a failed download, does nothing further. An empty array shows a
         * failure toast.
         */
        protected void onDownloadFinished(final byte[] data) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            final AddOnState addOnState = new AddOnState();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        if (data.length == 0) {
                            Log.e(TAG, "Empty Dictionary Data. Invalid Dictionary File Name");
                            showToast(activity, R.string.server_download_dict_failed);
                        } else {
                            try {
                                // Save, mark and release run in order. An exception from any of
                                // them, including wrapped zip errors, shows a failure toast and
                                // skips the UI update.
                                saveProfileArchive(activity, data, dictionary.getName());
                                markDictionaryDone(dictionary.getName());
                                releaseCoreHandler();

                                // This code is on the worker thread, so list changes, the listener
                                // call and all view updates are posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The dictionary is recorded and the listener told only
                                        // once it is unpacked. This list is also what
                                        // hasReachedLimit counts.
                                        downloaded.add(dictionary);
                                        if (listener != null)
                                            listener.onDictionaryDownloaded(dictionary, true,
                                                    dictionary.getLanguage(), downloaded);

                                        addOnState.enabled = true;
                                        BusProvider.getBus().post(addOnState);

                                        // The snackbar is anchored to layout_installation_step_c,
                                        // so the host activity must contain that layout.
                                        Snackbar snackBar = Snackbar.make((ConstraintLayout) activity.findViewById(R.id.layout_installation_step_c),
                                                dictionary.getLanguage() + " Dictionary Downloaded!",
                                                Snackbar.LENGTH_LONG);
                                        TextView snackText = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
                                        snackText.setTextColor(context.getResources().getColor(R.color.white)); // changing snackbar message text colour
                                        snackBar.show();

                                        ImageButton imageButton = (ImageButton) itemView.findViewById
                                                (R.id.ib_dictionary_download);
                                        imageButton.setImageResource(R.mipmap.ic_done);
                                        imageButton.setEnabled(false);
                                    }
                                });
                                Log.e(TAG, "Save Dict completed");
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(activity, R.string.server_download_dict_failed);
                            }
                        }
                        Log.i(TAG, String.valueOf(data.length));
                    }
                }
            });
            thread.start();
        }

        /**
         * Runs on the background thread. Because the limit is strictly above 3, with 3
         * dictionaries downloaded a fourth is still fetched, and with 4 the fetch is refused and
         * null is returned.
         */
        protected byte[] downloadDictionary(String... param) {
            byte[] result = null;
            if (!hasReachedLimit()) {
                DictionaryDownloader dictionaryDownloader = new DictionaryDownloader(activity, dictionary.getName());
                result = dictionaryDownloader.download();
            } else {
                showToast(activity, R.string.server_download_dict_exceeded);
                progressDialog.dismiss();
            }
            return result;
        }
    }

    /**
     * Callers run on worker threads, so the toast is posted to the activity's UI thread.
     */
    private void showToast(final Activity activity, final int messageId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Synchronized because every download writes the same fixed Profile.zip path in the app files
     * directory. The bytes are written and the stream is closed before extraction; a write failure
     * propagates after the close. The zip is deleted after extraction returns.
     */
    private synchronized void saveProfileArchive(Activity activity, byte []profileBytes,
                                    String dictionaryName) throws IOException {
        String path = activity.getFilesDir().getAbsolutePath();
        File zipFile = new File(path + "/Profile.zip");

        OutputStream outputStream = new FileOutputStream(zipFile);
        try {
            outputStream.write(profileBytes);

            outputStream.flush();
        } finally {
            outputStream.close();
        }
        String zipPath = path + "/" + "Profile.zip";

        File file = new File(zipPath);
        if (file.exists()) {
            extractProfile(activity, zipPath, dictionaryName);
        }
        file.delete();
    }

    /**
     * this method produces a folder named Profile next to the zip file
     * @param context context used for the default preferences
     * @param zipPath Path in the device where the zip file was saved
     * @param dictionaryName Name of the dictionary to be downloaded
     */
    private void extractProfile(Context context, String zipPath, String dictionaryName) {
        // Creates a Profile folder beside the zip and resolves each entry path under it. An entry
        // "Profile/Lang/x.bin" therefore lands at files/Profile/Profile/Lang/x.bin.
        ZipFile zip = null;
        try {
            File file = new File(zipPath);
            // The remainder of a matching file path after the prefix length is stored under
            // dictionaryName in the default prefs. "Profile/Lang/a/b.bin" stores "a/b.bin", and
            // when several files match, the last one wins.
            String prefix = "Profile/Lang/";

            zip = new ZipFile(file);
            String newPath = file.getParentFile() + "/" + "Profile";

            File unProfileZip = new File(newPath);
            // mkdir simply returns false when the folder already exists, so repeated downloads
            // reuse it.
            unProfileZip.mkdir();
            // The trailing separator keeps a sibling such as "Profile2" from passing the
            // startsWith check below.
            String profileRoot = unProfileZip.getCanonicalPath() + File.separator;

            Enumeration<?> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                String path = entry.getName();
                if (path != null && path.contains(prefix)) {
                    if (!entry.isDirectory()) {
                        String primary = path.substring(prefix.length());
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(dictionaryName, primary).apply();
                    }
                }

                File entryDestination = new File(unProfileZip,  path);
                // Entries whose canonical path lies outside the Profile folder, such as "../x",
                // are logged and not written.
                if (!entryDestination.getCanonicalPath().startsWith(profileRoot)) {
                    Log.e(TAG, "Skipping archive entry outside profile folder: " + path);
                    continue;
                }
                // Parent folders are created first, because a zip may list a file before its
                // directory entries.
                entryDestination.getParentFile().mkdirs();
                if (!entry.isDirectory())
                    copyEntry(entryDestination, entry, zip);
                else
                    entryDestination.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is wrapped so it reaches the catch in onDownloadFinished's worker
            // thread.
            throw new RuntimeException(e);
        } finally {
            closeQuietly(zip);
        }
    }

    /**
     * Copies one entry in 1024-byte chunks. On an I/O error it deletes the partial file and
     * rethrows it wrapped; the finally block closes the raw streams on every path.
     */
    private void copyEntry (File entryDestination, ZipEntry entry, ZipFile zip) {
        int size;
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = zip.getInputStream(entry);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, buffer.length);
            outputStream = new FileOutputStream(entryDestination);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream,
                    buffer.length);

            while ((size = bufferedInputStream.read(buffer)) > 0) {
                bufferedOutputStream.write(buffer, 0, size);
            }
            // Closing the buffered output stream flushes its last chunk; closing only the raw
            // stream in finally would lose any bytes still buffered.
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(outputStream);
            entryDestination.delete();
            throw new RuntimeException(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Ignores null, and logs close failures instead of throwing, so cleanup never hides the
     * original exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For the name "en", this sets "en_down" and "en_check" to true in the default preferences.
     */
    private void markDictionaryDone(String dictionaryName) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(dictionaryName).append("_down");
        editor.putBoolean(stringBuilder.toString(), true);

        stringBuilder.setLength(0);
        stringBuilder.append(dictionaryName).append("_check");
        editor.putBoolean(stringBuilder.toString(), true);

        editor.apply();
    }

    /**
     * The engine is released only once, while ProfileController is shut down and reset on every
     * successful save.
     */
    private void releaseCoreHandler() {
        if (coreHandler != null) {
            coreHandler.release();
            coreHandler = null;
        }
        ProfileController.shutdown();
        ProfileController.reset();
    }

    /**
     * Counts the shared downloaded list, so the list must have been set before any download.
     */
    private boolean hasReachedLimit() {
        return downloaded.size() > 3;
    }

    private static class ViewHolder {
        TextView nameView;
        ImageButton downloadButton;
    }

    /**
     * Called on the UI thread after each successful unpack, with downloadSuccess true and the
     * updated shared list.
     */
    public interface DownloadListener {
        void onDictionaryDownloaded(DictionaryAddon dictionary, boolean downloadSuccess,
                                    String dictionaryName, ArrayList<DictionaryAddon> downloaded);
    }
}
