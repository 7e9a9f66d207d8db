/*
 * Downloads the catalogue of dictionary add-ons from "<server>dictlist" and turns it into
 * DictionaryAddon objects. getDictionaries first calls settings.prepare and then downloadListJson.
 * That method builds the same signature and package headers as the single-file downloader and
 * calls fetchListJson. The JSON must be an object whose "addon" array holds one object per add-on;
 * fields missing from an entry keep the bean's defaults. A failed request, a body without "addon",
 * or JSON that cannot be parsed each show a long toast on the UI thread, and the method returns an
 * empty list rather than null.
 */
package com.rensatia.android.dextrlite.server;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.settings.DictionaryManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secure.https.client.SslConnectionFactory;

public class DictionaryListDownloader {

    /**
     * Supplies the resources and package information, and serves as the context for toasts.
     */
    private final Activity activity;
    /**
     * Created in the constructor; getDictionaries calls its prepare method before every download,
     * including ones that later fail.
     */
    private DictionaryManager settings;

    /**
     * Constructor
     * @param activity
     */
    public DictionaryListDownloader(Activity activity) {
        this.activity = activity;
        this.settings = new DictionaryManager(activity);
    }

    /**
     * Utility function to download json doc containing dictionary list from server
     * @param serverUrl
     * @param xSignature
     * @param packageName
     * @return downloaded json doc as string
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    private String fetchListJson(final String serverUrl, final String xSignature, final String packageName)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Uses the same "/"-terminated base URL as the file downloader, with "dictlist" appended.
        URL downloadUrl = new URL(serverUrl + "dictlist");
        HttpsURLConnection urlConnection = SslConnectionFactory.openConnection(downloadUrl);
        urlConnection.setReadTimeout(30000 /* milliseconds */);
        urlConnection.setConnectTimeout(60000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("x-signature", xSignature);
        urlConnection.setRequestProperty("x-requested-with", packageName);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        //Starts the query
        urlConnection.connect();

        // The status is only logged. For a 4xx or 5xx status, getInputStream throws IOException,
        // which downloadListJson catches and turns into null, so an error body is never parsed.
        int httpRenspone = urlConnection.getResponseCode();
        Log.d("DownloadDictionaryList", "DownloadDictionaryList downloadUrl: Response code is: " + httpRenspone);
        try {
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = readAll(inputStream);
            if (inputStream != null) inputStream.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(buffer);
        } finally {
            // The connection is released even when reading throws.
            urlConnection.disconnect();
        }
    }

    /**
     * Utility function to show message on screen
     * @param activity
     * @param resid
     */
    private void showToast(Activity activity, int resid){
        // The arguments are copied into final locals so the anonymous Runnable can capture them.
        // getDictionaries does network I/O, which Android forbids on the main thread, so it runs
        // on a worker thread, while a Toast must be created on the UI thread.
        final Activity ac = activity;
        final int messageId = resid;
        ac.runOnUiThread(new Runnable() {
            public void run()        {
                Toast.makeText(ac,
                        messageId,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Utility function to read a whole input stream
     * @param input
     * @return array of bytes read from the stream
     */
    private byte[] readAll(InputStream input) throws IOException {
        // Uses the same 1 KB chunked copy as the file downloader, keeping the whole body in
        // memory.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int read = input.read(buffer, 0, buffer.length); read != -1; read = input.read(buffer, 0, buffer.length)) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Utility function to download json doc for dictionary list
     * @return json doc string of dictionary list
     */
    private String downloadListJson() {
        // Stays null if any caught step fails, which getDictionaries treats as an unreachable
        // server.
        String jsonString = null;
        try {
            String serverUrl = activity.getResources().getString(R.string.downdict_server_url);
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            String xRequestedWith = activity.getPackageName();
            // The header is built from the app's own signing certificate, which GET_SIGNATURES
            // fills into packageInfo.signatures.
            String xSignature = null;
            // Only the last signature's digest is kept, as 44 Base64 characters. With no signatures
            // the header value stays null.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                xSignature = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
            jsonString = fetchListJson(serverUrl, xSignature, xRequestedWith);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DownloadDictionaryList", "Package Name not found: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("DownloadDictionaryList", "No such algorithm: " + e.toString());
        } catch (KeyManagementException e) {
            Log.e("DownloadDictionaryList", "KeyManagementException: " + e.toString());
        } catch (IOException e) {
            Log.e("DownloadDictionaryList", "IOException: " + e.toString());
        }
        return jsonString;
    }

    /**
     * API to download json doc for dictionary list and parse the document.
     * @return dictionary list that is parsed from json doc
     */
    public ArrayList<DictionaryAddon> getDictionaries() {
        ArrayList<DictionaryAddon> result = new ArrayList<DictionaryAddon>();
        try {
            settings.prepare();
            String jsonString = downloadListJson();
            if (jsonString != null) {
                JSONObject json = new JSONObject(jsonString);
                // A body that parses but has no "addon" key is reported the same way as an
                // unreachable server.
                if (json == null || !json.has("addon")) {
                    Log.e("DownloadDictionaryList", "server is not reachable or json doc format is invalid");
                    showToast(activity, R.string.server_download_dict_failed);
                } else {
                    JSONArray addonArray = json.getJSONArray("addon");
                    for (int i = 0; i < addonArray.length(); i++) {
                        JSONObject j = addonArray.optJSONObject(i);
                        DictionaryAddon addon = new DictionaryAddon();
                        // Each field is copied only if present, so absent keys leave "" (or null
                        // for version). getString coerces numbers, so a "ver" of 2 becomes "2".
                        if (j.has("name")) {
                            addon.setName(j.getString("name"));
                        }
                        if (j.has("language")) {
                            addon.setLanguage(j.getString("language"));
                        }
                        if (j.has("link")) {
                            addon.setLink(j.getString("link"));
                        }
                        if (j.has("ver")) {
                            // The server's key is "ver", not "version".
                            addon.setVersion(j.getString("ver"));
                        }
                        if (j.has("summary")) {
                            addon.setSummary(j.getString("summary"));
                        }
                        // Entries are kept in the server's order, duplicates included.
                        result.add(addon);
                    }
                }
            } else {
                Log.e("DownloadDictionaryList", "server is not reachable or json doc format is invalid");
                showToast(activity, R.string.server_download_dict_failed);
            }
        } catch (JSONException e) {
            // This is thrown for a body that cannot be parsed or for an "addon" value that is not
            // an array; entries already added stay in the returned list.
            Log.e("DownloadDictionaryList", "getDictionariesAddOn got JSONException: " + e.getMessage());
            showToast(activity, R.string.server_download_dict_failed);
        }
        return result;
    }

}
