/*
 * Shows a horizontal strip of word suggestions for an input method: the user can scroll it with
 * gestures, pick an item by tapping or by dragging up off the strip, and expand the list into a
 * popup window. updateSuggestions stores the list and posts a refresh to the inner handler. The
 * refresh either redraws the strip or rebuilds the popup if it is open. onDraw does the layout as
 * well as the painting: it fills the shared itemOffsets, itemWidths and contentWidth, which the
 * scroll, snap and measure code read later. Popup show and hide are posted to the handler, and the
 * touch, click and popup paths call into the service and input view supplied by setService and
 * setInputView.
 */
package com.rensatia.android.dextrlite.candidate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrBaseKeyboardView;
import com.rensatia.android.dextrlite.keyboards.DextrIME;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;
import com.keypoint.core.corehandler.Counter;

import java.util.ArrayList;
import java.util.List;

public class DextrCandidateView extends View implements View.OnClickListener {

	/**
	 * Static, so every instance shares one value. updateSuggestions recomputes it as a fraction of
	 * the font size, and onDraw uses it for item widths and drawing offsets.
	 */
	protected static int horizontalPadding = 12;
	protected final Context context;
	protected int screenWidth;
	protected int screenHeight;
	protected int orientation;
	protected int screenLayoutSize;
	protected int itemCount;
	protected Drawable selectorBackground;
	protected DextrBaseKeyboardView inputView;
	protected int stripeHeight;
	protected DextrIME ime;
	/**
	 * Both arrays have room for 500 items; updateSuggestions caps itemCount at 500 so onDraw stays
	 * in range.
	 */
	protected final int[] itemWidths = new int[500];
	protected final int[] itemOffsets = new int[500];
	protected boolean isComposing;
	protected boolean hasPrediction;
	/**
	 * The constructor sets only some of these widths, depending on orientation and screen size;
	 * the rest stay 0. onMeasure reads them to size the strip and popup.
	 */
	protected int portraitWidth = 0;
	protected int landscapeWidth = 0;
	protected int rightHandWidth = 0;
	protected int leftHandWidth = 0;
	protected int thumbzWidth = 0;
	protected Configuration configuration;

	/**
	 * Picks the 0.35 rather than the 0.25 font-size factor for horizontalPadding in
	 * updateSuggestions.
	 */
	private boolean largeFont;
	private PopupWindow suggestionPopup;
	private PopupWindow composingPopup;
	private TextView composingTextView;
	/**
	 * Created on the constructing thread, so posted refreshes and popup changes run later on that
	 * thread's looper.
	 */
	private final CandidateHandler handler = new CandidateHandler();
	private LevelListDrawable itemBackground;
	protected int[] textColors;
	protected Paint paint;
	private Typeface typeface;
	protected int verticalPadding;
	protected boolean haveNewWord;
	protected int buttonWidth;
	protected int popupWidth;
	/**
	 * -1 means no pending touch; when it is at least 0, onDraw hit-tests it against item bounds to
	 * set pressedIndex.
	 */
	protected int lastTouchX = -1;
	protected Rect bgPadding;
	protected Rect contentPadding;
	protected Rect selectionRect = null;
	protected GestureDetector gestureDetector;
	/**
	 * -1 means nothing is selected; onDraw highlights this index, and commitSelection picks it
	 * when the popup is closed.
	 */
	protected int pressedIndex;
	private boolean scrolling;
	private int scrolledX;
	private int keyHeight;
	
	private int closeButtonHeight;
	private DextrCandidateExpandedView expandedView;
	private ScrollView popupScrollView;
	private static final ArrayList<Counter> EMPTY_SUGGESTIONS = new ArrayList<Counter>();
	/**
	 * onDraw moves the scroll position toward this value in steps of 200 pixels until they match.
	 */
	protected int targetScrollX;
	/**
	 * Sum of all item widths from the last onDraw; used as the scroll range and as the limit for
	 * scrolling and snapping.
	 */
	protected int contentWidth;
	protected ArrayList<Counter> suggestions = new ArrayList<Counter>();
	private View popupView;
	/**
	 * Read on ACTION_UP to snap to an item edge, but only when the user has not scrolled by hand.
	 */
	private boolean snapLeft = false;
	private boolean snapRight = false;
	private boolean scrolledByUser = false;
	
	private boolean touchOnItem = false;//a touch down event is over an item
	protected DextrPreferenceManager settings;
	
	/**
	 * Message codes: 1 refreshes, 2 shows the String in obj as composing text, 3 dismisses the
	 * composing popup, 4 shows and 5 hides the suggestion popup. Posting delays the work until the
	 * current call has returned.
	 */
	class CandidateHandler extends Handler {
		
		/**
		 * The delay is in milliseconds; every caller in this class passes 0, which just queues the
		 * message behind pending ones.
		 */
		public void postRefresh(int delay) {
			sendMessageDelayed(obtainMessage(1, 0, 0, null), delay);
		}

		public void postShowPopup(int delay) {
			sendMessageDelayed(obtainMessage(4, 0, 0, null), delay);
		}

