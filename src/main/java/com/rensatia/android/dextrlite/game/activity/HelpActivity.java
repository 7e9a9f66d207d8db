/*
 * Builds the help screen. Five question-and-answer entries are read from string resources into
 * MedalDefinition objects, added to a list in order and shown in the list view through a
 * HelpAdapter. Opening the screen logs a help-displayed event. The close button logs help-closed
 * before finishing with a slide-down, while the back key finishes without sending that event.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.adapter.HelpAdapter;
import com.rensatia.android.dextrlite.game.model.MedalDefinition;

import java.util.ArrayList;

public class HelpActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);
		ImageButton closeButton = (ImageButton) findViewById(R.id.ib_help_screen_close_button);
		closeButton.setOnClickListener(this);

        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.helpScreenDisplayed, null);

		// MedalDefinition is used here as a plain holder: title carries the question, subtitle the
		// answer, and points the icon's mipmap resource id rather than a score.
		final MedalDefinition question1 = new MedalDefinition();
		question1.setTitle(getResources().getString(R.string.question_1));
		question1.setSubtitle(getResources().getString(R.string.question_1_answer));
		question1.setPoints(R.mipmap.icon_1);
		
		final MedalDefinition question2 = new MedalDefinition();
		question2.setTitle(getResources().getString(R.string.question_2));
		question2.setSubtitle(getResources().getString(R.string.question_2_answer));
		question2.setPoints(R.mipmap.icon_2);
		
		// Questions 3 and 4 also carry a hint in description and a sample image resource id in
		// count. Questions 1, 2 and 5 leave those two fields unset.
		final MedalDefinition question3 = new MedalDefinition();
		question3.setTitle(getResources().getString(R.string.question_3));
		question3.setSubtitle(getResources().getString(R.string.question_3_answer));
		question3.setDescription(getResources().getString(R.string.question_3_hint));
		question3.setCount(R.mipmap.sample_graph);
		question3.setPoints(R.mipmap.icon_3);
		
		final MedalDefinition question4 = new MedalDefinition();
		question4.setTitle(getResources().getString(R.string.question_4));
		question4.setSubtitle(getResources().getString(R.string.question_4_answer));
		question4.setDescription(getResources().getString(R.string.question_4_hint));
		question4.setCount(R.mipmap.sample_medals);
		question4.setPoints(R.mipmap.icon_4);
		
		final MedalDefinition question5 = new MedalDefinition();
		question5.setTitle(getResources().getString(R.string.question_5));
		question5.setSubtitle(getResources().getString(R.string.question_5_answer));
		question5.setPoints(R.mipmap.icon_5);
		
		// The order of the adds sets the display order, with question 1 first.
		final ArrayList<MedalDefinition> medals = new ArrayList<MedalDefinition>();
		medals.add(question1);
		medals.add(question2);
		medals.add(question3);
		medals.add(question4);
		medals.add(question5);
		
		ListView listView = (ListView) findViewById(R.id.lv_help);
		
		HelpAdapter adapter = new HelpAdapter(this);
		adapter.setItems(medals);
		
		listView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed has already begun finishing the activity. The slide-down transition
		// is applied after it, with no analytics event on this path.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ib_help_screen_close_button:
            AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.helpScreenClosed, null);
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			break;
		}
	}
}
