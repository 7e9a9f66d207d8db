/*
 * Lists the dictionary add-ons offered by the server that are not yet installed or whose server
 * version differs from the installed one, and installs one when its row is tapped. onCreate
 * reloads DictionaryManager and starts AddOnListLoadTask, whose result is stored in addOnList and
 * turned into rows by createAddOnScreen. A tap runs DictionaryDownloadTask, which checks the
 * dictionary limit and fetches the bytes. A worker thread then writes and extracts the profile
 * zip, sets the name+"_down" and name+"_check" flags, shuts the core down and switches the parent
 * to its installed tab. The default SharedPreferences are the shared state: the flags above, plus
 * the dictionary name mapped to the language found in the zip.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.AddOnState;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.server.DictionaryAddon;
import com.rensatia.android.dextrlite.server.DictionaryDownloader;
import com.rensatia.android.dextrlite.server.DictionaryListDownloader;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;
import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadAddOnList extends PreferenceActivity {

	/**
	 * Assigned on the UI thread once AddOnListLoadTask finishes; until then it is null and
	 * createAddOnScreen returns an empty screen.
	 */
	private ArrayList<DictionaryAddon> addOnList;
	private boolean installationFlow;
	private DictionaryManager dictionaryManager;
	/**
	 * Row keys are name+"_down", so removing the suffix gives back the dictionary name, e.g.
	 * "English_down" becomes "English". The task receives getParent(), the hosting tab activity,
	 * which it uses for toasts and UI posts.
	 */
	private final Preference.OnPreferenceClickListener installClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			String dictionaryName = preference.getKey().replace("_down", "");
			new DictionaryDownloadTask(getParent(), dictionaryName).execute();
			return true;
		}
	};
	/**
	 * Reused by markDictionaryInstalled to build preference keys; it is cleared before each key is
	 * built.
	 */
	private StringBuilder keyBuilder = new StringBuilder();

	/**
	 * Adds a row for each add-on whose "_down" flag is false or that has an update; installed
	 * dictionaries with matching versions get no row.
	 */
	private PreferenceScreen createAddOnScreen() {

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		int addPrefSize = 0;
		StringBuilder sb = null;
		boolean updateAvailable = false;
		String key = null;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		addPrefSize = addOnList != null ? addOnList.size() : 0;
		if (addOnList != null && addPrefSize > 0) {

			for (int i = 0; i < addPrefSize; i++) {
				key = addOnList.get(i).getName();
				sb = new StringBuilder();
				sb.setLength(0);
				sb.append(key);
				sb.append("_down");

				// Reset for each add-on so one update does not carry over to the next row.
				updateAvailable = false;
				// An update is offered when the dictionary is installed and the server version
				// string does not equal the installed version as text.
				if (dictionaryManager.isInstalled(addOnList.get(i).getName())
						&& addOnList.get(i).getVersion() != null
						&& !addOnList
								.get(i)
								.getVersion()
								.equals(
										String.valueOf(dictionaryManager
												.getInstalledVersion(addOnList
														.get(i).getName())))) {

					updateAvailable = true;
				}
				// Example: "French_down" true with server "2" and installed 2 gives "2" equals
				// "2", so no row; with server "3" the row is shown with the update layout.
				if (!prefs.getBoolean(sb.toString(), false)
						|| updateAvailable == true) {
					final Preference downPref = new Preference(this);
					downPref.setKey(sb.toString());
					if (updateAvailable) {
						downPref.setLayoutResource(R.layout.addon_manager_layout_update);
						// Update rows put the addon_update text in front of the add-on summary.
						downPref.setSummary(getString(R.string.addon_update)
								+ addOnList.get(i).getSummary());
					} else {
						downPref.setLayoutResource(R.layout.addon_manager_layout);
						downPref.setSummary(addOnList.get(i).getSummary());
					}

					downPref.setTitle(addOnList.get(i).getLanguage());

					downPref.setOnPreferenceClickListener(installClickListener);
					root.addPreference(downPref);

				}
			}
		}

		return root;
	}

	private class AddOnListLoadTask extends
			AsyncTask<Void, Void, ArrayList<DictionaryAddon>> {

		/**
		 * Shown in onPreExecute and dismissed in onAddOnsLoaded.
		 */
		ProgressDialog progressDialog = null;
		Activity activity = null;

		AddOnListLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<DictionaryAddon> doInBackground(Void... arg0) {

			// Runs off the UI thread; a null result is tolerated because createAddOnScreen checks
			// addOnList for null.
			DictionaryListDownloader downloader = new DictionaryListDownloader(
					activity);
			return downloader.getDictionaries();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(DownloadAddOnList.this);
			progressDialog.setTitle(getResources().getString(
					R.string.progress_title));
			progressDialog.setMessage(getResources().getString(
					R.string.progress_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(final ArrayList<DictionaryAddon> addOns) {
			onAddOnsLoaded(addOns);
		}

		/**
		 * addOnList must be assigned before createAddOnScreen runs, because that method reads the
		 * field.
		 */
		protected void onAddOnsLoaded(final ArrayList<DictionaryAddon> addOns) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					addOnList = addOns;
					setPreferenceScreen(createAddOnScreen());
				}
			});
		}
	}

	/**
	 * The byte[] result drives onDownloaded: null means the limit toast was already shown, an
	 * empty array counts as a failed download, and anything else is treated as the profile zip.
	 */
	private class DictionaryDownloadTask extends AsyncTask<String, Void, byte[]> {

		ProgressDialog progressDialog = null;
		Activity activity = null;
		String dictionaryName = null;

		DictionaryDownloadTask(Activity activity, String dictionaryName) {
			this.activity = activity;
			this.dictionaryName = dictionaryName;
		}

		@Override
		protected byte[] doInBackground(String... strings) {

			// The limit is checked before any network work, so a full profile never downloads.
			if (isDictionaryLimitReached()) {
				showToast(activity, R.string.server_download_dict_exceeded);
				progressDialog.dismiss();
				return null;
			} else {
				DictionaryDownloader downloader = new DictionaryDownloader(
						activity, dictionaryName);
				return downloader.download();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(DownloadAddOnList.this);
			progressDialog.setTitle(getResources().getString(
					R.string.progress_title));
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_install_addon));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(final byte[] data) {
			onDownloaded(data);
		}

		/**
		 * Called on the UI thread; the file work is moved to a new thread and UI changes are
		 * posted back through activity.
		 */
		protected void onDownloaded(final byte[] data) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Copying to internal storage in a thread.

			new Thread(new Runnable() {
				public void run() {

					if (data == null) {
						// An error was shown by the calling function
					} else if (data.length == 0) {
						Log.e("DownloadAddOnList",
								"Empty Dictionary Data. Invalid Dictionary File Name");
						showToast(activity, R.string.server_download_dict_failed);
					} else {
						try {
							// Extraction comes first so the "_down" flag is set only after the
							// files exist, and the core is restarted only after both.
							saveAndExtractProfile(activity, data, dictionaryName);
							markDictionaryInstalled(dictionaryName);
							reloadDictionaries();

							// Switching to the installed tab and posting AddOnState with enabled
							// true both touch the UI, so they run on the UI thread.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// Set the view to the In Installed Tab
									((AddOnTabActivity) getParent())
											.showInstalledTab();
									AddOnState state = new AddOnState();
									state.enabled = true;
									BusProvider.getBus().post(state);
								}
							});
							Log.e("DownloadAddOnList",
									"Save Dict completed of length: "
											+ data.length);
							TrackerManager
									.sendEvent(
											"Dextr Language Dictionaries",
											"Language Installed",
											dictionaryName,
											0,
											DownloadAddOnList.this
													.getApplicationContext());
						} catch (Exception e) {
							// Failures are logged and reported. If one occurs before
							// markDictionaryInstalled, the row stays listed.
							e.printStackTrace();
							showToast(activity, R.string.server_download_dict_failed);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Can be called from any thread because the toast is posted to the activity's UI thread.
	 */
	private void showToast(Activity activity, final int resId) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Writes the bytes to files/Profile.zip and extracts them into files/Profile. Closing in
	 * finally releases the file even when the write throws. The zip is deleted once extraction
	 * returns.
	 */
	private void saveAndExtractProfile(Activity activity, byte[] data,
			String dictionaryName) throws IOException {

		// Write the profile zip file to internal storage
		String downloadPath = activity.getFilesDir().getAbsolutePath();
		OutputStream out = new FileOutputStream(downloadPath
				+ "/Profile.zip");
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}

		// Extract the profile zip file
		String extractionPath = downloadPath + "/Profile.zip";
		File file = new File(extractionPath);
		if (file.exists()) {
			extractProfileZip(activity, extractionPath, dictionaryName);
		}
		file.delete();
	}

	/**
	 * Each entry is written under dest, and IOExceptions are rethrown as RuntimeException, which
	 * onDownloaded's catch reports as a failed install.
	 */
	private void extractProfileZip(final Context context, String sourcePath,
			String dictionaryName) {

		final String PROFILE_LANG = "Profile/Lang/";
		ZipFile zipFile = null;

		try {
			File extractionFile = new File(sourcePath);
			zipFile = new ZipFile(extractionFile);
			File dest = new File(extractionFile.getParentFile(), "Profile");
			dest.mkdir();

			for (Enumeration<? extends ZipEntry> enums = zipFile.entries(); enums
					.hasMoreElements();) {
				ZipEntry entry = enums.nextElement();
				String entryName = entry.getName();
				File file = new File(dest, entryName);
				// Entries whose name resolves outside dest, such as one beginning with "../", are
				// skipped entirely.
				if (!isInsideDirectory(dest, file)) {
					continue;
				}

				// Collect the language from the zip. It might not be the same
				// as the dictionary
				if (entryName != null && entryName.contains(PROFILE_LANG)
						&& !entry.isDirectory()) {

					String profileLang = entryName.substring(
							PROFILE_LANG.length(), entryName.length());
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					prefs.edit()
							.putString(dictionaryName, profileLang)
							.commit();
				}

				// Creates parent directories because a file entry may come before its directory
				// entry, or the zip may have no directory entry at all.
				file.getParentFile().mkdirs();
				if (!entry.isDirectory()) {
					copyZipEntry(file, entry, zipFile);
				} else {
					file.mkdirs();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths so "." and ".." segments are resolved first. Adding the separator
	 * keeps a sibling such as files/Profile2 from matching the prefix files/Profile.
	 */
	private static boolean isInsideDirectory(File dir, File file)
			throws IOException {

		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath)
				|| filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Copies the entry through a 1024-byte buffer until read returns -1. On an IOException the
	 * partial file is closed, deleted and the error rethrown; finally closes both streams on every
	 * path.
	 */
	private void copyZipEntry(File extractionFile, ZipEntry entry,
			ZipFile zipFile) {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(zipFile.getInputStream(entry), 1024);
			out = new BufferedOutputStream(
					new FileOutputStream(extractionFile), 1024);

			byte[] readBytes = new byte[1024];
			int read;
			while ((read = in.read(readBytes)) > 0) {
				out.write(readBytes, 0, read);
			}

			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			extractionFile.delete();
			throw new RuntimeException(e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Accepts null and ignores close errors so cleanup cannot hide the original exception.
	 */
	private static void closeQuietly(Closeable closeable) {

		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * "_down" true removes the row from this list the next time it is built; "_check" true is the
	 * checkbox key used by InstalledAddOnList, whose listener rebuilds its screen on "_check"
	 * changes.
	 */
	private void markDictionaryInstalled(String dictionaryName) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		keyBuilder.setLength(0);
		keyBuilder.append(dictionaryName);
		keyBuilder.append("_down");
		editor.putBoolean(keyBuilder.toString(), true);

		keyBuilder.setLength(0);
		keyBuilder.append(dictionaryName);
		keyBuilder.append("_check");
		editor.putBoolean(keyBuilder.toString(), true);
		editor.apply();
	}

	/**
	 * Four or more dictionaries in the running core count as the limit; with no core running the
	 * limit is never reached.
	 */
	private boolean isDictionaryLimitReached() {

		boolean limitExceeded = false;
		// Check if the Max Dictionary Limit has exceeded
		CoreEngine coreEngine = ProfileController.getHandler();
		if (coreEngine != null) {
			KPTParamDictionary[] dictionaries = coreEngine.getInstalledDictionaries();
			int length = dictionaries != null ? dictionaries.length : 0;
			if (length >= 4) {
				limitExceeded = true;
			}
		}
		return limitExceeded;
	}

	/**
	 * Releases the running core and resets ProfileController, so the next user finds no handler
	 * and loads the new profile.
	 */
	private void reloadDictionaries() {

		// Remember the core has to be initialized again with new profile data
		// to update the Core.
		CoreEngine coreEngine = ProfileController.getHandler();
		if (coreEngine != null) {
			coreEngine.release();
		}
		ProfileController.shutdown();
		ProfileController.reset();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		installationFlow = intent.getBooleanExtra(
				"installation_flow", false);

		// The bus registration is undone in onDestroy.
		BusProvider.getBus().register(this);
		// The manager is reloaded before the list is loaded because createAddOnScreen asks it for
		// installed state and versions.
		dictionaryManager = new DictionaryManager(this);
		dictionaryManager.reload();
		new AddOnListLoadTask(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Request code 1 closes this activity.
		case 1:
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.e("DownloadAddOnList", "Destroy DownloadAddon");
		BusProvider.getBus().unregister(this);
	}

	@Override
	public void onStateNotSaved() {

		super.onStateNotSaved();
	}

	/**
	 * Forwards the back press to the hosting tab activity as well.
	 */
	public void onBackPressed() {

		super.onBackPressed();
		getParent().onBackPressed();
	}
}
