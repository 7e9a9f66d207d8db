/*
 * Progress dialog with a custom layout showing a title line and, optionally, a downloading status
 * line; InstallationStepC uses it with the status hidden and a plain message as the title.
 */
package com.rensatia.android.dextrlite.install.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensatia.android.dextr.R;

public class DownloadProgressDialog extends ProgressDialog {

	private final Context context;
	private final String dictionaryName;
	private final boolean showStatus;
	TextView nameView;
	TextView statusView;
	
	/**
	 * The values are only stored here; the views are looked up in onCreate, which runs when the
	 * dialog is first shown.
	 */
	public DownloadProgressDialog(final Activity context,
			final String dictionaryName, final boolean showStatus) {
		super(context);
		this.dictionaryName = dictionaryName;
		this.showStatus = showStatus;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_download);

		nameView = (TextView) findViewById(R.id.tv_downloading_dictionary_name);
		statusView = (TextView) findViewById(R.id.tv_downloading);

		// With status shown, the name is wrapped in the dictionary format string; otherwise the
		// text appears unchanged.
		if (showStatus) {
			statusView.setVisibility(View.VISIBLE);
			nameView.setText(String.format(context.getString(R.string.dictionary), dictionaryName));
		} else {
			statusView.setVisibility(View.GONE);
			nameView.setText(dictionaryName);
		}

	}
}
