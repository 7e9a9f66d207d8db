package com.rensatia.android.dextrlite.server;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.rensatia.android.dextr.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import secure.https.client.SslConnectionFactory;

public class DictionaryDownloader {

    /**
     * The name is appended to the URL path as it stands, with no encoding, so it must already be
     * valid in a URL.
     */
    private final String dictionaryFileName;
    private final Activity activity;

    /**
     * Constructor
     * @param activity
     * @param dictionaryFileName
     */
    public DictionaryDownloader(Activity activity, final String dictionaryFileName) {
        this.activity = activity;
        this.dictionaryFileName = dictionaryFileName;
    }

    /**
     * Utility function to read dictionary file as data stream
     * @param input
     * @return array of bytes of dictionary file
     */
    private byte[] readAll(InputStream input) throws IOException {
        // Copies the stream in 1 KB chunks until read returns -1, so the whole file is held in
        // memory; an empty stream gives a zero-length array.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int read = input.read(buffer, 0, buffer.length); read != -1; read = input.read(buffer, 0, buffer.length)) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Utility function to download dictionary file from server
     * @param serverUrl
     * @param xSignature
     * @param packageName
     * @param fileName
     * @return  array of bytes in downloaded
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    private byte[] downloadFile(final String serverUrl, final String xSignature, final String packageName, final String fileName)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // serverUrl must end with "/", because "dict" is appended directly; for example, "base/"
        // and "en.dic" give "base/dict/en.dic".
        URL downloadUrl = new URL(serverUrl + "dict" + "/" + fileName);
        HttpsURLConnection urlConnection = SslConnectionFactory.openConnection(downloadUrl);
        // The read timeout limits each stalled read, not the whole transfer, so a large file that
        // arrives slowly but steadily still completes.
        urlConnection.setReadTimeout(30000 /* milliseconds */);
        urlConnection.setConnectTimeout(120000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("x-signature", xSignature);
        urlConnection.setRequestProperty("x-requested-with", packageName);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        //Starts the query
        urlConnection.connect();

        int httpResponse = urlConnection.getResponseCode();
        Log.d("DownloadDictionary", "DownloadDictionary downloadUrl: Response code is: " + httpResponse);

        // Starts as an empty array, so any status other than 200 returns zero bytes rather than
        // null.
        byte[] buffer = new byte[0];
        if(HttpURLConnection.HTTP_OK == httpResponse) {
            InputStream inputStream = urlConnection.getInputStream();
            buffer = readAll(inputStream);
            if(inputStream != null) inputStream.close();
        }
        urlConnection.disconnect();
        return buffer;
    }

    /**
     * Main function to download dictionary
     * @return array of bytes of downloaded dictionary
     */
    public byte[] download() {
        // Stays null if any caught step throws; that null is how callers learn the download
        // failed.
        byte[] buffer = null;
        try {
            String serverUrl = activity.getResources().getString(R.string.downdict_server_url);
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            String xRequestedWith = activity.getPackageName();
            String xSignature = null;
            // Only the digest of the last signature survives the loop; if the array is empty,
            // xSignature stays null and is sent as the header value.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                // A 32-byte SHA-256 digest becomes 44 Base64 characters, with no line break, which
                // a header value may not hold.
                xSignature = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
            buffer = downloadFile(serverUrl, xSignature, xRequestedWith, this.dictionaryFileName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DownloadDictionary", "Package Name not found: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("DownloadDictionary", "No such algorithm: " + e.toString());
        } catch (KeyManagementException e) {
            Log.e("DownloadDictionary", "KeyManagementException: " + e.toString());
        } catch (IOException e) {
            Log.e("DownloadDictionary", "IOException: " + e.toString());
        }
        return buffer;
    }
}
