/*
 * Runs one setup step where the user picks a dictionary to download for the device language. On
 * resume a background task fetches the full dictionary list, splits it into current-language and
 * other-language groups, and binds the first group to the main list. A download reported by either
 * adapter relabels the skip button to the "next" string, reveals the download-other button and
 * records the dictionary name and downloaded list. Those fields are then read by openHomeScreen
 * and by the other-language dialog. The skip button either leaves for the home screen or, before
 * any download, asks for confirmation first.
 */
package com.rensatia.android.dextrlite.install.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.install.adapter.DictionaryAdapter;
import com.rensatia.android.dextrlite.install.dialog.DownloadProgressDialog;
import com.rensatia.android.dextrlite.server.DictionaryAddon;
import com.rensatia.android.dextrlite.server.DictionaryListDownloader;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;

import java.util.ArrayList;
import java.util.Locale;

public class InstallationStepC extends AppCompatActivity implements
		View.OnClickListener {

	private Button skipButton;
	private Button downloadOtherButton;
	private ListView dictionaryList;
	private TextView titleText;

	/**
	 * The main list's adapter is built in onCreate; the other-language adapter is built lazily the
	 * first time the dialog opens.
	 */
	private DictionaryAdapter dictionaryAdapter;
	private DictionaryAdapter otherDictionaryAdapter;
	private Dialog otherDictionaryDialog;

	/**
	 * Shared by both adapters' download callbacks; it starts empty in onCreate and is replaced by
	 * the list each callback hands back.
	 */
	private ArrayList<DictionaryAddon> downloadedDictionaries;
	private ArrayList<DictionaryAddon> currentLanguageDictionaries;
	private ArrayList<DictionaryAddon> otherLanguageDictionaries;
	private ArrayList<DictionaryAddon> allDictionaries;

	/**
	 * Name of the last downloaded dictionary, passed to the home screen; it stays null if the user
	 * leaves without downloading.
	 */
	private String dictionaryName;

	/**
	 * Set in onResume, so the other-language adapter, created only from a click, gets the handler
	 * fetched on resume.
	 */
	private CoreEngine coreHandler;

	private String currentLanguageName;

	/**
	 * Same instance as the load task's progress dialog, kept here so onDestroy can dismiss it if
	 * the task has not.
	 */
	private ProgressDialog loadingDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_download_another_dictionary:
			// The dialog object is reused, but its content view is set again on every open, so its
			// views and their listeners are rebound each time.
			if(otherDictionaryDialog == null) {
				otherDictionaryDialog = new Dialog(this);
			}
			
			otherDictionaryDialog.setContentView(R.layout.download_other_dictionary_dialog);
			otherDictionaryDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Button skipAndFinishButton = (Button)otherDictionaryDialog.findViewById(R.id.bt_skip_and_finish);
			skipAndFinishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openHomeScreen();
					otherDictionaryDialog.dismiss();
				}
			});
			
			ListView otherDictionaryList = (ListView)otherDictionaryDialog.findViewById(R.id.lv_other_dictionary);
			if (otherDictionaryAdapter == null) {
				otherDictionaryAdapter = new DictionaryAdapter(this,
						coreHandler);
			}
			// The dialog shows the other-language group with the same downloaded list as the main
			// adapter and with the primary-only flag off.
			otherDictionaryAdapter.setDictionaries(otherLanguageDictionaries);
			otherDictionaryAdapter.setDownloaded(downloadedDictionaries);
			otherDictionaryAdapter.setPrimaryOnly(false);
			otherDictionaryAdapter.setListener(new DictionaryAdapter.DownloadListener() {

				@Override
				public void onDictionaryDownloaded(DictionaryAddon addOn,
						boolean downloadSuccess, String dictionaryName,
						ArrayList<DictionaryAddon> downloadedDictionaries) {
					// Updates the step screen the same way as the main adapter's callback, then
					// closes the dialog so that screen is visible.
					skipButton.setText(getString(R.string.next));
					downloadOtherButton.setVisibility(View.VISIBLE);
					InstallationStepC.this.dictionaryName = dictionaryName;
					titleText.setText(String.format(
							getString(R.string.dictionary_downloaded),
							dictionaryName));
					InstallationStepC.this.downloadedDictionaries = downloadedDictionaries;
					otherDictionaryDialog.dismiss();
				}
			});
			otherDictionaryList.setAdapter(otherDictionaryAdapter);
			otherDictionaryDialog.show();
			break;
		case R.id.bt_skip_download:
			// The button label doubles as state: it reads the "next" string only after a download
			// callback, so comparing it tells whether anything was downloaded.
			if (skipButton.getText().toString()
					.equalsIgnoreCase(getString(R.string.next))) {
				openHomeScreen();
			} else {
				// Nothing downloaded yet: a non-cancelable alert offers going back (close or
				// back-to-download) or continuing to the home screen anyway.
				final Dialog alertDialog = new Dialog(this);
				alertDialog.setContentView(R.layout.no_suggestion_alert_dialog);
				alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				ImageButton closeButton = (ImageButton)alertDialog.findViewById(R.id.ib_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();						
					}
				});
				
				Button cancelButton = (Button)alertDialog.findViewById(R.id.bt_back_to_download);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();						
					}
				});
				
				Button nextButton = (Button)alertDialog.findViewById(R.id.bt_ok);
				nextButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openHomeScreen();
						alertDialog.dismiss();						
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Binds the views and the main adapter; loading the list waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_installation_step_c);

		// Must exist before the load task reads its size in onPostExecute.
		downloadedDictionaries = new ArrayList<DictionaryAddon>();
		skipButton = (Button) findViewById(R.id.bt_skip_download);
		downloadOtherButton = (Button) findViewById(R.id.bt_download_another_dictionary);
		dictionaryList = (ListView) findViewById(R.id.lv_dictionary);
		titleText = (TextView) findViewById(R.id.tv_download_dictionary_title);

		skipButton.setOnClickListener(this);
		downloadOtherButton.setOnClickListener(this);

		// create adapter
		dictionaryAdapter = new DictionaryAdapter(this, ProfileController.getHandler());
		// After the first download the main adapter is switched to primary-only, then the step UI
		// is updated as in the dialog callback.
		dictionaryAdapter.setListener(new DictionaryAdapter.DownloadListener() {

			@Override
			public void onDictionaryDownloaded(DictionaryAddon addOn,
					boolean downloadSuccess, String dictionaryName,
					ArrayList<DictionaryAddon> downloadedDictionaries) {
				dictionaryAdapter.setPrimaryOnly(true);
				skipButton.setText(getString(R.string.next));
				downloadOtherButton.setVisibility(View.VISIBLE);
				InstallationStepC.this.dictionaryName = dictionaryName;
				InstallationStepC.this.downloadedDictionaries = downloadedDictionaries;
				titleText.setText(String.format(
						getString(R.string.dictionary_downloaded),
						dictionaryName));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler and the language name are refreshed on each resume, but the lists are only
		// built once.
		coreHandler = ProfileController.getHandler();

		currentLanguageName = Locale.getDefault().getDisplayLanguage();

		// Both lists stay null until filterDictionariesByLanguage runs, so the list is fetched on
		// each resume until a load completes and not again after that.
		if (currentLanguageDictionaries == null
				|| otherLanguageDictionaries == null) {
			new LoadDictionariesTask(this).execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Keeps a still-showing progress dialog from outliving the activity window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Splits allDictionaries into the two groups by comparing each entry against the device
	 * language; allDictionaries must already be set.
	 */
	private void filterDictionariesByLanguage() {
		currentLanguageDictionaries = new ArrayList<DictionaryAddon>();
		otherLanguageDictionaries = new ArrayList<DictionaryAddon>();

		for (DictionaryAddon dicLang : this.allDictionaries) {
			Locale l = Locale.getDefault();
			// An addon counts as current if its language equals the display language ignoring
			// case, contains it (for example "English" within "english (us)"), or its name
			// contains the locale string such as "en_US" or the language_code resource.
			if (dicLang.getLanguage().equalsIgnoreCase(currentLanguageName)
					|| (dicLang.getLanguage().toLowerCase(l).contains(currentLanguageName.toLowerCase(l)))
					|| (dicLang.getName().contains(l.toString()))
					|| (dicLang.getName().contains(getString(R.string.language_code)))) {
				currentLanguageDictionaries.add(dicLang);
			} else {
				otherLanguageDictionaries.add(dicLang);
			}
		}
		
		// Fallback when nothing matched: every addon whose lowercased name contains "en" moves
		// from the other group to the current group.
		if(currentLanguageDictionaries.isEmpty()) {
			for (DictionaryAddon dicLang : this.allDictionaries) {				
				if(dicLang.getName().toLowerCase(Locale.getDefault()).contains("en")) {
					currentLanguageDictionaries.add(dicLang);
					otherLanguageDictionaries.remove(dicLang);
				}
			}
		}

		Log.i(InstallationStepC.class.getName(), "Current language List : "
				+ currentLanguageDictionaries.size());
		Log.i(InstallationStepC.class.getName(), "Other language List : "
				+ otherLanguageDictionaries.size());
	}

	/**
	 * CLEAR_TOP drops activities above an existing home screen, and finish removes this step so
	 * Back does not return to it; the extra may be null.
	 */
	private void openHomeScreen() {
		Intent goHome = new Intent(InstallationStepC.this,
				HomeScreenStepActivity.class);
		goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		goHome.putExtra("dictionary_name", dictionaryName);
		startActivity(goHome);
		finish();
	}

	/**
	 * Shows a blocking progress dialog, fetches the list off the UI thread, then filters and binds
	 * the result on the UI thread.
	 */
	private class LoadDictionariesTask extends
			AsyncTask<Void, Void, ArrayList<DictionaryAddon>> {

		ProgressDialog progressDialog = null;
		/**
		 * Passed to DictionaryListDownloader as its context.
		 */
		Activity activity = null;

		LoadDictionariesTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new DownloadProgressDialog(
					InstallationStepC.this,
					getResources().getString(R.string.progress_message), false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			loadingDialog = progressDialog;
		}

		@Override
		protected ArrayList<DictionaryAddon> doInBackground(Void... params) {

			DictionaryListDownloader downloader = new DictionaryListDownloader(
					activity);
			return downloader.getDictionaries();
		}

		@Override
		protected void onPostExecute(ArrayList<DictionaryAddon> result) {

			// The dialog is dismissed before the lifecycle checks, so it closes even when the
			// activity is going away.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// isDestroyed is only checked on API 18 and above; isFinishing covers older devices
			// and an activity that is closing.
			if (Build.VERSION.SDK_INT >= 18 && InstallationStepC.this.isDestroyed())
				return;
			if(InstallationStepC.this.isFinishing())
				return;
			
			allDictionaries = result;

			filterDictionariesByLanguage();

			dictionaryAdapter.setDictionaries(currentLanguageDictionaries);
			dictionaryAdapter.setDownloaded(downloadedDictionaries);
			dictionaryList.setAdapter(dictionaryAdapter);

			
			// The download-other button is shown only if some current-language addon shares its
			// language with an already downloaded dictionary; the break ends only the inner loop,
			// and the flag stays true once set. Example: on the first load nothing is downloaded,
			// the size check fails and the button is hidden.
			boolean currentLanguageDictionaryDownloaded = false;
			if(downloadedDictionaries.size() > 0) {
				for (DictionaryAddon dictionaryFound : currentLanguageDictionaries) {
					for (int i = 0; i < downloadedDictionaries.size(); i++) {
						if (dictionaryFound.getLanguage().equals(downloadedDictionaries.get(i).getLanguage())) {
							currentLanguageDictionaryDownloaded = true;
							break;
						}
					}
				}
			}
			if (currentLanguageDictionaryDownloaded)
				downloadOtherButton.setVisibility(View.VISIBLE);
			else
				downloadOtherButton.setVisibility(View.INVISIBLE);
		}
	}
}
