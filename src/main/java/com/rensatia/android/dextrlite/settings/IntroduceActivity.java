/*
 * Runs a full-screen, 22-page tutorial that the user steps through with the previous and next
 * buttons or by swiping horizontally on the page. Both kinds of input change currentPage and
 * forward and then call showPage. showPage chooses the texts, image and header group for that
 * index, then logs a tracking event. displayPage builds a fresh page view, fills it and slides it
 * into the ViewFlipper, then removes the old page so only one page stays attached.
 * updatePageCounter then refreshes the "(n/total)" label and hides whichever arrow would move out
 * of range.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;

public class IntroduceActivity extends Activity {

	/**
	 * Holds at most one page once a transition finishes, because displayPage removes the old child
	 * after each showNext.
	 */
	protected ViewFlipper pageFlipper;
	/**
	 * These four views are reassigned by every createPageView call, so they always refer to the
	 * page shown last. SwipeListener scrolls whatever scrollView holds at that moment.
	 */
	protected ScrollView scrollView;
	protected TextView questView;
	protected TextView answerView;
	protected ImageView imageView;
	protected TextView pageCounter;
	protected ImageButton prevButton;
	protected ImageButton nextButton;
	/**
	 * Touch coordinates saved at ACTION_DOWN and compared with the ACTION_UP position to sort a
	 * gesture into a scroll or a page swipe.
	 */
	private float downX, upX;
	private float downY, upY;
	private boolean moved;
	/**
	 * Zero-based index of the page shown, kept within 0..lastPage by the bounds checks in both
	 * button listeners and in the swipe handler.
	 */
	private int currentPage;
	private int lastPage;
	/**
	 * Direction of the last navigation, set just before showPage; displayPage reads it to pick the
	 * in/out animation pair.
	 */
	private boolean forward;
	protected TextView titleView;

	/**
	 * Inflates the tutorial page layout without a parent and stores its inner views in fields. The
	 * scroll view, not the inflated root, is what later goes into the flipper.
	 */
	private View createPageView() {
		View layout =  getLayoutInflater().inflate(R.layout.layout_page_tutorial, null);
		scrollView = (ScrollView)layout.findViewById(R.id.tutorial_contentpage_scroll);

		questView = (TextView) scrollView.findViewById(R.id.text_quest);

		answerView = (TextView) scrollView.findViewById(R.id.text_answer);
		imageView = (ImageView) scrollView.findViewById(R.id.img_page);
		scrollView.setOnTouchListener(new SwipeListener());
		return layout;
	}


	/**
	 * Maps a page index to its title string, detail text and image, then sets the shared header.
	 * Indexes 0–3, 4–10, 11–13, 14–19 and 20–21 each share one header string. An index outside
	 * 0..21 falls to default and changes no view, but the tracking event below is still sent.
	 */
	private void showPage(int num) {
		Resources res = getResources();
		switch(num) {
		case 0:
			displayPage(res.getString(R.string.title_tutorial_page1), res.getText(R.string.details_tutorial_page1),
					res.getDrawable(R.drawable.tutorial_01));
			titleView.setText(res.getString(R.string.title_tutorial_1234));
			break;
		case 1:		
			displayPage(res.getString(R.string.title_tutorial_page2), res.getText(R.string.details_tutorial_page2),
					res.getDrawable(R.drawable.tutorial_02));
			titleView.setText(res.getString(R.string.title_tutorial_1234));
			break;
		case 2:
			displayPage(res.getString(R.string.title_tutorial_page3), res.getText(R.string.details_tutorial_page3),
					res.getDrawable(R.drawable.tutorial_03));
			titleView.setText(res.getString(R.string.title_tutorial_1234));
			break;
		case 3:
			displayPage(res.getString(R.string.title_tutorial_page4), res.getText(R.string.details_tutorial_page4),
					res.getDrawable(R.drawable.tutorial_04));
			titleView.setText(res.getString(R.string.title_tutorial_1234));
			break;
		case 4:
			displayPage(res.getString(R.string.title_tutorial_page5), res.getText(R.string.details_tutorial_page5),
					res.getDrawable(R.drawable.tutorial_05));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 5:
			displayPage(res.getString(R.string.title_tutorial_page6), res.getText(R.string.details_tutorial_page6),
					res.getDrawable(R.drawable.tutorial_06));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 6:
			displayPage(res.getString(R.string.title_tutorial_page7), res.getText(R.string.details_tutorial_page7),
					res.getDrawable(R.drawable.tutorial_07));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 7:
			displayPage(res.getString(R.string.title_tutorial_page8), res.getText(R.string.details_tutorial_page8),
					res.getDrawable(R.drawable.tutorial_08));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 8:
			displayPage(res.getString(R.string.title_tutorial_page9), res.getText(R.string.details_tutorial_page9),
					res.getDrawable(R.drawable.tutorial_09));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 9:
			displayPage(res.getString(R.string.title_tutorial_page10), res.getText(R.string.details_tutorial_page10),
					res.getDrawable(R.drawable.tutorial_10));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 10:
			displayPage(res.getString(R.string.title_tutorial_page11), res.getText(R.string.details_tutorial_page11),
					res.getDrawable(R.drawable.tutorial_11));
			titleView.setText(res.getString(R.string.title_tutorial_567891011));
			break;
		case 11:
			displayPage(res.getString(R.string.title_tutorial_page12), res.getText(R.string.details_tutorial_page12),
					res.getDrawable(R.drawable.tutorial_12));
			titleView.setText(res.getString(R.string.title_tutorial_121314));
			break;
		case 12:
			displayPage(res.getString(R.string.title_tutorial_page13), res.getText(R.string.details_tutorial_page13),
					res.getDrawable(R.drawable.tutorial_13));
			titleView.setText(res.getString(R.string.title_tutorial_121314));
			break;
		case 13:
			displayPage(res.getString(R.string.title_tutorial_page14), res.getText(R.string.details_tutorial_page14),
					res.getDrawable(R.drawable.tutorial_14));
			titleView.setText(res.getString(R.string.title_tutorial_121314));
			break;
		case 14:
			displayPage(res.getString(R.string.title_tutorial_page15), res.getText(R.string.details_tutorial_page15),
					res.getDrawable(R.drawable.tutorial_15));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 15:
			displayPage(res.getString(R.string.title_tutorial_page16), res.getText(R.string.details_tutorial_page16),
					res.getDrawable(R.drawable.tutorial_16));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 16:
			displayPage(res.getString(R.string.title_tutorial_page17), res.getText(R.string.details_tutorial_page17),
					res.getDrawable(R.drawable.tutorial_17));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 17:
			displayPage(res.getString(R.string.title_tutorial_page18), res.getText(R.string.details_tutorial_page18),
					res.getDrawable(R.drawable.tutorial_18));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 18:
			displayPage(res.getString(R.string.title_tutorial_page19), res.getText(R.string.details_tutorial_page19),
					res.getDrawable(R.drawable.tutorial_19));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 19:
			displayPage(res.getString(R.string.title_tutorial_page20), res.getText(R.string.details_tutorial_page20),
					res.getDrawable(R.drawable.tutorial_20));
			titleView.setText(res.getString(R.string.title_tutorial_151617181920));
			break;
		case 20:
			displayPage(res.getString(R.string.title_tutorial_page21), res.getText(R.string.details_tutorial_page21),
					res.getDrawable(R.drawable.tutorial_21));
			titleView.setText(res.getString(R.string.title_tutorial_2122));
			break;
		case 21:
			displayPage(res.getString(R.string.title_tutorial_page22), res.getText(R.string.details_tutorial_page22),
					res.getDrawable(R.drawable.tutorial_22));
			titleView.setText(res.getString(R.string.title_tutorial_2122));
			break;
		default:
			break;
		}
		
		//Send event for tracking each tutorial page.
		TrackerManager.sendEvent("Dextr Tutorial", "tutorial_page_loaded", "tutorial_page_" + num,num, this.getApplicationContext());
	}


	/**
	 * Each call inflates a new page instead of reusing one, so that the old and new pages can both
	 * sit in the flipper during the animation.
	 */
	private void displayPage(String title, CharSequence answer, Drawable image) {
		createPageView();

		imageView.setBackgroundDrawable(image);
		questView.setText(title);
		// Index 19, the twentieth page, parses its detail text as HTML; every other page only
		// wraps the resource text as a Spanned.
		if(currentPage == 19)
			answerView.setText(Html.fromHtml(answer.toString()));
		else
			answerView.setText(SpannedString.valueOf(answer));

		pageFlipper.addView(scrollView);

		// The animations must be set before showNext below, or the transition would use the pair
		// set for the previous move.
		if(forward) {
			pageFlipper.setInAnimation(this, R.anim.fadeinright_left);
			pageFlipper.setOutAnimation(this, R.anim.fadeoutright_left);
		}
		else {
			pageFlipper.setInAnimation(this, R.anim.fadeinleft_right);
			pageFlipper.setOutAnimation(this, R.anim.fadeoutleft_right);

		}

		// On the first call from onCreate the flipper holds only the new page, so it simply shows
		// without a transition. After that there are two children: showNext moves to the new one
		// and removeViewAt(0) drops the old one, keeping the child count at one.
		if(pageFlipper.getChildCount() > 1) {
			pageFlipper.showNext();
			pageFlipper.removeViewAt(0);
		}

		updatePageCounter();
	}

	/**
	 * With lastPage 21, page index 0 shows "(1/22)" and hides the previous arrow, and index 21
	 * shows "(22/22)" and hides the next arrow. Every page in between shows both arrows.
	 */
	private void updatePageCounter() {
		String pageNum = "(" + (currentPage + 1)+ "/" + (lastPage + 1) + ")";

		pageCounter.setText(pageNum);
		if(currentPage == 0) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);

		}
		else if(currentPage == lastPage) {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
		else  {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if(currentPage == lastPage){
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws
		// when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		setContentView(R.layout.did_you_know);

		titleView = (TextView) findViewById(R.id.title_did_you_know);
		pageCounter = (TextView)findViewById(R.id.total_page); 
		prevButton = (ImageButton) findViewById(R.id.imgbt_left);
		nextButton = (ImageButton) findViewById(R.id.imgbt_right);
		pageFlipper = (ViewFlipper) findViewById(R.id.scr_details);

		Button closeButton = (Button)findViewById(R.id.bt_close);
		// Close button acts like the back button
		closeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				IntroduceActivity.this.onBackPressed();
			}        	
		});

		// ON click for previous navigation button
		prevButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// The bounds check keeps currentPage from going below zero, so showPage never
				// receives -1.
				if(currentPage > 0) {
					currentPage--;
					forward = false;
					showPage(currentPage);
				}
			}
		});

		// ON click for next navigation button
		nextButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				if(currentPage < lastPage) {
					currentPage++;
					forward = true;
					showPage(currentPage);
				}
			}
		});

		// currentPage and lastPage must be set before the first showPage, because displayPage and
		// updatePageCounter read both of them.
		currentPage = 0;
		lastPage = 21;

		forward = false;
		showPage(0); 
		new SwipeListener();
	}


	/**
	 * Attached to each page's ScrollView. Because onTouch returns true for every event, the
	 * ScrollView's own touch scrolling does not run, so vertical drags are scrolled by hand here.
	 */
	public class SwipeListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				break;
			}

			case MotionEvent.ACTION_MOVE:{
				moved = true;
				break;
			}

			case MotionEvent.ACTION_UP:{
				upX = event.getX();
				upY = event.getY();
				// Vertical movement is tested first, so a diagonal drag with at least 100 px of
				// vertical travel scrolls instead of turning the page. The scroll is the negative
				// of the drag, so dragging up moves the content down the page.
				if(Math.abs(upY - downY) >= 100) {
					scrollView.smoothScrollBy(0,-(int)(upY - downY));
				}
				else if(Math.abs(upX - downX) >= 70) {
					if(upX < downX) {
						if(currentPage < lastPage) {
							currentPage++;
							forward = true;
							showPage(currentPage);
						}
					}
					else {
						if(currentPage > 0) {
							currentPage--;
							forward = false;
							showPage(currentPage);
						}
					}
				}
				break;
			}
			}
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();        
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}  

}