		public void postHidePopup(int delay) {
			sendMessageDelayed(obtainMessage(5, 0, 0, null), delay);
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // refresh suggestions
				refreshSuggestions();
				break;
			case 2: // update composing text
				final String text = (String) msg.obj;
				showComposingText(text);
				break;
			case 3: // clear composing text
				if (composingPopup != null && composingPopup.isShowing()) {
					composingPopup.dismiss();
				}
				break;
			case 4: // show popup
				showPopup();
				break;
			case 5: // hide popup
				hideSuggestionPopup();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set by showPopup and cleared by hideSuggestionPopup; showPopup uses it to play the click
	 * sound only when the popup first opens.
	 */
	private boolean popupShowing = false;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public DextrCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Field initializers, including logTag at the bottom, run right after super(), so the base
        // tag is already set here; the hash code keeps log lines from different instances apart.
        logTag += "_" + hashCode();
		
		this.context = context;

        // When the view is built with the IME itself as context, it shares the IME's settings
        // store; otherwise it makes its own manager on the application context.
        if (context instanceof DextrIME) {
            settings = ((DextrIME)context).getSettingsStore();
        } else {
            settings = new DextrPreferenceManager(context.getApplicationContext());
        }
		
		Resources res = context.getResources();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		/* GET THE DISPLAY SIZE */
		
		if(Build.VERSION.SDK_INT < 13)
		{
			// Display.getSize only exists from API 13, so older releases use the deprecated
			// getters.
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		
		/* get configuration object */
		
		configuration = getResources().getConfiguration();
		
		/* get orientation */
		
	  	orientation = configuration.orientation;
	  	
	  	/* get layout */
	  	
	  	screenLayoutSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	  	

	  	/* GET SELECTOR BACKGROUND */
	  	
		selectorBackground = res.getDrawable(R.drawable.list_selector_background);
		// Forces a pressed, focused state; in the code shown, this drawable is used only for its
		// padding in onMeasure.
		selectorBackground.setState(new int[] {android.R.attr.state_enabled,
				android.R.attr.state_focused, android.R.attr.state_window_focused,
				android.R.attr.state_pressed});
		
		
		/* SET STRIP HEIGHT */
		
		stripeHeight = (int) (res.getDimensionPixelSize(R.dimen.candidate_stripe_height) * settings.getCandidateScaleSize());
		
		/* SET KEY HEIGHT */
		
		keyHeight = res.getDimensionPixelSize(R.dimen.abc_keyboard_key_height);

		/* GET ITEM BACKGROUND */
		
		itemBackground = (LevelListDrawable) res.getDrawable(R.drawable.candidate_item_background);
		
		/* GET TEXT COLOR */
		
		textColors = new int[6];
		// Index 0 colours highlighted or new-word items; indexes 1 to 5 colour items in positions
		// 0, 1, 2, 3 and 4 onward when they are not highlighted.
		textColors[0] = res.getColor(R.color.candidate_normal);
		textColors[1] = res.getColor(R.color.candidate_txt_color_2);
		textColors[2] = res.getColor(R.color.candidate_txt_color_1);
		textColors[3] = res.getColor(R.color.candidate_txt_color_3);
		textColors[4] = res.getColor(R.color.candidate_txt_color_4);
		textColors[5] = res.getColor(R.color.candidate_txt_color_5);
		
		/* PAINT ATTRIBUTES */
		
		paint = new Paint();
		paint.setColor(textColors[0]);
		paint.setAntiAlias(true);
		paint.setTextSize(res.getDimensionPixelSize(R.dimen.candidate_font_size) * settings.getCandidateScaleSize());
		paint.setStrokeWidth(0);
		
		/* TYPEFACE MUST BE APPLIED TO PAINT */
		
		typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/RobotoCondensed_Regular.ttf");
		
		if (typeface != null)
		{
			paint.setTypeface(typeface);
		}
		
		/* GESTURE SET */
		
		gestureDetector = new GestureDetector(context, gestureListener);
		
		/* GET SCREEN WIDTH FROM DEVICE DEPENDING ON ITS ORIENTATION */
		
	  	if (orientation == Configuration.ORIENTATION_PORTRAIT)
	  	{
	  		portraitWidth = calculatePortraitWidth();
	  	} else
	  	{
	  		if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
	  		{
	  			leftHandWidth = calculateLeftHandWidth();
	  			rightHandWidth = calculateRightHandWidth();
	  			thumbzWidth = calculateThumbzWidth();
	  			
	  			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	  			String keyboardtype = sp.getString("key_pref_keyboard_type", null);
	  			if (keyboardtype != null && keyboardtype.equalsIgnoreCase((context.getString(R.string.keyboard_type_2))))
	  			{
	  				landscapeWidth = calculateLandscapeWidth();
	  			}
	  		} else
	  		{
	  			landscapeWidth = calculateLandscapeWidth();
	  		}
	  	}
	  	
	  	// onMeasure fills this with the selector background's padding.
	  	bgPadding = new Rect();
	}


	/**
	 * refreshMetrics sets the text size again from resources at the start of every onDraw, so the
	 * font size given here lasts only until the next draw.
	 */
	public void setStripeAndFontSize(int stripeHeight, int fontSize) {
		this.stripeHeight = stripeHeight;
		if (paint != null) {
			paint.setTextSize(fontSize);
		}
	}

	/**
	 * Does nothing while the view is not shown. The popup and its TextView are created on first
	 * use. A null text leaves an existing popup as it is.
	 */
	public void showComposingText(String ctext) {
		if (!isShown()) {
			return;
		}

		if (composingPopup == null) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			composingPopup = new PopupWindow(context);
			composingTextView = (TextView) inflate.inflate(
					R.layout.composingtext, null);
			composingPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			composingPopup.setContentView(composingTextView);
			composingPopup.setBackgroundDrawable(null);
		}

		if (ctext != null) {
			composingPopup.setContentView(composingTextView);
			composingTextView.setText(ctext);
			final Resources res = context.getResources();
			composingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.composing_text_size) * settings.getCandidateScaleSize());
			int width;
			int height;

