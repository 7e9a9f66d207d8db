/*
 * Lets the user pick the primary dictionary language from a single-choice list filled by
 * DictionaryManager, with the current language pre-checked. Picking a different language stores
 * its id, sends an analytics event and posts message 0 to the caller's handler. Picking the
 * current language only closes the dialog. The window is attached to the caller's token as an
 * attached dialog, and it closes when it loses focus or Cancel is pressed.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;

public class LanguageSelectionDialog extends Dialog implements android.view.View.OnClickListener{

	private DictionaryManager languageProvider;
	
	
	/**
	 * Window token of the host view. It is copied into the layout params so the dialog attaches to
	 * that window.
	 */
	private IBinder token;
	/**
	 * Id of the checked language. The click handler compares against it so that re-picking the
	 * same language triggers no update.
	 */
	private int selectedLanguage;
	private Handler handler;
	
	public LanguageSelectionDialog(Context context, IBinder binder, DictionaryManager provider, Handler mHandler) {
		super(context);
		this.token = binder;
		languageProvider = provider;
		this.handler = mHandler;
		
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.language_selection_dialog);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = token;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		// Changes how this window interacts with the input method, and keeps the window from being
		// forced full screen.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setTitle(getContext().getResources().getString(R.string.title_language_selection));

		Button button = (Button) findViewById(R.id.language_selction_cancel_btn);
		button.setOnClickListener(this);
		
		ListView listView = (ListView) findViewById(R.id.language_selection_list_view);
		listView.setDivider(getContext().getResources().getDrawable(android.R.drawable.divider_horizontal_dim_dark));		
		
		// Names and ids are read as parallel arrays. List row i shows languages[i], and the click
		// handler maps it to ids[i].
		final String[] languages = languageProvider.getLanguageNames();
		final int[] ids = languageProvider.getLanguageIds();
		// With null names no adapter is set. The list stays empty, so the item listener never
		// fires.
		if (languages != null) {
			ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.language_selection_list_radio_item, languages);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			selectedLanguage = languageProvider.getSelectedLanguage();
			// Checks the first row whose id matches the stored selection. If no id matches, no row
			// is checked.
			for ( int i = 0; i < ids.length; i++) {
				if (ids[i] == selectedLanguage) {
					listView.setItemChecked(i, true);
					break;
				}
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectedLanguage != ids[position]) {
					selectedLanguage = ids[position];
					languageProvider.setSelectedLanguage(ids[position]);
					TrackerManager.sendEvent("Dextr Language Dictionaries", 
							"Primary Language", 
							languages[position], 0, getContext());
					if (handler!= null) {
						// Removing any pending message 0 before posting a new one 100 ms later
						// means several quick changes leave only one message queued.
						handler.removeMessages(0);
						handler.sendMessageDelayed(handler.obtainMessage(0), 100);
					}
				}
				dismiss();
			}
		});
    }

    @Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// Closes the dialog once it loses focus, for example when the user touches another window.
		if (!hasFocus) {
			dismiss();
		}
    }

}