			// Measuring with UNSPECIFIED specs gives the text view's natural size, which then
			// becomes the popup size.
			composingTextView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));

			width = composingTextView.getMeasuredWidth();
			height = composingTextView.getMeasuredHeight();

			int xLocation = 0;
			int yLocation = -1;
			int offsets[] = new int[2];
			getLocationInWindow(offsets);
			// Places the popup's bottom edge at the strip's top in window coordinates; for
			// example, a strip at y 800 with a 60 pixel popup gives y 740.
			yLocation = offsets[1] - height;

			if (composingPopup.isShowing()) {
				composingPopup.update(xLocation, yLocation, width, height);
			} else {
				composingPopup.setWidth(width);
				composingPopup.setHeight(height);
				composingPopup.showAtLocation(this, Gravity.NO_GRAVITY,
						xLocation, yLocation);
			}
			composingTextView.setVisibility(View.VISIBLE);
		}
	}

	public void onClearSuggestions() {
	}
	
	public synchronized void updateSuggestions(List<Counter> predictions,
			boolean completions, boolean typedWordValid,
			boolean haveMinimalSuggestion) {
		// completions becomes hasPrediction, typedWordValid becomes isComposing, and
		// haveMinimalSuggestion becomes haveNewWord, which onDraw and the popup use to style the
		// first two items.
		this.hasPrediction = completions;
		this.isComposing = typedWordValid;
		this.haveNewWord = haveMinimalSuggestion;
		
		if (predictions != null){
			int ii = Math.min(predictions.size(), 500);
			for (Counter x : predictions) {
				this.suggestions.add(x);
				ii--;
				if (ii == 0) {
					break;
				}
			}
		}

		final Resources res = context.getResources();

		// Clears scroll and touch state so that a pressed index or touch from the previous list
		// does not carry over to the new one.
		scrolledX = 0;
		lastTouchX = -1;
		itemCount = 0;
		pressedIndex = -1;

		if (largeFont) {
			// For example, a 40 pixel font size gives a padding of 14 here and 10 in the branch
			// below.
			horizontalPadding = (int) (res.getDimensionPixelSize(R.dimen.candidate_font_size) * 0.35f);
		} else {
			horizontalPadding = (int) (res.getDimensionPixelSize(R.dimen.candidate_font_size) * 0.25f);
		}

		if (predictions != null) {
			// A new list is built, so later changes to the caller's list do not change what is
			// drawn.
			this.suggestions = new ArrayList<Counter>(predictions);
			
			if (this.suggestions != null && this.suggestions.size() > 0) {
				itemCount = this.suggestions.size();
				// Keeps itemCount within the 500-slot offset and width arrays.
				if (itemCount > 500) {
					itemCount = 500;
				}
				
				// With a new word, the second entry becomes the default selection, so committing
				// without a touch picks index 1.
				if (haveMinimalSuggestion)
				{
					pressedIndex = 1;
				}
			} else {
				Log.e(logTag, " => setSuggestions():mSuggestions=null");
			}

			scrollTo(0, 0);
			targetScrollX = 0;
		} else {
			this.suggestions = new ArrayList<Counter>();
		}
		
		// The refresh runs on the handler after this method returns, and either redraws the strip
		// or rebuilds the open popup.
		handler.postRefresh(0);
	}
	
	public void setSuggestions(ArrayList<Counter> predictions)
	{	
	}

	public void setComposingText(String text) {

	}

	/**
	 * Hands the index to the IME only when it lies in 0 to size-1; for example, -1 or an index
	 * equal to the list size returns false without calling the IME.
	 */
	public boolean pickSuggestion(int index) 
	{
		boolean picked = false;
		if(suggestions != null)
		if(index >= 0)
		if(index < suggestions.size())
		{
			ime.pickSuggestion(index);
			picked = true;
		}
		return picked;
	}

	/**
	 * While the popup is showing, the index comes from the expanded view's own selection and a
	 * hide is posted; otherwise the strip's pressedIndex is used.
	 */
	public boolean commitSelection(boolean playKeyClickSound)
	{
		if (playKeyClickSound)
		{
			ime.onSoundKey(0);
		}
		onClearSuggestions();

		if (suggestionPopup != null) {
			if (suggestionPopup.isShowing()) {
				postHidePopup();
				return pickSuggestion(expandedView.pressedIndex);
			}
		}
		return this.pickSuggestion(pressedIndex);
	}
	
	/**
	 * When true, the next refresh keeps the current scroll position; refreshSuggestions clears it
	 * after any non-null refresh.
	 */
	private boolean skipScrollReset = false;

	public void refreshSuggestions() {

		if (suggestions == null) {
			postHidePopup();
		} else {
			// An open popup is rebuilt with the current list; otherwise the strip scrolls back to
			// the start and is redrawn.
			if (suggestionPopup != null && suggestionPopup.isShowing()) {
				showPopup();
			} else {
				
				if (!skipScrollReset) {
					scrollTo(0, 0);
					targetScrollX = 0;
				}
				invalidate(); // this calls onDraw
			}
			skipScrollReset = false;
		}
	}

	protected void refreshMetrics() {
		final Resources res = context.getResources();
		float cScale = settings.getCandidateScaleSize();
		// For example, a 30 pixel font dimension at scale 1.2 gives a text size of 36; vertical
		// padding is scaled the same way.
		verticalPadding = (int) (res.getDimensionPixelSize(R.dimen.candidate_vertical_padding) * cScale);
		paint.setTextSize(res.getDimensionPixelSize(R.dimen.candidate_font_size) * cScale);

	}

	/**
	 * Reports the content width from the last onDraw as the horizontal scroll range.
	 */
	@Override
	public int computeHorizontalScrollRange() {
		return contentWidth;
	}

	private void hideSuggestionPopup() {
		if (suggestionPopup != null) {
			if (suggestionPopup.isShowing()) {
				suggestionPopup.dismiss();
			}
		}
		popupShowing = false;
		invalidate();
		requestLayout();
	}

	private boolean isScrollingDisabled() {
		return false;
	}

	/**
	 * Stores the target that onDraw animates toward through animateScrollStep; nothing changes
	 * when the target equals lastTouchX.
	 */
	private void setScrollTarget(int scrollTarget) {
		if (scrollTarget != lastTouchX) {
			targetScrollX = scrollTarget;
			requestLayout();
			invalidate();
			scrolling = true;
		}
	}

	/**
	 * distanceX is positive when the finger moves left, which raises the scroll offset. Scrolling
	 * is allowed only with more than one item and content at least as wide as the view.
	 */
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			int width = getWidth();
			boolean canScroll = (suggestions.size() > 1 && width <= contentWidth);
			if (canScroll) {
			    // Small horizontal moves are swallowed; for example, with a 60 pixel stripe, moves
			    // under 12 pixels do not scroll.
			    if (Math.abs(distanceX) < stripeHeight / 5) {
			        // ignore small horizontal movements
                    return true;
                }
				scrolling = true;
				isScrollingDisabled();
				int nextX = (int) (getScrollX() + distanceX);
				if (nextX < 0)
					nextX = 0;
				// Undoes this step when it would go past the right limit. For example, with width
				// 500, content 1200 and a last item 100 wide, nextX can reach 800 but not 801.
				if (getWidth() + nextX - itemWidths[suggestions.size() - 1] > contentWidth) {
					nextX = (int) (nextX - distanceX);
				}

				scrolledByUser = true;
				scrollTo(nextX, getScrollY());
				// Keeping scrolledX and targetScrollX equal to nextX stops onDraw from animating
				// the strip back.
				scrolledX = nextX;
				targetScrollX = nextX;
				invalidate();
			}
			// Returns true for every scroll, so onTouchEvent returns early for events the detector
			// reads as a scroll.
			return true;
		}
	};

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void showPopup() {

		if (!popupShowing) {
			ime.onSoundKey(0);
		}
		// An empty list opens nothing, although the click sound above has already played.
		if (suggestions.size() == 0)
			return;

		popupShowing = true;

		requestLayout();
		
		// The popup is inflated once. The close button is wired to onClick, the close row is
		// measured for later height limits, and the expanded view is linked to this strip, its
		// scroll view, the service and the typeface.
		if (suggestionPopup == null) {
			suggestionPopup = new PopupWindow(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.candidatepopup, null);
			
			ImageView closeButton = (ImageView) popupView.findViewById(R.id.closeButton);
			
			if(closeButton != null) {
				closeButton.setOnClickListener(this);
			}
			
			/* measure close button height */
			
			final View closeLayout = popupView.findViewById(R.id.layout_close_button);  
	        closeLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
	        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        closeButtonHeight = closeButton.getMeasuredHeight();
	        closeButtonHeight = closeLayout.getMeasuredHeight();

			popupScrollView =  (ScrollView) popupView.findViewById(R.id.sv);
			expandedView = (DextrCandidateExpandedView) popupView.findViewById(R.id.candidatePopup);
			expandedView.setParentCandidateView(this);
			expandedView.setParentScrollView(popupScrollView);
			expandedView.setService(ime);


			expandedView.setFontTypeface(typeface);
			
	        suggestionPopup.setContentView(popupView);
		}
		
		int[] location = new int[2];
		getLocationOnScreen(location);
		
		/* Set width and height */
		
		expandedView.resetState();
		expandedView.setHaveNewWord(haveNewWord);
		expandedView.setSuggestions(suggestions);
		int height = popupView.getMeasuredHeight() + 5;
		if(ime != null){
		 	 // Caps the popup height at the IME's screen height minus 10 and shrinks the scroll
		 	 // view by the close row's height, so the row still fits; for example, a max of 990
		 	 // with an 80 pixel row leaves 910 for the list.
		 	 int maxPopupHeight = ime.getScreenHeightCorrect() - 10;
		 	 if (height > maxPopupHeight)
		 	 {
		 		 popupScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxPopupHeight - closeButtonHeight));
		 		 height = maxPopupHeight;
		 	 } 
		}
		
		// With too little space under the strip, the strip's own layout params are set to the
		// popup height and to popupWidth minus buttonWidth.
		if (!hasRoomAboveKeyboard()) {
			setLayoutParams(new LinearLayout.LayoutParams(popupWidth - buttonWidth, height));
		}
		
		suggestionPopup.setWidth(popupWidth);
		suggestionPopup.setHeight(height);
		
		
		
		/* Show the popup window and if already showing update it */
		
		if (suggestionPopup.isShowing()) {
                suggestionPopup.setWidth(inputView.getWidth());
                suggestionPopup.setHeight(inputView.getHeight());
			suggestionPopup.update((View) this.getParent(), inputView.getWidth(), inputView.getHeight() - closeButtonHeight);
		} else {
			
			suggestionPopup.setWidth(popupWidth);
			suggestionPopup.setHeight(height);
			
			String layout = "";
			String[] keyboard_layouts_value = getResources().getStringArray(
					R.array.pref_lay_keyboard_entries_value);

			Configuration config = getResources().getConfiguration();
			int orientation = config.orientation;
			int screen_size_weight = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


			// In portrait and landscape, the popup takes the input view's size and drops down from
			// the parent, shifted up by the parent's height so it starts at the parent's top.
			// Above API 19 the overload that takes a gravity argument is used.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Build.VERSION.SDK_INT > 19){
                    suggestionPopup.setWidth(inputView.getWidth());
                    suggestionPopup.setHeight(inputView.getHeight());
                    suggestionPopup.showAsDropDown((View) getParent(), 0, -((View) getParent()).getHeight(), 5);
                }
                else{
                    suggestionPopup.setWidth(inputView.getWidth());
                    suggestionPopup.setHeight(inputView.getHeight());
                    suggestionPopup.showAsDropDown((View) getParent(), 0, -((View) getParent()).getHeight());
                }
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT > 19){
                    suggestionPopup.setWidth(inputView.getWidth());
                    suggestionPopup.setHeight(inputView.getHeight());
                    suggestionPopup.showAsDropDown((View) getParent(), 0, -((View) getParent()).getHeight(), 5);
                }
                else{
                    suggestionPopup.setWidth(inputView.getWidth());
                    suggestionPopup.setHeight(inputView.getHeight());
                    suggestionPopup.showAsDropDown((View) getParent(), 0, -((View) getParent()).getHeight());
                }
			} else {

				// Other orientations check DextrIME.screenSize. With the first keyboard layout on
				// a right-handed screen wider than tall, the popup is shifted left by buttonWidth.
				if (DextrIME.screenSize == 600 || DextrIME.screenSize >= 750) { 
					
					// TABLET
					layout = settings.getKeyboardLayout();
					if (layout.equals(keyboard_layouts_value[0])) {

                        if (ime == null || ime.isLeftHanded() || (screenWidth <= screenHeight)) {
                            suggestionPopup.showAsDropDown(this, 0, -getHeight());
                        } else {
                            suggestionPopup.showAsDropDown(this, -buttonWidth, -getHeight());
                        }
					} else {
						suggestionPopup.showAsDropDown(this, 0, -getHeight());
					}

				} 
				else {
						suggestionPopup.showAsDropDown(this, 0, -getHeight());
				}
			}
			
			
			// A newly shown popup starts with its list scrolled to the top.
			popupScrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Show and hide are both queued with no delay, so they run in the order they were posted.
	 */
	public void postShowPopup() {
		handler.postShowPopup(0);
	}

	public void postHidePopup() {
		handler.postHidePopup(0);
	}

	public int getScrolledX() {
		return scrolledX;
	}

	/**
	 * Kept between calls: it is recomputed only while the popup is hidden, because showPopup may
	 * resize the strip while the popup is open.
	 */
	private boolean roomAboveKeyboard = true;
	
	/**
	 * Needs suggestionPopup to be non-null. Returns false when the distance from the strip's top
	 * to the screen bottom is at most two stripe heights; for example, screen 1920, stripe 60 and
	 * top 1820 give 100, which is at most 120, so false.
	 */
	public boolean hasRoomAboveKeyboard()
	{
		if (!suggestionPopup.isShowing())
		{
			int[] onScreenLocation = new int[2];
			this.getLocationOnScreen(onScreenLocation);
			roomAboveKeyboard = (screenHeight - onScreenLocation[1]) <= (stripeHeight * 2) ? false : true;
		}
		
		return roomAboveKeyboard;
	}
	
	@Override
    public void onClick(View v) {
    	// Handles the popup's close button: plays the key sound and posts a hide.
    	ime.onSoundKey(0);
    	postHidePopup();
	}
	
	/**
	 * The hide is posted, so it runs on the handler after detachment. The composing popup is
	 * dismissed at once.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (composingPopup != null && composingPopup.isShowing()) {
			composingPopup.dismiss();
		}
		onClearSuggestions();
		postHidePopup();
	}

	public void reset() {
		// The hide is posted before the refresh, so when the refresh runs the popup is already
		// closed and the strip is redrawn empty at scroll 0.
		suggestions = new ArrayList<Counter>(EMPTY_SUGGESTIONS);
		setComposingText("");
		targetScrollX = 0;
		onClearSuggestions();
		postHidePopup();
		handler.postRefresh(0);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Finds the first item that starts left of scrolledX and reaches at least scrolledX-1, then
	 * scrolls so that item's right edge meets the view's right edge. For example, with offsets 0,
	 * 100, 250, widths 100, 150, 120, scrolledX 200 and width 180, item 1 ends at 250 and the
	 * target is 70. If no item matches, item 0 is used, and negative targets become 0.
	 */
	public void scrollToPreviousItem() {
		final int initialScrolledX = scrolledX;
		int target = 0;
		int scrollTarget = 0;
		int rightEdgeIndex = 0;
		for (int i = 0; i < itemCount; i++) {

			if (itemOffsets[i] < initialScrolledX) {
				if (itemOffsets[i] + itemWidths[i] >= initialScrolledX - 1) {
					rightEdgeIndex = i;
					break;
				}
			}
		}
		int previousItemOffsetX = itemOffsets[rightEdgeIndex];
		int previousItemRight = itemWidths[rightEdgeIndex] + previousItemOffsetX;
		int distToLeftmostEdge = previousItemRight - getWidth();
		if (distToLeftmostEdge < 0) {			
			target = 0;
			scrolledX = 0;
		} else {
			target = distToLeftmostEdge;
			scrolledX = distToLeftmostEdge;
		}
		scrollTarget = target;
		setScrollTarget(scrollTarget);
	}

	/**
	 * Finds the item that spans the view's right edge and scrolls to that item's start, clamped to
	 * contentWidth minus width. Using the same items, scrolledX 0 and width 180, item 1 spans 180
	 * and the target is min(100, 190) = 100. If nothing matches, the target stays at scrolledX.
	 */
	public void scrollToNextItem() {
		int target = scrolledX;
		int last = this.scrolledX + this.getWidth();
		for (int i = 0; i < itemCount; i++) {
			if (itemOffsets[i] <= last && itemOffsets[i] + itemWidths[i] >= last){
				target = itemOffsets[i];
				target = Math.min(target, contentWidth - getWidth());
				scrolledX = itemOffsets[i];
				break;
			}
		}
		setScrollTarget(target);
	}
	
	/**
	 * Key sizes are fractions of the screen width. For example, 5 columns, key 100, gap 10,
	 * function gap 10, function key 120 and button size 60 give a button width of 20, so
	 * 40+500+10+120-20 = 650.
	 */
	private int calculateRightHandWidth(){
		
		int numberOfColums = getResources().getInteger(R.integer.num_colum_finger_righthand);
		int key_width = (int) getResources().getFraction(R.fraction.land_key_width, screenWidth, screenWidth);
		int key_horizontalgap = (int) getResources().getFraction(R.fraction.land_key_horizontalgap, screenWidth, screenWidth);
		int functionkey_horizontalgap = (int) getResources().getFraction(R.fraction.land_functionkey_horizontalgap, screenWidth, screenWidth); 
		int functionkey_width = (int) getResources().getFraction(R.fraction.land_functionkey_width, screenWidth, screenWidth);
		int abckeysize = (int) getResources().getDimension(R.dimen.button_key_size);
		int button_width = (key_width - abckeysize)/2;
		int keyboard_width = ((numberOfColums - 1) * key_horizontalgap) + (numberOfColums * key_width) + functionkey_horizontalgap + functionkey_width - button_width;
		
		
		return keyboard_width;
	}
	
	/**
	 * Unlike the right-hand width, the button width here is not halved and 5 is added. For
	 * example, 4 columns, key 100, gap 10 and button size 60 give 30+400-40+5 = 395.
	 */
	private int calculateLeftHandWidth(){
		
		int numberOfColums = getResources().getInteger(R.integer.num_colum_finger_lefthand);
		int key_width = (int) getResources().getFraction(R.fraction.land_key_width, screenWidth, screenWidth);
		int key_horizontalgap = (int) getResources().getFraction(R.fraction.land_key_horizontalgap, screenWidth, screenWidth);
		int abckeysize = (int) getResources().getDimension(R.dimen.button_key_size);
		int button_width = (key_width - abckeysize);
		int keyboard_width = ((numberOfColums - 1) * key_horizontalgap) + (numberOfColums * key_width) - button_width + 5;
		
		
		return keyboard_width;
	}
	
	/**
	 * For example, 3 columns, center keys 80, side gaps 40 and arrow key 50 give 1+240+80+50 =
	 * 371.
	 */
	private int calculateThumbzWidth(){
		
		int numberOfColums = getResources().getInteger(R.integer.num_colum_thumbz);
		int center_key_width = (int) getResources().getFraction(R.fraction.thumbz_key_width, screenWidth, screenWidth);
		int left_right_key_width = (int) getResources().getFraction(R.fraction.thumbz_rowone_center_gap, screenWidth, screenWidth);
		int arrow_key_width = (int) getResources().getFraction(R.fraction.arrow_key_width, screenWidth, screenWidth);
		int keyboard_width = (numberOfColums - 2) + (numberOfColums * center_key_width) + (2 * left_right_key_width) + (1 * arrow_key_width);
		return keyboard_width;
	}
	
	/**
	 * The result depends only on screenWidth and buttonWidth; the resource values read above do
	 * not enter it.
	 */
	private int calculateLandscapeWidth(){
		
		int normalColums = getResources().getInteger(R.integer.num_colums_normal_landcapse);
		int key_width = (int) getResources().getFraction(R.fraction.land_key_width, screenWidth, screenWidth);
		int key_horizontalgap = (int) getResources().getFraction(R.fraction.land_key_horizontalgap, screenWidth, screenWidth);
		int functionkey_horizontalgap = (int) getResources().getFraction(R.fraction.land_functionkey_horizontalgap, screenWidth, screenWidth); 
		int functionkey_width = (int) getResources().getFraction(R.fraction.land_functionkey_width, screenWidth, screenWidth);
		int abckeysize = (int) getResources().getDimension(R.dimen.button_key_size);
		
		int keyboard_width = screenWidth - buttonWidth;
		return keyboard_width;
	}
	
	/**
	 * For example, 10 columns, key 90, gap 8 and button size 70 give a button width of 10, so
	 * 72+900-20 = 952.
	 */
	private int calculatePortraitWidth(){
		
		int numberOfColums = getResources().getInteger(R.integer.num_colums_potrait);
		int key_width = (int) getResources().getFraction(R.fraction.abc_key_width, screenWidth, screenWidth);
		int key_horizontalgap = (int) getResources().getFraction(R.fraction.key_horizontalgap, screenWidth, screenWidth);
		int abckeysize = (int) getResources().getDimension(R.dimen.button_key_size);
		int button_width = (key_width - abckeysize)/2;
		int keyboard_width = ((numberOfColums - 1) * key_horizontalgap) + (numberOfColums * key_width) - (button_width * 2);
		
		return keyboard_width;
	}
	
	/* CUSTOM ON MEASURE */
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        
        String[] keyboard_layouts_value = getResources().getStringArray(R.array.pref_lay_keyboard_entries_value);
        
        boolean lefthanded = ime != null ? ime.isLeftHanded() : false;
        
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	// The grandparent must be a DextrCandidateAndInputViewContainer, or the cast throws.
        	// For example, screen 1080, buttons 60 and side padding 20 give 940, and a popup width
        	// of 1000.
        	DextrCandidateAndInputViewContainer parent = (DextrCandidateAndInputViewContainer) this.getParent().getParent();
        	
        	if (parent != null) {
        		measuredWidth = screenWidth - (buttonWidth * 2);
        		measuredWidth = measuredWidth - parent.getPaddingHorizontal(); // Padding on the sides
			}
        	
        	popupWidth = measuredWidth + buttonWidth;
        	
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
        	
        	if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE
        			|| screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        		
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      			String keyboardtype = sp.getString("key_pref_keyboard_type", null);
      			int letter_keyboard_width = rightHandWidth;
      			int symbol_keyboard_width = leftHandWidth;
      			// The keyboard_type_2 type uses the full landscape width; otherwise the first
      			// layout uses per-hand widths and any other layout uses the thumb width.
      			if (keyboardtype != null && keyboardtype.equalsIgnoreCase((context.getString(R.string.keyboard_type_2)))) {
      				measuredWidth = (landscapeWidth - buttonWidth);
      				popupWidth = measuredWidth + buttonWidth;
      			} else {
      				if(settings.getKeyboardLayout().equals(keyboard_layouts_value[0])) {
      					if(lefthanded) {
      						// A left-handed strip whose content would overflow the letter keyboard
      						// width, less one button, is narrowed by two button widths.
      						if(contentWidth > (letter_keyboard_width - buttonWidth)) {
      							measuredWidth = letter_keyboard_width - (buttonWidth * 2);
      						} else {
      							measuredWidth = letter_keyboard_width;
      						}

      					} else {
      						measuredWidth = (symbol_keyboard_width - (buttonWidth * 2));
      					}
      					popupWidth = measuredWidth + buttonWidth;
      				} else{
      					measuredWidth = (thumbzWidth);
      					popupWidth = measuredWidth + buttonWidth;
      				}
      			
      			}
        		
        		
        	} else {
        	
        		measuredWidth = (landscapeWidth - (buttonWidth * 2));
        		 
        		popupWidth = measuredWidth + buttonWidth;
        	}
        	
        } 
        else{
        	
        	measuredWidth = (landscapeWidth - (buttonWidth * 2));
    		 
    		popupWidth = measuredWidth + buttonWidth;
        }        
        
        // Fills bgPadding from the selector background.
        selectorBackground.getPadding(bgPadding);
		final int desiredHeight = ((int) paint.getTextSize()) + verticalPadding
				+ bgPadding.top + bgPadding.bottom;

        setMeasuredDimension(measuredWidth, stripeHeight);
    }
	
	

	/**
	 * If the canvas is null, then only touch calculations are
	 * performed to pick the target candidate.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if(suggestions == null)
			return;
		int x = 0;
		contentWidth = 0;
		
		
		// Metrics are refreshed before text is measured, so item widths match the size the text is
		// drawn at.
		refreshMetrics();

		// The background padding is read once and cached for the item backgrounds' top offset.
		if (contentPadding == null) {
			contentPadding = new Rect(0, 0, 0, 0);

			if (getBackground() != null)
				getBackground().getPadding(contentPadding);
		}
		
		final int height = stripeHeight;
		
		final Rect padding = contentPadding;
		final Paint paint = this.paint;
		final int touchX = lastTouchX;
		final int scrollX = getScrollX();
		final boolean scrolling = this.scrolling;
		// Baseline that centers the text vertically; for example, height 60, text size 30 and
		// ascent -28 give 15+28 = 43.
		final int y = (int) ((height - paint.getTextSize()) / 2.0f - paint.ascent());
		final int itemCount2 = itemCount;
		for (int i = 0; i < itemCount2; i++) {
			
			// Stops if itemCount changed or the list was emptied while this loop was running.
			if (itemCount != itemCount2 || suggestions.size() == 0) return;
			
			String suggestion = suggestions.get(i).getName();
			float textWidth = paint.measureText(suggestion);
			final int wordWidth = (int) textWidth + horizontalPadding * 2;
			
			final int itemWidth;
			// For example, with padding 10 and keyHeight 80, 40 pixels of text gives a word width
			// of 60, below 80, so the item is 100; 100 pixels of text gives 120 and an item width
			// of 140.
			if (wordWidth < keyHeight) {
				itemWidth = keyHeight + horizontalPadding * 2;
			} else {
				itemWidth = wordWidth + horizontalPadding * 2;
			}
			itemOffsets[i] = x;
			itemWidths[i] = itemWidth;

			// Resolves the touch from the last ACTION_DOWN into pressedIndex, using the touch
			// position in content coordinates; it is skipped while scrolling.
			if (touchX >= 0 && (touchX + scrollX >= x) && (touchX + scrollX < x + itemWidth)
					&& !scrolling) {
				pressedIndex = i;
				touchOnItem = true;
			}
			x += itemWidth;
		}
		contentWidth = x;
		// contentWidth has changed, and onMeasure reads it in the left-handed landscape case.
		requestLayout();
		if (canvas == null) {
			Log.e(logTag, " onDraw with canvas has NULL.");
		}

		if (canvas != null) {

			
			for (int i = 0; i < itemCount2; i++) {
				
				if (itemCount != itemCount2 || suggestions.size() == 0) break;
				
				String suggestion = suggestions.get(i).getName();
				float textX = itemOffsets[i];
				if (itemBackground != null) {
					// New-word items and the pressed item get the highlight levels and colour 0;
					// other items are styled by position, with the fifth item onward sharing the
					// last level and colour.
					if ((i == 0) && haveNewWord) {
						itemBackground.setLevel(21);
						paint
								.setColor(textColors[0]);
					} else {
						
						if (i == 1 && haveNewWord)
						{
							itemBackground.setLevel(11);
							paint.setColor(textColors[0]);
						} else
						{
							
							if (pressedIndex == i) {
								itemBackground.setLevel(11);
								paint.setColor(textColors[0]);
							} else {
								if (i == 0) {
									itemBackground.setLevel(31);
									paint.setColor(textColors[1]);
								} else if (i == 1) {
									itemBackground.setLevel(41);
									paint.setColor(textColors[2]);
								} else if (i == 2) {
									itemBackground.setLevel(51);
									paint.setColor(textColors[3]);
								} else if (i == 3) {
									itemBackground.setLevel(61);
									paint.setColor(textColors[4]);
								} else {
									itemBackground.setLevel(71);
									paint.setColor(textColors[5]);
								}
	
							}
						}
					}

					
					// The current level must be a NinePatchDrawable. Item 0's background starts at
					// its offset, later items start horizontalPadding further right, and each
					// background is item width minus horizontalPadding wide and the stripe height
					// tall.
					NinePatchDrawable itemDrawable = (NinePatchDrawable) itemBackground.getCurrent();
					if(i == 0){
						canvas.translate(itemOffsets[i], padding.top);
						itemDrawable.setBounds(0, 0, itemWidths[i] - horizontalPadding, height);
						itemDrawable.draw(canvas);
						canvas.translate(-itemOffsets[i] - horizontalPadding, -padding.top);
					}else{
						canvas.translate(itemOffsets[i] + horizontalPadding, padding.top);
						itemDrawable.setBounds(0, 0, itemWidths[i] - horizontalPadding, height);
						itemDrawable.draw(canvas);
						canvas.translate((-itemOffsets[i] - horizontalPadding), -padding.top);
					}
					
				}								
				
				
				
				// Items held at the minimum width center their text across keyHeight; for example,
				// offset 0, padding 10, keyHeight 80 and text 40 put the text at 33. Other items
				// start their text at the offset plus 2.5 paddings, which is 25 for padding 10.
				if (keyHeight + (horizontalPadding * 2) == itemWidths[i]) {
					float textWidth = paint.measureText(suggestion);					
					canvas.drawText(suggestion, textX
							+ horizontalPadding + 3
							+ (keyHeight - textWidth) / 2, y,
							paint);
				} else {
					canvas.drawText(suggestion,
							itemOffsets[i] + horizontalPadding * 5 / 2, y, paint);
				}
				paint.setFakeBoldText(false);
			}
			// animateScrollStep invalidates, so each draw moves the scroll one more step until it
			// reaches targetScrollX.
			if (targetScrollX != getScrollX())
				animateScrollStep();
		}
	}

	/**
	 * A connection back to the service to communicate with the text field
	 * 
	 * @param service
	 */
	public void setService(DextrIME service) {
		this.ime = service;
	}

	/**
	 * Moves 200 pixels per frame toward the target and stops on it exactly; for example, from 0 to
	 * 450 it goes 200, 400, 450.
	 */
	private void animateScrollStep() {

		int oldX = getScrollX();
		int newX = oldX;
		if (targetScrollX > oldX) {
			newX = oldX + 200;
			if (newX >= targetScrollX) {
				newX = targetScrollX;
				requestLayout();
			}
		} else {
			newX = oldX - 200;
			if (newX <= targetScrollX) {
				newX = targetScrollX;
				requestLayout();
			}
		}

		scrollTo(newX, getScrollY());

		invalidate();
	}

    public void setInputView(DextrBaseKeyboardView inputView) {
        // showPopup sizes and updates the popup from this view's width and height.
        this.inputView = inputView;
    }

	/**
	 * onMeasure subtracts buttonWidth from the strip width, so the view is measured and drawn
	 * again.
	 */
	public void setButtonWidth(int buttonWidth)
	{
		this.buttonWidth = buttonWidth;
		
		invalidate();
		requestLayout();
	}

	public void setFontTypeface(Typeface typeface) {
		this.typeface = typeface;
		if (this.typeface != null) {
			paint.setTypeface(this.typeface);
		}
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent me) {
		
		// The detector reports a handled event when onScroll returns true, so events it reads as a
		// scroll skip the switch below.
		if (gestureDetector != null && gestureDetector.onTouchEvent(me)) {
			return true;
		}
		
		final int action = me.getAction();
		final int x = (int) me.getX();
		final int y = (int) me.getY();
		
		// onDraw hit-tests this x to choose the pressed item.
		lastTouchX = x;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Clears the scroll and hit flags and redraws, so onDraw resolves the new touch into
			// pressedIndex.
			scrolling = false;
			touchOnItem = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move to y at or below 0 means the finger has left the strip's top edge, and the
			// pressed item is committed at once. For the star animation length, "hello" with 2
			// composing characters gives 3.
			if (y <= 0) {
				// Fling up
				if (pressedIndex >= 0 && pressedIndex < suggestions.size()) {
					int composingLength = ime.getComposingLength();
					int suggestionLength = suggestions.get(pressedIndex).getName().length();
					boolean sparklestar = ime.sparkleStarEnabled && (pressedIndex != 0 || !haveNewWord) && suggestions.size() > 1;
					if (sparklestar) {
						if (pressedIndex > 0 && haveNewWord) {
							suggestionLength = suggestionLength;
						} else {
							if (suggestionLength - composingLength != 0)
								suggestionLength = suggestionLength - composingLength;
						}
					}
					commitSelection(true);
					if (sparklestar) {
						ime.postStarAnimation(suggestionLength, x, y);
					}
					pressedIndex = -1;
					touchOnItem = false;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap commits only if no scroll happened and onDraw marked the touch as over an
			// item.
			if (!scrolling) {
				if (pressedIndex >= 0 && touchOnItem) {
					int composingLength = ime.getComposingLength();
					int suggestionLength = suggestions.get(pressedIndex).getName().length();
					boolean sparklestar = ime.sparkleStarEnabled && (pressedIndex != 0 || !haveNewWord) && suggestions.size() > 1;
					if (sparklestar) {
						if (pressedIndex > 0 && haveNewWord) {
							suggestionLength = suggestionLength;
						} else {
							if (suggestionLength - composingLength != 0)
								suggestionLength = suggestionLength
										- composingLength;
						}
					}
					if (sparklestar) {
						ime.postStarAnimation(suggestionLength, x, y);
					}
					commitSelection(true);
				}
			}
			// Clears the selection and the touch, then snaps to an item edge if the user did not
			// scroll by hand.
			pressedIndex = -1;
			resetTouchX();
			requestLayout();
			if (!scrolledByUser) {
			    if (snapLeft) { scrollToPreviousItem(); }
		        if (snapRight) { scrollToNextItem(); }
			}
			break;
		}
		return true;
	}

	private void resetTouchX() {
		// -1 stops onDraw from hit-testing a touch that has ended.
		lastTouchX = -1;
		invalidate();
	}

	private String logTag = "DextrCandidateView";

	@Override
	public void requestLayout() {
		super.requestLayout();
	}
}
