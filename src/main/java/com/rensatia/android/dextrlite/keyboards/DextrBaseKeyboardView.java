/*
 * Renders a keyboard model into an offscreen bitmap and turns touches into key actions for an
 * OnKeyboardActionListener. Touch events go first to a gesture detector that reports fast flings
 * as swipes, then either to an open mini keyboard or to PointerTracker objects kept one per
 * pointer id. The trackers call back through highlightKey, which repaints one key, and
 * onTrackerChanged, which schedules key previews on the KeyHandler message queue; the same handler
 * times key repeat and long press. A long press reaches onKey through dispatchKey, and onKey
 * either sends a substitute code to the listener or opens a popup mini keyboard that is another
 * instance of this class, whose listener relays to this one's. adjustCase, onKey and the label
 * drawing use the keyboard field without a null check, so setKeyboard has to run before keys are
 * drawn or pressed.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrBaseKeyboard.Key;
import com.rensatia.android.resources.Styleable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A view that renders a virtual {@link DextrBaseKeyboard}. It handles rendering of keys and
 * detecting key presses and touch movements.
 */
@SuppressLint("UseSparseArrays")
public class DextrBaseKeyboardView extends View implements PointerTracker.TrackerCallback {
	/**
	 * Drawable state given to the preview background when the previewed key has a popup keyboard
	 * (popupResId is not 0); other keys get EMPTY_STATE_SET.
	 */
	private static final int[] LONG_PRESSABLE_STATE = { android.R.attr.state_long_pressable };
	/**
	 * Fraction of the measured height of measureUpperChar added to a key's vertical centre to get
	 * the label baseline, e.g. a 20 px glyph height with a centre of 40 gives a baseline of 40 +
	 * 11 = 51.
	 */
	private static final float labelAscentRatio = 0.55f;
	/**
	 * redrawBuffer measures measureUpperChar to size labels; labelForCase picks one of these two
	 * glyphs for the bounds measurement in drawLabel.
	 */
	private static final String measureUpperChar = "W";
	private static final String measureLowerChar = "a";

	/**
	 * Inflated mini keyboard containers, one per key that opens one. Weak keys let an entry go
	 * once its key object is no longer referenced, and setKeyboard and releaseResources clear the
	 * map.
	 */
	private final WeakHashMap<Key, View> miniKeyboardCache = new WeakHashMap<Key, View>();
	/**
	 * Index in this list equals the pointer id; trackerAt grows it on demand so any id can be
	 * looked up directly.
	 */
	private final ArrayList<PointerTracker> trackers = new ArrayList<PointerTracker>();
	/**
	 * Pointers in the order they went down, used to release earlier or all other presses when a
	 * pointer lifts or a modifier key is pressed.
	 */
	private final PointerTrackerQueue trackerQueue = new PointerTrackerQueue();
	/**
	 * Receives every touch event that is not swallowed; onFling reads its end velocity to check
	 * that a fling was still fast when it finished.
	 */
	private final VelocityTracker velocityTracker = new VelocityTracker();

	/**
	 * Area to repaint on the next redrawBuffer; invalidateAll and highlightKey grow it, and
	 * redrawBuffer empties it when it finishes.
	 */
	private final Rect dirtyRect = new Rect();
	/**
	 * Maps touch points to keys. setKeyboard hands it the key array and updateKeySpacing its
	 * threshold; createMiniKeyboard replaces it in each mini keyboard view with a
	 * SimpleKeyDetector.
	 */
	protected KeyDetector keyDetector = new LatticeSearch();
	private OnKeyboardActionListener actionListener;
	/**
	 * screenHeight, screenSizeLayout, screenWidth and orientation are assigned only in the
	 * constructor and are read when popups are placed on screen.
	 */
	private int screenHeight;
	private int screenSizeLayout = 0;
	private int screenWidth;
	private int orientation;
	/**
	 * Stays 0 when the platform has no status_bar_height dimension; full-screen popup placement
	 * subtracts it on screens smaller than xlarge.
	 */
	private int statusBarHeight = 0;
	private int labelSize;
	private int smallTextSize;
	/**
	 * Color of the key labels
	 */
	private int labelColor;
	private int hintTextSize;
	private int iconTextSize;
	private int secondaryColor;
	private int shadowColor;
	private float shadowRadius;
	private Drawable keyBackground;
	private Typeface boldTypeface = Typeface.DEFAULT_BOLD;
	private Typeface roundedTypeface;
	private Typeface arialBoldTypeface = Typeface.DEFAULT_BOLD;

	private DextrBaseKeyboard keyboard;
	private DextrBaseKeyboard.Key highlightedKey;
	/**
	 * Set through setKeyboardType. onKey reads its code without a null check; redrawBuffer checks
	 * it for null in one branch only.
	 */
	KeyboardTypes.KeyboardType keyboardType;

	/**
	 * Symbol color scheme
	 */
	private int symbolColorScheme = 0;

	/**
	 * Static, so every instance, mini keyboards included, shares it. onKey and the long-press
	 * message set it, startLongPress and cancelLongPress clear it, redrawBuffer picks the label
	 * colour from it and showPreview passes it to getPreviewText.
	 */
	public static boolean keyActionActive;

	/**
	 * True below API level 8; onTouchEvent then reads getAction and pointer index 0, and the
	 * gesture detector is built without the multitouch flag.
	 */
	private boolean legacyTouch;
	/**
	 * Last value passed to onTrackerChanged; Integer.MIN_VALUE means no key is active.
	 */
	private int activePointerId = Integer.MIN_VALUE;
	/**
	 * Array returned by keyDetector.setKeyboard; the same array is handed to every tracker.
	 */
	private DextrBaseKeyboard.Key[] keys;

	/**
	 * Holds the rendered keyboard, which onDraw copies to the screen. onSizeChanged sets it to
	 * null so the next draw creates it again at the new size.
	 */
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	/**
	 * Set by setKeyboard; makes redrawBuffer compare the bitmap with the view size and repaint the
	 * whole view.
	 */
	private boolean bufferDirty;
	/**
	 * Scratch rectangle reused for clip bounds on each redraw.
	 */
	private final Rect clipRect = new Rect(0, 0, 0, 0);
	private final KeyHandler keyHandler = new KeyHandler();
	private int keySpacing;

	private PopupWindow previewPopup;
	private TextView previewText;
	private ImageButton previewIcon = null;
	/**
	 * Set once to true; onKey and onTouchEvent use it with the mini keyboard's key count to decide
	 * whether touches are forwarded to a mini keyboard.
	 */
	private boolean previewAllowed;
	private int previewTextSizeLarge;
	private int[] windowOrigin;
	private int screenOriginY;
	/**
	 * Delays in milliseconds from integer resources: previewDelayBefore before a preview appears,
	 * previewDelayAfter before it is dismissed.
	 */
	private final int previewDelayBefore;
	private final int previewDelayAfter;
	/**
	 * keyOffsetX is handed to each tracker with the keys; keyOffsetY shifts the y origin given to
	 * the key detector in setKeyboard.
	 */
	private float keyOffsetX;
	private float keyOffsetY;
	/**
	 * Read from a dimension resource in setKeyboard and added to key height when updateKeySpacing
	 * averages key sizes.
	 */
	private int keyBottomGap;
	private PopupWindow miniPopup;
	/**
	 * Non-null only while a mini keyboard popup is open; onTouchEvent then skips gesture detection
	 * and may forward touches, and redrawBuffer dims this keyboard.
	 */
	private DextrBaseKeyboardView miniKeyboardView;
	private int miniKeyboardLayoutId;
	/**
	 * downEventTime, downOriginX and downOriginY let makeMotionEvent turn this view's coordinates
	 * into the mini keyboard's; dismissMiniKeyboard resets both origins to 0.
	 */
	private long downEventTime;
	private int downOriginX;
	private int downOriginY;
	/**
	 * This view's position in its window, filled once on the first mini keyboard and reused
	 * afterwards.
	 */
	private int[] miniWindowOrigin;
	/**
	 * View that previews and popups are shown against; the constructor sets this view, and
	 * createMiniKeyboard sets the parent keyboard on each mini keyboard.
	 */
	private View popupParent;
	private boolean needsRedraw;
	private boolean previewEnabled = true;
	/**
	 * Pointer id that triggered the last handled key; onTouchEvent forwards only this pointer to
	 * an open mini keyboard.
	 */
	private int lastKeyPointer;

	/**
	 * Minimum fling speed for a swipe, 500 density-independent pixels per second; at density 2.0
	 * it is 1000 px/s.
	 */
	private final int swipeThreshold;
	private final boolean swipeDisambiguation;
	/**
	 * Slide allowance given to the SimpleKeyDetector of each mini keyboard.
	 */
	private final float slideAllowance;

	/**
	 * Assigned false in the constructor, so onTouchEvent drives a single tracker with
	 * pointer-count rules.
	 */
	private final boolean multiTouchEnabled;

	private GestureDetector gestureDetector;
	private boolean debugTouches = false;

	/**
	 * Whether possible multi-touch behavior is enabled.
	 */
	@Override
	public boolean isMultiTouchEnabled() {
		return multiTouchEnabled;
	}

	/**
	 * Return the pointer (finger) count on the keyboard.
	 * 
	 * @return Number of touch points on the keyboard.
	 */
	public int getPointerCount() {
		return activePointerCount;
	}

	/**
	 * Starts at 1 so the first single-finger event meets the one-to-one pointer count case in
	 * onTouchEvent.
	 */
	private int activePointerCount = 1;

	private final int keyRepeatInterval;

	/**
	 * Preview label that showPreview replaces with a plain "?".
	 */
	private String questionMarkText;

	/**
	 * Key names whose labels redrawBuffer skips in its generic label step; such keys go to the
	 * icon step instead and, if function keys, to the special key drawing.
	 */
	private List<String> previewExemptCodes;
	/**
	 * Asked in drawSpecialKeyDispatch for its keyboard type and, for types 1 and 2, to draw
	 * function keys.
	 */
	private KeyDrawer modeHelper;

	/**
	 * 2 when the stored keyboard type preference equals keyboard_type_2 ignoring case, otherwise
	 * 1. Many layout choices test keyboardTypePref != null together with keyboardVariant == 2.
	 */
	private int keyboardVariant;
	private boolean isTablet;
	private Context context;

	private boolean fullScreenMode = false;

	public static String TAG = "DextrBaseKeyboardView";

	private final String keyboardTypeValue;

	/**
	 * Stores keyboard preference
	 */
	private String keyboardTypePref;
	/**
	 * Copy of the preference taken at construction; drawLabel reads this copy while redrawBuffer
	 * reads keyboardTypePref.
	 */
	private String lastKeyboardTypePref;

	private Drawable micIcon;
	private Drawable commaIcon;
	private Drawable questionIcon;
	/**
	 * Integer resource that divides the hint width when redrawBuffer places a hint to the right of
	 * a label in landscape.
	 */
	private int divisionFactor;
	/**
	 * Scratch value written by drawCommaKey and drawPeriodKey; drawLabel computes its own size
	 * afterwards.
	 */
	private int computedTextSize;

	private boolean isHdpi;

	/**
	 * Drawables loaded by resource id, so special keys do not reload them on every redraw.
	 */
	private Map<Integer, Drawable> drawableCache;

	/**
	 * Set by setWindowOffset; showPreview adds windowOffsetX in portrait and windowOffsetY in
	 * landscape, and lowers windowOffsetX to the view's screen x when that is smaller.
	 */
	private int windowOffsetX;
	private int windowOffsetY;

	/**
	 * Opacity of the black overlay drawn while a mini keyboard is open; the style default is 0.5.
	 */
	private float dimAlpha;
	/**
	 * Padding of keyBackground, used to centre labels and icons inside each key.
	 */
	private final Rect keyPadding;

	private Drawable defaultIcon;
	/**
	 * Single paint shared by all drawing; each step sets size, colour and typeface before it
	 * draws, so the last step's settings carry over to the next unless reset.
	 */
	private final Paint paint;

	/**
	 * Height and width of measureUpperChar in pixels, keyed by text size, so getTextBounds runs
	 * once per size rather than per key per redraw.
	 */
	private final HashMap<Integer, Integer> textHeightCache = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> textWidthCache = new HashMap<Integer, Integer>();

	/**
	 * This is an interface to define all call back methods after the latest
	 * touch input
	 */
	public interface OnKeyboardActionListener {

		/**
		 * Called when the user cancels the current input.
		 */
		void onCancel();

		/**
		 * Called when the user presses a key.
		 * 
		 * @param primaryCode
		 *            the unicode of the key being pressed.
		 */
		void onPress(int primaryCode);

		/**
		 * Send a key press to the listener.
		 * 
		 * @param primaryCode
		 *            this is the key that was pressed
		 * @param keyCodes
		 *            the codes for all the possible alternative keys with the
		 *            primary code being the first.
		 * @param x
		 *            x-coordinate pixel of touched event.
		 * @param y
		 *            y-coordinate pixel of touched event.
		 */
		void onKey(int primaryCode, int[] keyCodes, int x, int y);

		/**
		 * Sends a sequence of characters to the listener.
		 * 
		 * @param text
		 *            the sequence of characters to be displayed.
		 */
		void onText(CharSequence text);

		/**
		 * Called when the user quickly moves the finger from right to left.
		 */
		void swipeLeft();

		/**
		 * Called when the user releases a key.
		 * 
		 * @param primaryCode
		 *            the code of the key that was released
		 */
		void onRelease(int primaryCode);

		/**
		 * Called when the user quickly moves the finger from left to right.
		 */
		void swipeRight();

		/**
		 * Called on a fast upward fling.
		 */
		void swipeDown();

		/**
		 * Called on a fast downward fling.
		 */
		void swipeUp();
	}

	/**
	 * Delegates with the keyboardViewStyle attribute as the default style; context is also
	 * assigned inside the three-argument constructor.
	 */
	public DextrBaseKeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.keyboardViewStyle);
		this.context = context;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The application context for for this
	 *            DextrBaseKeyboardView.
	 * @param attrs
	 *            An AttributeSet from the layout file that has the attributes
	 *            for this View.
	 * @param defStyle
	 *            The default style to apply to this view.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public DextrBaseKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		// Reads the preference first, because it decides which fallback style resolves the
		// attributes and which fonts and icons load later.
		super(context, attrs, defStyle);
		this.context = context;
		this.divisionFactor = context.getResources().getInteger(R.integer.division_factor);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Styleable.KeyboardStyleables.DextrBaseKeyboardView, defStyle,
				R.style.DextrKeyboardStyle);
		// Preference read with a null default; null means no keyboard type chosen, which every
		// variant-2 test treats as variant 1 behaviour.
		keyboardTypePref = PreferenceManager.getDefaultSharedPreferences(this.context).getString("key_pref_keyboard_type", null);
		lastKeyboardTypePref = keyboardTypePref;
		keySpacing = (int) (getResources().getDimension(R.dimen.key_spacing));
		modeHelper = new KeyDrawer(context, this);
		keyboardTypeValue = this.context.getString(R.string.keyboard_type_2);

		// The first attribute array is recycled before the QWERTY style is obtained, so only one
		// array is live when the loop reads it.
		if (keyboardTypePref != null && keyboardTypePref.equalsIgnoreCase(keyboardTypeValue)) {
			a.recycle();
			a = context.obtainStyledAttributes(attrs,
					Styleable.KeyboardStyleables.DextrBaseKeyboardView, defStyle,
					R.style.DextrKeyboardStyleQwerty);
			keyboardVariant = 2;

		} else {
			keyboardVariant = 1;
		}

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int previewLayout = 0;

		int n = a.getIndexCount();

		// Cases are the attribute indices of the DextrBaseKeyboardView styleable
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);

			// Indices without a case are skipped, so their fields keep their Java defaults.
			switch (attr) {
			case 1:
				keyBackground = a.getDrawable(attr);
				break;
			case 2:
				labelSize = a.getDimensionPixelSize(attr, 18);
				break;
			case 3:
				smallTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case 4:
				hintTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case 5:
				iconTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case 6:
				labelColor = a.getColor(attr, 0xFF000000);
				break;
			case 7:
				secondaryColor = a.getColor(attr, 0xFF000000);
				break;
			case 9:
				previewLayout = a.getResourceId(attr, 0);
				break;
			case 10:
				a.getDimensionPixelOffset(attr, 0);
				break;
			case 11:
				a.getDimensionPixelSize(attr, 80);
				break;
			case 12:
				keyOffsetX = a.getDimensionPixelOffset(attr, 0);
				break;
			case 13:
				keyOffsetY = a.getDimensionPixelOffset(attr, 0);
				break;
			case 14:
				miniKeyboardLayoutId = a.getResourceId(attr, 0);
				break;
			case 15:
				defaultIcon = a.getDrawable(attr);
				break;
			case 16:
				shadowColor = a.getColor(attr, 0);
				break;
			case 17:
				shadowRadius = a.getFloat(attr, 0f);
				break;
			case 18:
				dimAlpha = a.getFloat(attr, 0.5f);
				break;
			case 19:
				int typeface = a.getInt(attr, 0);
				switch (typeface) {
				case 0:
				case 1:
					break;

				default:
					Typeface.defaultFromStyle(typeface);
					break;
				}
				break;

			case 20:
				symbolColorScheme = a.getInt(attr, 0);
				break;
			}
		}

		// Recycled before the rest of setup, which uses plain resources only.
		a.recycle();

		final Resources res = getResources();

		// Chosen by platform version at run time, so one build serves old and new touch APIs.
		legacyTouch = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
		previewAllowed = true;
		previewPopup = new PopupWindow(context);

		// Without a preview layout, previewText and previewIcon stay null and previews are turned
		// off through previewEnabled.
		if (previewLayout != 0) {
			FrameLayout previewPopupContainer = (FrameLayout) inflate.inflate(previewLayout, null);
			previewIcon = (ImageButton) previewPopupContainer.findViewById(R.id.preview_akey_icon);
			previewText = (TextView) previewPopupContainer.findViewById(R.id.preview_akey_text);
			previewTextSizeLarge = (int) res.getDimension(R.dimen.key_preview_text_size_large);
			previewPopup.setContentView(previewPopupContainer);
			// A null popup background leaves the inflated container to draw its own frame.
			previewPopup.setBackgroundDrawable(null);
		} else {
			previewEnabled = false;
		}
		// Not touchable, so touches under the preview reach the keyboard.
		previewPopup.setTouchable(false);
		previewPopup.setAnimationStyle(R.style.KeyPreviewAnimation);
		previewDelayBefore = res.getInteger(R.integer.config_delay_before_preview);
		previewDelayAfter = res.getInteger(R.integer.config_delay_after_preview);
		popupParent = this;
		miniPopup = new PopupWindow(context);
		miniPopup.setBackgroundDrawable(null);
		miniPopup.setAnimationStyle(R.style.MiniKeyboardAnimation);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAlpha(255);
		// The bold typeface comes from an app asset; the later branch for variant 2 loads the same
		// asset again.
		boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "armtbold.ttf");

		if (keyboardTypePref != null) {
			if (keyboardVariant == 2) {
				boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "armtbold.ttf");
			}
		}
		arialBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "ARIALBD.TTF");

		if (boldTypeface != null)
			paint.setTypeface(boldTypeface);

		// Only variant 1 loads these; redrawBuffer reaches drawMicCommaKey and the question icon
		// only when keyboardVariant is not 2.
		if (keyboardVariant == 1) {
			roundedTypeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/ariel/arial_rounded_mt_regular.ttf");
			micIcon = res.getDrawable(R.drawable.mic_updated);
			commaIcon = res.getDrawable(R.drawable.abc_comma_icon);
			// Bounds for the comma and question icons are set once here at intrinsic size; the mic
			// icon gets its bounds per draw in drawMicCommaKey.
			commaIcon.setBounds(0, 0, commaIcon.getIntrinsicWidth(), commaIcon
					.getIntrinsicHeight());
			questionIcon = res.getDrawable(R.drawable.abc_question_icon);
			questionIcon.setBounds(0, 0, questionIcon.getIntrinsicWidth(), questionIcon
					.getIntrinsicHeight());
		}
		// Looks up the platform dimension by name; an id of 0 means it does not exist and the
		// height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		screenSizeLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		orientation = getResources().getConfiguration().orientation;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		keyPadding = new Rect(0, 0, 0, 0);
		// keyBackground comes from the style's attribute index 1, and getPadding here needs it to
		// be non-null, so the style must provide it.
		keyBackground.getPadding(keyPadding);

		// Converted with display density so the threshold is the same physical speed on every
		// screen.
		swipeThreshold = (int) (500 * res.getDisplayMetrics().density);
		swipeDisambiguation = res.getBoolean(R.bool.config_swipeDisambiguation);
		slideAllowance = res.getDimension(R.dimen.mini_keyboard_slide_allowance);

		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			// Accepts a fling as a swipe only if it is faster than swipeThreshold, mostly along
			// one axis, covers more than half the view along that axis, and swipeDisambiguation is
			// on with the tracker's end velocity at least a quarter of the fling velocity.
			// Example: width 720, threshold 1000, velocityX 2400, deltaX 400, end velocity 700;
			// 400 > 360 and 700 >= 600, so swipeRight fires.
			@Override
			public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
				final float absX = Math.abs(velocityX);
				final float absY = Math.abs(velocityY);
				float deltaX = me2.getX() - me1.getX();
				float deltaY = me2.getY() - me1.getY();
				int travelX = getWidth() / 2; // Half the keyboard width
				int travelY = getHeight() / 2; // Half the keyboard height
				// Units of 1000 give the end velocity in pixels per second, the same unit as
				// velocityX and velocityY.
				velocityTracker.computeVelocity(1000);
				final float endingVelocityX = velocityTracker.getXVelocity();
				final float endingVelocityY = velocityTracker.getYVelocity();
				if (velocityX > swipeThreshold && absY < absX && deltaX > travelX) {
					if (swipeDisambiguation && endingVelocityX >= velocityX / 4) {
						swipeRight();
						return true;
					}
				} else if (velocityX < -swipeThreshold && absY < absX && deltaX < -travelX) {
					if (swipeDisambiguation && endingVelocityX <= velocityX / 4) {
						swipeLeft();
						return true;
					}
				} else if (velocityY < -swipeThreshold && absX < absY && deltaY < -travelY) {
					if (swipeDisambiguation && endingVelocityY <= velocityY / 4) {
						swipeDown();
						return true;
					}
				} else if (velocityY > swipeThreshold && absX < absY / 2 && deltaY > travelY) {
					if (swipeDisambiguation && endingVelocityY >= velocityY / 4) {
						swipeUp();
						return true;
					}
				}

				// A false result leaves the event to the trackers; only true makes onTouchEvent
				// cancel touches.
				return false;
			}
		};

		if (legacyTouch) {
			gestureDetector = new GestureDetector(getContext(), listener, null);
		} else {
			// The extra argument set to true makes the detector ignore multitouch gestures.
			gestureDetector = new GestureDetector(getContext(), listener, null, true);
		}
		// Long presses are timed by KeyHandler, so the detector's own long press is turned off.
		gestureDetector.setIsLongpressEnabled(false);
		multiTouchEnabled = false;

		keyRepeatInterval = res.getInteger(R.integer.config_key_repeat_interval);

		// Called last, after the fields it does not depend on; redrawBuffer needs
		// previewExemptCodes to be non-null.
		initPreviewExemptCodes();
		drawableCache = new HashMap<Integer, Drawable>();
		isTablet = getResources().getBoolean(R.bool.isTablet);
		questionMarkText = getResources().getString(R.string.question_mark_text);

		isHdpi = this.context.getResources().getBoolean(R.bool.is_hdpi);

	}

	/**
	 * Get the density bucket for this display, from 0 (below 1.0) up to 5
	 * (4.0 and above).
	 */
	private int densityBucket(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return density >= 4.0 ? 5 : density >= 3.0 ? 4 : density >= 2.0 ? 3 : density >= 1.5 ? 2 : density >= 1.0 ? 1 : 0;
	}

	/**
	 * Shifts coordinates by downOriginX and downOriginY and uses downEventTime as the down time.
	 * Example: popup at x 100 with left padding 8 and window origin 0 gives downOriginX 108, so a
	 * touch at x 150 reaches the mini keyboard at 42.
	 */
	private MotionEvent makeMotionEvent(int action, int x, int y, long eventTime) {
		return MotionEvent.obtain(downEventTime, eventTime, action, x - downOriginX, y - downOriginY, 0);
	}

	/**
	 * Creates every missing tracker up to index so list position equals pointer id, e.g. with one
	 * tracker, index 3 creates trackers 1, 2 and 3. New trackers get the current keys and listener
	 * here because setKeyboard and setOnKeyboardActionListener update only trackers that already
	 * exist.
	 */
	private PointerTracker trackerAt(int index) {
		final ArrayList<PointerTracker> trackers = this.trackers;
		final DextrBaseKeyboard.Key[] keys = this.keys;
		final OnKeyboardActionListener listener = actionListener;
		for (int i = trackers.size(); i <= index; i++) {
			final PointerTracker tracker = new PointerTracker(i, keyHandler, keyDetector, this, getResources(),
					context);
			if (keys != null)
				tracker.setKeyboard(keys, keyOffsetX);
			if (listener != null)
				tracker.setOnKeyboardActionListener(listener);
			trackers.add(tracker);
		}
		return trackers.get(index);
	}

	/**
	 * Appends each char's hex value without zero padding, so "ab" gives "6162"; adjustCase
	 * compares the result.
	 */
	private String toHex(String arg) {
		char[] chars = arg.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			hex.append(Integer.toHexString((int) chars[i]));
		}

		return hex.toString();
	}

	/**
	 * Will draw the drawable of this key on the bitmap. This is calculated
	 * based on the following.
	 * <ol start="1">
	 * <li>call getDrawable(resId);</li>
	 * <li>calculate width and height of the drawable</li>
	 * <li>calculate (width, height) using padding information to center it.</li>
	 * <li>draw according to (width, height)</li>
	 * </ol>
	 */
	private void drawResourceKey(Canvas canvas, int resId, DextrBaseKeyboard.Key key, Rect padding) {
		Drawable icon = drawableCache.get(resId);
		if (icon == null) {
			icon = getResources().getDrawable(resId);
			drawableCache.put(resId, icon);
		}
		if (icon == null) {
			Log.d(TAG, "Drawable is null with resId : " + resId);
			return;
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();

		final int x = (key.width + padding.left - padding.right - w) / 2;
		final int y = (key.height + padding.top + padding.bottom - h) / 2;
		// The translation is undone after drawing, so the caller's canvas stays at the key origin.
		canvas.translate(x, y);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Centres the key's shape drawable without padding and draws it with whatever bounds it
	 * already holds.
	 */
	private void drawKeyIcon(Canvas canvas, DextrBaseKeyboard.Key key) {
		Drawable backGround = key.shapeDrawable;
		final int x = (key.width - backGround.getIntrinsicWidth()) / 2;
		final int y = (key.height - backGround.getIntrinsicHeight()) / 2;
		canvas.translate(x, y);
		backGround.draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Draws the space icon centred horizontally and set lower than centre, then a settings icon
	 * near the top right. If the settings drawable cannot load, the space icon is still drawn.
	 */
	private void drawSpaceBar(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding) {
		// draw space key
		Drawable icon = drawableCache.get(R.drawable.space_updated);
		if (icon == null) {
			icon = getResources().getDrawable(R.drawable.space_updated);
			drawableCache.put(R.drawable.space_updated, icon);
		}
		if (icon == null) {
			Log.d(TAG, "Drawable is null with resId : " + R.drawable.space_updated);
			return;
		}

		final int x = (key.width + padding.left - padding.right - icon.getIntrinsicWidth()) / 2;
		final int centerY = (key.height + padding.top + padding.bottom - icon.getIntrinsicHeight()) / 2;
		// Lowers the icon to one and a half times its centred offset, e.g. a centred y of 20
		// becomes 30.
		final int y = centerY + centerY / 2;

		canvas.translate(x, y);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		icon.draw(canvas);
		canvas.translate(-x, -y);

		// Draw settings icon
		icon = drawableCache.get(R.drawable.settings_updated);
		if (icon == null) {
			icon = getResources().getDrawable(R.drawable.settings_updated);
			drawableCache.put(R.drawable.settings_updated, icon);
		}
		if (icon == null) {
			Log.d(TAG, "Drawable is null with resId : " + R.drawable.settings_updated);
			return;
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();

		// Places the settings icon one and a half icon widths from the right edge and half an icon
		// height from the top, e.g. key width 300 and a 40 px icon give (240, 20).
		final int rightMost = key.width - w - (w / 2);
		final int bottomMost = h / 2;
		canvas.translate(rightMost, bottomMost);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		canvas.translate(-rightMost, -bottomMost);
	}

	/**
	 * Draws the key shape with the mic icon scaled to fit and the comma icon
	 * below it.
	 */
	private void drawMicCommaKey(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint) {
		Drawable shape = key.shapeDrawable;
		drawKeyIcon(canvas, key);
		int shapeHeight = shape.getIntrinsicHeight();
		int orientation = getResources().getConfiguration().orientation;
		int maxMicHeight = (int) (shapeHeight * 0.63f);
		int micHeight = micIcon.getIntrinsicHeight();
		int micWidth = micIcon.getIntrinsicWidth();
		if (maxMicHeight > micHeight + 2) {
			micIcon.setBounds(0, 0, micWidth, micHeight);
		} else {
			micWidth = (int) (micWidth * 0.8f);
			micHeight = (int) (micHeight * 0.8f);
			while (micHeight > maxMicHeight) {
				micHeight = (int) (micHeight * 0.9f);
				micWidth = (int) (micWidth * 0.9f);
			}
			micIcon.setBounds(0, 0, micWidth, micHeight);
		}
		int shapeTop = (key.height - shape.getIntrinsicHeight()) / 2;
		int micOffset = (int) (key.height * 0.07f);
		int micY = (key.height - key.shapeDrawable.getIntrinsicHeight()) / 2 + micOffset;
		int micX;
		// In landscape the mic starts at 60% of the key width rather than being centred.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			micX = (int) (key.width * 0.6f);
		} else {
			micX = (key.width - micWidth) / 2;
		}
		canvas.translate(micX, micY);
		micIcon.draw(canvas);
		canvas.translate(-micX, -micY);
		int commaX = (key.width - commaIcon.getIntrinsicWidth()) / 2;
		int commaTop = micHeight + (shapeTop + micOffset);
		int commaY = commaTop + (key.height - commaTop - shapeTop - commaIcon.getIntrinsicHeight()) / 2;
		canvas.translate(commaX, commaY);
		commaIcon.draw(canvas);
		canvas.translate(-commaX, -commaY);
	}

	/**
	 * Draws the comma label with drawLabel and a mic icon from the cache, centred horizontally at
	 * half its height in portrait, and one and a half icon widths from the right edge in
	 * landscape.
	 */
	private void drawCommaKey(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint) {
		// draw mic icon
		Drawable icon = drawableCache.get(R.drawable.mic_updated);
		if (icon == null) {
			icon = getResources().getDrawable(R.drawable.mic_updated);
			drawableCache.put(R.drawable.mic_updated, icon);
		}
		if (icon == null) {
			Log.d(TAG, "Drawable is null with resId : " + R.drawable.mic_updated);
			return;
		}
		computedTextSize = (int) (labelSize * this.keyboard.getScale());
		paint.setTextSize(computedTextSize);
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();

		final int x = (key.width - w) / 2;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			final int y = (h / 2);
			canvas.translate(x, y);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			icon.draw(canvas);
			canvas.translate(-x, -y);
			drawLabel(canvas, key, padding, paint, ",");
		} else {
			drawLabel(canvas, key, padding, paint, ",");
			final int y = (h / 2); // half the icon height
			final int rightMost = key.width - w - (w / 2); // key width minus one and a half icon widths
			canvas.translate(rightMost, y);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			icon.draw(canvas);
			canvas.translate(-rightMost, -y);
		}

	}

	/**
	 * Same layout as drawCommaKey with the globe icon and a "." label.
	 */
	private void drawPeriodKey(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint) {
		// draw globe icon
		Drawable icon = drawableCache.get(R.drawable.globe_updated);
		if (icon == null) {
			icon = getResources().getDrawable(R.drawable.globe_updated);
			drawableCache.put(R.drawable.globe_updated, icon);
		}
		if (icon == null) {
			Log.d(TAG, "Drawable is null with resId : " + R.drawable.globe_updated);
			return;
		}
		computedTextSize = (int) (labelSize * this.keyboard.getScale());
		paint.setTextSize(computedTextSize);
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();

		final int x = (key.width - w) / 2;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			final int y = (h / 2);
			canvas.translate(x, y);
			icon.setBounds(0, 0, w, h);
			icon.draw(canvas);
			canvas.translate(-x, -y);
			drawLabel(canvas, key, padding, paint, ".");
		} else {
			drawLabel(canvas, key, padding, paint, ".");
			final int y = (h / 2);
			final int rightMost = key.width - w - (w / 2);
			canvas.translate(rightMost, y);
			icon.setBounds(0, 0, w, h);
			icon.draw(canvas);
			canvas.translate(-rightMost, -y);
		}
	}

	/**
	 * Centres the icon without padding and draws it with the bounds it already holds; the question
	 * icon gets its bounds in the constructor.
	 */
	private void drawCenteredIcon(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint, Drawable icon) {
		// draw icon
		if (icon == null) {
			Log.d(TAG, "drawable is null, cannot continue further!");
			return;
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		final int x = (key.width - w) / 2;
		final int y = (key.height - h) / 2;
		canvas.translate(x, y);
		icon.draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Draw the given label on this key, shrinking the text until it fits the
	 * key width.
	 */
	private void drawLabel(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint, String label) {
		float multFactor = this.keyboard.getScale();
		float sizeFactor = 1f;
		if (key.height < this.keyboard.getKeyHeight()) {
			if (!(lastKeyboardTypePref != null && keyboardVariant == 2)) {
				sizeFactor = (float) key.height / this.keyboard.getKeyHeight();
			}
		}

		int initialTextSize;
		if (isTablet) {
			initialTextSize = (int) (labelSize * multFactor * sizeFactor * 0.85);
		} else {
			initialTextSize = (int) (labelSize * multFactor * sizeFactor * 0.7);
		}

		if (label.equals(".") || label.equals(","))
			initialTextSize = (int) (sizeFactor * (labelSize * multFactor));

		int width = key.width;
		float textWidth = paint.measureText(label);
		while (textWidth >= width - keySpacing) {
			initialTextSize -= 2;
			paint.setTextSize(initialTextSize);
			textWidth = paint.measureText(label);
		}
		paint.setTextSize(initialTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(labelForCase(label), 0, 1, bounds);

		// x is the key centre inside the padding and the baseline sits at 80% of the key height,
		// since the paint aligns text centrally.
		final int x = (key.width + padding.left - padding.right) / 2;

		final int y = (int) (key.height * 0.8);
		canvas.drawText(label, x, y, paint);
	}

	/**
	 * Sets the detector threshold to 1.4 times the mean of horizontal gap plus the smaller of
	 * width and height plus bottom gap. Example: two keys 60 wide and 80 tall with gap 4 and
	 * bottom gap 10 each add 64, so 128 * 1.4 / 2 = 89.6 becomes 89. An empty key array or a
	 * negative sum leaves the threshold unchanged.
	 */
	private void updateKeySpacing(DextrBaseKeyboard layout) {
		if (layout == null)
			return;
		DextrBaseKeyboard.Key[] keys = this.keys;
		if (keys == null)
			return;

		int spacing = 0;
		int count = 0;
		for (DextrBaseKeyboard.Key key : keys) {
			spacing += key.horizontalGap + Math.min(key.width, key.height + keyBottomGap);
			count += 1;
		}
		if (spacing < 0 || count == 0)
			return;
		int spacingSqrt = (int) (spacing * 1.4f / count);

		keyDetector.setThreshold(spacingSqrt);

	}

	/**
	 * A press on a modifier key releases every queued tracker first, since null excludes none, and
	 * the new tracker joins the queue after its down event.
	 */
	private void onPointerDown(PointerTracker tracker, int x, int y, long eventTime) {
		final boolean onModifierKey = tracker.isOnModifierKey(x, y);
		if (onModifierKey) {
			trackerQueue.releaseOtherTrackers(null, eventTime);
		}
		tracker.onDownEvent(x, y, eventTime);
		trackerQueue.addTracker(tracker);
	}

	/**
	 * Returns "W" only when the keyboard is shifted and the label is at most three characters
	 * starting with an uppercase letter, e.g. "Ab" while shifted; everything else measures "a".
	 */
	private String labelForCase(CharSequence label) {
		String mLabel = measureLowerChar;
		if (keyboard.isShifted() && label != null) {
			if (label.length() <= 3 && Character.isUpperCase(label.charAt(0))) {
				mLabel = measureUpperChar;
			}
		}
		return mLabel;
	}

	/**
	 * Fills the preview with text or an icon, then places it above the key using window offsets,
	 * orientation, full-screen mode and screen size, updating the popup in place if it is already
	 * showing.
	 */
	private void showPreview(int newKeyIndex, PointerTracker tracker) {
		DextrBaseKeyboard.Key newKey = tracker.getKey(newKeyIndex);
		if (newKey == null || newKey.requiresShift) {
			return;
		}
		Drawable previewBackground = getResources().getDrawable(R.drawable.key_feedback_pop_up);
		int previewWidth = previewBackground.getIntrinsicWidth();
		int previewHeight = previewBackground.getIntrinsicHeight();
		// The preference is read again on each preview, so portrait previews on variant 2 take the
		// key's width.
		String keyboardTypePref = PreferenceManager.getDefaultSharedPreferences(context).getString("key_pref_keyboard_type", null);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& keyboardTypePref != null && keyboardVariant == 2) {
			previewWidth = newKey.width;
		}

		boolean byIcon;
		// Text is used when the key has neither background nor icon, or when it opens a popup
		// without a background of its own.
		if (newKey.background == null && newKey.keyIcon == null || isPopupIconKey(newKey)) {
			previewIcon.setVisibility(View.GONE);
			previewText.setVisibility(View.VISIBLE);
			previewText.setCompoundDrawables(null, null, null, null);
			CharSequence label = adjustCase(tracker.getPreviewText(newKey, keyActionActive));

			// Avoid returning empty-strings
			if (TextUtils.isEmpty(label)) {
				return;
			}

			if (label.equals(questionMarkText)) {
				label = "?";
			}

			String rawLabel = label.toString();
			previewText.setText(rawLabel);
			// Bottom padding of 70% of the key height lifts the text toward the top of the popup.
			previewText.setPadding(0, 0, 0, (int) (newKey.height * 0.7));
			previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
			if (boldTypeface != null) {
				previewText.setTypeface(boldTypeface);
			}
			byIcon = false;
		} else {
			previewText.setText(null);
			previewIcon.setImageDrawable((newKey.keyIcon != null) ? newKey.keyIcon : newKey.background);
			previewIcon.setBackgroundResource(R.drawable.translucent_white1_background);
			previewIcon.setVisibility(View.VISIBLE);
			previewText.setVisibility(View.GONE);
			byIcon = true;
		}

		// Variant 1 function keys without an icon get their views filled but the popup is not
		// shown or moved.
		if (keyboardVariant != 1 || !newKey.isFunctionKey() || newKey.keyIcon != null) {

			int popupPreviewSize = Math.min(previewWidth, previewHeight);

			previewText.getLayoutParams();
			if (byIcon) {
				previewIcon.getLayoutParams();
			}

			// Centres a popupPreviewSize square over the key, e.g. key left 100, width 60, size
			// 120 gives x = 100 - 30 = 70.
			int popupPreviewX = newKey.left - (popupPreviewSize - newKey.width) / 2;
			int popupPreviewY;

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& keyboardTypePref != null && keyboardVariant == 2) {
				// On portrait variant 2 the preview sits half a key lower.
				popupPreviewY = newKey.top + newKey.height / 2;
			} else {
				popupPreviewY = newKey.top;
			}

			// Cancels a pending dismissal so a preview that moves to another key stays up.
			keyHandler.cancelPreviewDismiss();
			if (windowOrigin == null) {
				windowOrigin = new int[2];
			}
			getLocationInWindow(windowOrigin);
			int winLoc[] = new int[2];
			this.getLocationOnScreen(winLoc);
			screenOriginY = winLoc[1];
			int screenOriginX = winLoc[0];

			if (byIcon) {
				// Long-pressable state lets the background show that the key has a popup keyboard.
				previewIcon.getBackground().setState(
						newKey.popupResId != 0 ? LONG_PRESSABLE_STATE : EMPTY_STATE_SET);
			} else {
				previewText.getBackground().setState(
						newKey.popupResId != 0 ? LONG_PRESSABLE_STATE : EMPTY_STATE_SET);
			}

			// windowOffsetX is lowered to the view's screen x whenever that is smaller.
			if (screenOriginX < windowOffsetX) {
				windowOffsetX = screenOriginX;
			}

			// Portrait shifts x by windowOffsetX and landscape shifts y by windowOffsetY; these
			// are nonzero in mini keyboards, which get them from setWindowOffset.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				popupPreviewX += windowOffsetX;
			} else {
				popupPreviewY += windowOffsetY;
			}

			previewPopup.setWidth(previewWidth);
			previewPopup.setHeight(previewHeight);
			if (previewPopup.isShowing()) {
				if (!fullScreenMode) {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Moves a landscape preview up by one and a half preview sizes less a key
						// height, e.g. key height 80 and size 120 add 80 - 180 = -100.
						popupPreviewY += keyboard.getKeyHeight() - popupPreviewSize * 3 / 2;
					}
					// If the preview would be above the window and, with the parent and status
					// bar, taller than the screen on a non-xlarge screen, the popup is not moved
					// this time.
					if (popupPreviewY < 0 && screenSizeLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE
							&& -popupPreviewY + popupParent.getMeasuredHeight() + statusBarHeight > screenHeight) {
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							popupPreviewY = newKey.top + windowOffsetY;
						}
						popupPreviewX = keyboard.getKeyWidth() + popupPreviewX;
					} else {
						previewPopup.update(popupPreviewX, popupPreviewY, previewWidth, previewHeight);
					}
				} else {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

						// In full-screen landscape the y comes from screen coordinates, e.g. view
						// at screen y 400, key top 20, size 120 and status bar 50 give 400 + 20 -
						// 180 - 50 = 190; the popup moves only when the result is not negative.
						if (screenSizeLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
							popupPreviewY = (screenOriginY + newKey.top) - popupPreviewSize * 3 / 2
									- statusBarHeight;
						else
							popupPreviewY = (screenOriginY + newKey.top) - popupPreviewSize * 3 / 2;
					}
					if (popupPreviewY >= 0)
						previewPopup.update(popupPreviewX, popupPreviewY, previewWidth, previewHeight);

				}
			} else {

				// The branch below follows the same placement rules but shows the popup instead of
				// updating it.
				previewPopup.setWidth(previewWidth);
				previewPopup.setHeight(previewHeight);

				if (!fullScreenMode) {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						popupPreviewY += keyboard.getKeyHeight() - popupPreviewSize * 3 / 2;
					}
					if (popupPreviewY < 0 && screenSizeLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE
							&& -popupPreviewY + popupParent.getMeasuredHeight() + statusBarHeight > screenHeight) {
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							popupPreviewY = newKey.top + windowOffsetY;
						} else {
							popupPreviewX = keyboard.getKeyWidth() + popupPreviewX;
						}
					} else {
						previewPopup.showAtLocation(popupParent, Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);
					}

				} else {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

						if (screenSizeLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
							popupPreviewY = (screenOriginY + newKey.top) - popupPreviewSize * 3 / 2
									- statusBarHeight;
						else
							popupPreviewY = (screenOriginY + newKey.top) - popupPreviewSize * 3 / 2;
					}
					if (popupPreviewY >= 0)
						previewPopup.showAtLocation(popupParent, Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);

				}
			}

		}

	}

	/**
	 * Picks a drawing routine by key name; names not listed draw nothing, and several listed names
	 * only draw a non-empty label.
	 */
	private void drawSpecialKey(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint) {

		String keyName = key.getKeyName();
		switch (keyName) {
		case "space_bar":
			drawSpaceBar(canvas, key, padding);
			break;
		case "enter":
			drawResourceKey(canvas, R.drawable.enter_updated, key, padding);
			break;
		case "back_arrow":
			drawResourceKey(canvas, R.drawable.left_arrow, key, padding);
			break;
		case "right_arrow":
			drawResourceKey(canvas, R.drawable.right_arrow, key, padding);
			break;
		case "search":
			drawResourceKey(canvas, R.drawable.search, key, padding);
			break;
		case "comma":
			drawCommaKey(canvas, key, padding, paint);
			break;
		case "dot_com":
		case "at_the_rate_symbol":
		case "slash":
			if (!TextUtils.isEmpty(key.label)) {
				drawLabel(canvas, key, padding, paint, key.label.toString());
			}
			break;
		case "period":
			drawPeriodKey(canvas, key, padding, paint);
			break;
		case "question_mark":
			if (!TextUtils.isEmpty(key.label)) {
				drawLabel(canvas, key, padding, paint, key.label.toString());
			}
			break;
		case "function_key_number":
			if (!TextUtils.isEmpty(key.label)) {
				drawLabel(canvas, key, padding, paint, key.label.toString());
			}
			break;
		}

	}

	/**
	 * KeyDrawer types 1 and 2 draw through modeHelper, type 3 uses drawSpecialKey, and any other
	 * type draws nothing extra.
	 */
	private void drawSpecialKeyDispatch(Canvas canvas, DextrBaseKeyboard.Key key, Rect padding, Paint paint) {
		switch (this.modeHelper.getKeyboardType()) {
		case 1:
		case 2:
			modeHelper.draw(key, canvas, paint, padding);
			break;

		case 3:
			drawSpecialKey(canvas, key, padding, paint);
			break;
		}

	}

	/**
	 * Lifting a modifier releases all other trackers; lifting another key releases the
	 * non-modifier trackers queued before it. The tracker then receives its own up event and
	 * leaves the queue.
	 */
	private void onPointerUp(PointerTracker tracker, int x, int y, long eventTime) {

		if (tracker.isModifier())
			trackerQueue.releaseOtherTrackers(tracker, eventTime);
		else if (trackerQueue.indexOfTracker(tracker) >= 0) {
			trackerQueue.releaseEarlierTrackers(tracker, eventTime);
		} else {
			Log.e(TAG, "onUpEvent: corresponding down event not found for pointer " + tracker.pointerId);
		}
		tracker.onUpEvent(x, y, eventTime);
		trackerQueue.removeTracker(tracker);

	}

	/**
	 * Inflates the popup container, wires its close button, gives the inner keyboard view a
	 * listener that relays to this view's listener, and sizes the inner keyboard from this
	 * keyboard's metrics. Key, text and cancel events also close the popup, while press and
	 * release only pass through and swipes are dropped.
	 */
	private View createMiniKeyboard(Key key) {

		int popupKeyboardId = key.popupResId;

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View container = layoutInflater.inflate(miniKeyboardLayoutId, null);
		// Inflation failure throws at once rather than failing later on findViewById.
		if (container == null) {
			throw new NullPointerException();
		}

		final ImageView closeBtn = (ImageView) container.findViewById(R.id.btn_closePopup);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (miniPopup != null && miniPopup.isShowing()) {
					dismissMiniKeyboard();
				}
			}
		});

		final DextrBaseKeyboardView miniKeyboardView = (DextrBaseKeyboardView) container.findViewById(R.id.DextrBaseKeyboardView);
		miniKeyboardView.setTyface(arialBoldTypeface);
		miniKeyboardView.setOnKeyboardActionListener(new OnKeyboardActionListener() {
			@Override
			public void onCancel() {
				actionListener.onCancel();
				dismissMiniKeyboard();
			}

			@Override
			public void onPress(int primaryCode) {
				actionListener.onPress(primaryCode);
			}

			@Override
			public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
				actionListener.onKey(primaryCode, keyCodes, x, y);
				dismissMiniKeyboard();
			}

			@Override
			public void onText(CharSequence text) {
				actionListener.onText(text);
				dismissMiniKeyboard();
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void onRelease(int primaryCode) {
				actionListener.onRelease(primaryCode);
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
		// Mini keyboards find keys with slideAllowance and have no gesture detector, so
		// onTouchEvent skips fling checks for them.
		miniKeyboardView.keyDetector = new SimpleKeyDetector(slideAllowance);
		miniKeyboardView.gestureDetector = null; // And no gesture detector

		DisplayMetrics dm = getResources().getDisplayMetrics();

		int keyWidth;
		// Portrait keys are one eighth of DextrIME.screenSize, e.g. 1080 gives 135; landscape
		// reuses this keyboard's key width.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			keyWidth = (int) (0.125 * DextrIME.screenSize);
		} else {
			keyWidth = this.keyboard.getKeyWidth();
		}
		int keyHeight = this.keyboard.getKeyHeight();

		// The close button is measured first so its width is known when the row width is limited
		// below.
		closeBtn.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
				this.getHeight(), MeasureSpec.AT_MOST));

		if (key.hintText != null) {
			// When a row of all hint characters would be wider than the screen, the close button's
			// width is taken from the available width, e.g. 10 characters at 135 px need 1350 >
			// 1080, so 1080 minus the button width is used.
			if (key.hintText.length() * keyWidth - dm.widthPixels > 0) {
				miniKeyboardView.setKeyboard(new DextrBaseKeyboard(getContext(), popupKeyboardId, key.hintText, -1,
						getPaddingLeft() + getPaddingRight(), this.keyboard.getScale(), keyWidth, keyHeight,
						this.keyboard.getHorizontalGap(), dm.widthPixels - closeBtn.getMeasuredWidth()));
			} else {
				miniKeyboardView.setKeyboard(new DextrBaseKeyboard(getContext(), popupKeyboardId, key.hintText, -1,
						getPaddingLeft() + getPaddingRight(), this.keyboard.getScale(), keyWidth, keyHeight,
						this.keyboard.getHorizontalGap(), dm.widthPixels));
			}
		} else {
			// Keys without hint text build the mini keyboard from the popup layout resource alone.
			miniKeyboardView.setKeyboard(new DextrBaseKeyboard(getContext(), popupKeyboardId, this.keyboard.getScale(),
					false));
		}

		miniKeyboardView.setPopupParent(this);
		miniKeyboardView.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST), MeasureSpec
				.makeMeasureSpec(this.getHeight(), MeasureSpec.AT_MOST));

		if (miniKeyboardView.getMeasuredWidth() + closeBtn.getMeasuredWidth() <= screenWidth) {
			// Place the close button beside the mini keyboard when both fit the screen width
			((LinearLayout) container.findViewById(R.id.minikeyboardlayout)).setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.topMargin = 0;
			closeBtn.setLayoutParams(lp);
		}
		// Measured here so onKey can size the popup from getMeasuredWidth and getMeasuredHeight
		// before showing it.
		container.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
				this.getHeight(), MeasureSpec.AT_MOST));

		return container;
	}

	private void cancelTracker(PointerTracker tracker, int x, int y, long eventTime) {

		tracker.onCancelEvent(x, y, eventTime);
		trackerQueue.removeTracker(tracker);

	}

	/**
	 * When onKey handles the key, all touches are cancelled, the key index is passed to
	 * onTrackerChanged for a preview, the pointer is kept for mini keyboard forwarding, and the
	 * tracker is marked processed and removed from the queue.
	 */
	private boolean dispatchKey(int index, PointerTracker tracker) {
		DextrBaseKeyboard.Key key = tracker.getKey(index);
		if (key != null) {
			boolean result = onKey(key);
			if (result) {
				cancelAllTouches();
				onTrackerChanged(index, tracker);
				lastKeyPointer = tracker.pointerId;
				tracker.setAlreadyProcessed();
				trackerQueue.removeTracker(tracker);
			}
			return result;
		}
		return false;
	}

	/**
	 * Both this and isPopupIconKey return hasPopupWithoutIcon, so the two callers in redrawBuffer
	 * and showPreview share one rule.
	 */
	private boolean isPopupKeyCandidate(DextrBaseKeyboard.Key key) {
		return hasPopupWithoutIcon(key);
	}

	private boolean isPopupIconKey(DextrBaseKeyboard.Key key) {
		return hasPopupWithoutIcon(key);
	}

	// A key that opens a popup keyboard and has no icon of its own
	private boolean hasPopupWithoutIcon(DextrBaseKeyboard.Key key) {
		return key.popupResId != 0 && key.background == null && !key.requiresShift;
	}

	/**
	 * Names must match getKeyName values; redrawBuffer checks membership for every labelled key on
	 * each redraw.
	 */
	private void initPreviewExemptCodes() {
		previewExemptCodes = new ArrayList<String>();
		previewExemptCodes.add("function_key_number");
		previewExemptCodes.add("question_mark");
		previewExemptCodes.add("comma");
		previewExemptCodes.add("dot_com");
		previewExemptCodes.add("at_the_rate_symbol");
		previewExemptCodes.add("slash");
	}

	/**
	 * Returns the indicator whether the keyboard is in the shifted state.
	 * 
	 * @return The indicator whether the keyboard is in the shifted state.
	 * @see #setShifted(boolean)
	 */
	public boolean isShifted() {
		if (keyboard != null) {
			return keyboard.isShifted();
		}
		return false;
	}

	/**
	 * Finalize a key press action. It will base on key data elements to decide
	 * whether an action is defined for that key press.
	 * 
	 * @param key
	 *            the key that was pressed
	 * @return whether the key press was handled
	 */
	protected boolean onKey(DextrBaseKeyboard.Key key) {
		boolean handled = true;
		keyActionActive = true;
		int code = key.codes[0];

		// Read again on each call, so the branches below follow the current stored preference.
		String keyboardTypePref = PreferenceManager.getDefaultSharedPreferences(context).getString("key_pref_keyboard_type", null);

		if (code == 32) {
			// A key at x 0 sends -127; any other sends -128, except that variant 2 with a stored
			// preference always sends -127.
			if (key.left != 0 && (keyboardTypePref == null || keyboardVariant != 2)) {
				getOnKeyboardActionListener().onKey(-128, null, 0, 0);
			} else
				getOnKeyboardActionListener().onKey(-127, null, 0, 0);

		} else if (code == 44
				&& (keyboardType.code == KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET.code || (keyboardTypePref != null && keyboardVariant == 2))) {
			getOnKeyboardActionListener().onKey(-213, null, 0, 0);
		} else {

			if (code == -201) {
				getOnKeyboardActionListener().onKey(-201, null, 0, 0);

			} else if (code == 46 && keyboardTypePref != null
					&& keyboardTypePref.equalsIgnoreCase(context.getString(R.string.keyboard_type_2))) {
				getOnKeyboardActionListener().onKey(-128, null, 0, 0);

			} else if (code != DextrBaseKeyboard.KEYCODE_SHIFT && (code > -100 || code <= Integer.MIN_VALUE)) {

				// Non-repeating keys cancel touches, which clears the active key and its preview
				// before any popup opens.
				if (key.repeat == false) {
					cancelAllTouches();
				}

				// These codes return false so dispatchKey leaves the touch state as it is.
				if (code == -5 || code == 21 || code == -2 || code == -102 || code == 10) {
					handled = false;

				} else if (key.codes.length == 1 && keyboardTypePref != null && keyboardVariant == 2) {
					// No further action for single-code keys on the QWERTY layout
				}

				else if (key.hintText == null && key.codes.length > 1 && keyboardTypePref != null
						&& keyboardVariant == 2 && code != 46 && code != -5 && code != 21 && code != 10) {
					getOnKeyboardActionListener().onKey(key.codes[1], null, 0, 0);

				} else if (key.hintText == null) {
					handled = false;

				} else {

					// Containers are cached per key, so a second long press on the same key reuses
					// the inflated and measured view.
					View mMiniKeyboardContainer = miniKeyboardCache.get(key);
					final DextrBaseKeyboardView miniKeyboardView;

					if (mMiniKeyboardContainer == null) {
						mMiniKeyboardContainer = createMiniKeyboard(key);
						miniKeyboardCache.put(key, mMiniKeyboardContainer);
					}

					keyActionActive = true;
					miniKeyboardView = (DextrBaseKeyboardView)
							mMiniKeyboardContainer.findViewById(R.id.DextrBaseKeyboardView);
					this.miniKeyboardView = miniKeyboardView;

					if (miniWindowOrigin == null) {
						miniWindowOrigin = new int[2];
						getLocationInWindow(miniWindowOrigin);
					}

					List<DextrBaseKeyboard.Key> keys = miniKeyboardView.getKeyboard().getKeys();
					int popupX = 0;
					int popupY = 0;

					// The y offset places the mini keyboard's previews relative to the popup top,
					// which is the key top minus the container height; the call also dismisses the
					// mini view's own preview.
					miniKeyboardView.setWindowOffset(key.left, key.top - mMiniKeyboardContainer.getMeasuredHeight());
					miniKeyboardView.setFullScreenMode(fullScreenMode);
					miniKeyboardView.setShifted(isShifted());
					// With one key, the mini keyboard shows no previews and receives the forwarded
					// touch instead.
					miniKeyboardView.setPreviewEnabled(previewAllowed && keys.size() > 1);

					miniPopup.setContentView(mMiniKeyboardContainer);
					miniPopup.setWidth(mMiniKeyboardContainer.getMeasuredWidth());
					miniPopup.setHeight(mMiniKeyboardContainer.getMeasuredHeight());
					popupX = key.left;

					DextrBaseKeyboard miniKB = miniKeyboardView.getKeyboard();
					// A mini keyboard at least two key heights tall is centred on screen, e.g.
					// screen 1080 and container 600 give x 240.
					if (miniKB != null && (miniKB.getKeyboardHeight() >= miniKB.getKeyHeight() * 2)) {
						popupX = (screenWidth - mMiniKeyboardContainer.getMeasuredWidth()) / 2;
					}

					// Dims the IME frame's foreground to alpha 60 of 255; dismissMiniKeyboard sets
					// it back to 0.
					DextrIME.mainMenuFrame.getForeground().setAlpha(60);
					if (!fullScreenMode) {
						View parent = ((View) this.getParent());
						// Takes the height between grandparent and parent, then adds the parent's
						// top padding and the key top and subtracts the popup height so the popup
						// ends at the key's top. Example: 900 - 400 = 500, plus 10 padding and key
						// top 50, minus popup 200 gives 360.
						int parentAbsLayout = ((View) parent.getParent()).getHeight() - parent.getHeight();
						popupY = parent.getPaddingTop() + parentAbsLayout + key.top - miniPopup.getHeight();
						miniPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
					} else {

						int[] screenPos = new int[2];
						getLocationOnScreen(screenPos);

						if (screenSizeLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
							// Full-screen placement uses screen coordinates and, below xlarge,
							// subtracts the status bar height.
							popupY = screenPos[1] + key.top - (statusBarHeight + miniPopup.getHeight());
							miniPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);

						} else {
							popupY = screenPos[1] + key.top - miniPopup.getHeight();
							miniPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
						}
					}

					// These origins map this view's coordinates onto the mini keyboard, so
					// forwarded touches land on its keys.
					downOriginX = popupX + mMiniKeyboardContainer.getPaddingLeft() - miniWindowOrigin[0];
					downOriginY = popupY + mMiniKeyboardContainer.getPaddingTop() - miniWindowOrigin[1];
					final long eventTime = downEventTime = SystemClock.uptimeMillis();
					// Sends a synthetic down at the centre of the pressed key so the mini keyboard
					// starts tracking the finger that is already down.
					if (!previewAllowed || keys.size() == 1) {
						MotionEvent downEvent = makeMotionEvent(MotionEvent.ACTION_DOWN, key.width / 2 + key.left,
								key.height / 2 + key.top, eventTime);
						miniKeyboardView.onTouchEvent(downEvent);
						downEvent.recycle();
					}
					// Full redraw so the dim overlay appears over this keyboard.
					invalidateAll();

				}

			} else {
				// These codes are sent shifted down by 160
				getOnKeyboardActionListener().onKey(code - 160, null, 0, 0);
			}
		}
		return handled;
	}

	/**
	 * Requests a redraw of the entire keyboard.
	 */
	public void invalidateAll() {
		// Grows the dirty area to the whole view and sets needsRedraw, so onDraw rebuilds the
		// buffer instead of reusing it.
		final Rect dirtyRect = this.dirtyRect;
		dirtyRect.union(0, 0, getWidth(), getHeight());
		needsRedraw = true;
		invalidate();
	}

	/**
	 * True only from the first scheduled repeat until clearKeyRepeat; presses without repeat
	 * report false.
	 */
	public boolean isTracking() {
		return keyHandler.isKeyRepeating();

	}

	/**
	 * Passing Integer.MIN_VALUE clears each tracker's key and, through onTrackerChanged, cancels a
	 * pending preview and schedules dismissal of a visible one.
	 */
	private void cancelAllTouches() {
		for (PointerTracker tracker : trackers) {
			tracker.updateKey(Integer.MIN_VALUE);
		}
		onTrackerChanged(Integer.MIN_VALUE, null);
	}

	protected void swipeRight() {
		actionListener.swipeRight();
	}

	protected void swipeLeft() {
		actionListener.swipeLeft();
	}

	protected void swipeDown() {
		actionListener.swipeDown();
	}

	/**
	 * Returns attached keyboard object.
	 * 
	 * @return Current attached keyboard.
	 */
	public DextrBaseKeyboard getKeyboard() {
		return keyboard;
	}

	/**
	 * Returns the current OnKeyboardActionListener.
	 * 
	 * @return Current OnKeyboardActionListener.
	 */
	protected OnKeyboardActionListener getOnKeyboardActionListener() {
		return actionListener;
	}

	/**
	 * Returns current color scheme of the keyboard symbols.
	 * 
	 * @return Current color scheme.
	 */
	public int getSymbolColorScheme() {
		return symbolColorScheme;
	}

	protected void swipeUp() {
		actionListener.swipeUp();
	}

	/**
	 * Releases the resources used by the view.
	 */
	public void releaseResources() {
		previewPopup.dismiss();
		keyHandler.cancelAll();
		dismissMiniKeyboard();
		bufferBitmap = null;
		bufferCanvas = null;
		miniKeyboardCache.clear();
		Key.metrics = null;

	}

	/**
	 * Closes the mini keyboard if it is showing.
	 * 
	 * @return TRUE if the mini keyboard was showing and has been closed.
	 */
	public boolean closeMiniKeyboard() {
		// Returns false without side effects when no popup is showing.
		if (miniPopup.isShowing()) {
			dismissMiniKeyboard();
			return true;
		}
		return false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseResources();
	}

	/**
	 * Rebuilds the buffer only when a full redraw was requested, the bitmap is missing or
	 * setKeyboard marked it dirty; otherwise the cached bitmap is copied as is.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needsRedraw || bufferBitmap == null || bufferDirty) {
			redrawBuffer();
		}
		canvas.drawBitmap(bufferBitmap, 0, 0, null);
	}

	/**
	 * Width is the keyboard width plus padding, reduced to the offered size when that is below the
	 * needed width plus 10, e.g. 1080 needed and 1000 offered gives 1000. Height always equals
	 * keyboard height plus padding and ignores the offered size.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (keyboard == null) {
			setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
		} else {
			int width = keyboard.getKeyboardWidth() + getPaddingLeft() + getPaddingRight();
			if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			setMeasuredDimension(width, keyboard.getKeyboardHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bufferBitmap = null;
	}


	public void setFullScreenMode(boolean isFullScreen) {
		fullScreenMode = isFullScreen;
	}

	/**
	 * Attaches a keyboard to this view. The keyboard can be switched at any
	 * time and the view will re-layout itself to accommodate the keyboard.
	 * 
	 * @see DextrBaseKeyboard
	 * @see #getKeyboard()
	 * @param keyboard
	 *            the keyboard to display in this view
	 */
	public void setKeyboard(DextrBaseKeyboard keyboard) {
		if (this.keyboard != null) {
			cancelAllTouches();
		}
		keyHandler.cancelLongPressAll();
		keyHandler.cancelPreview();
		this.keyboard = keyboard;
		// Negative padding offsets let the detector match touches in view coordinates against key
		// positions measured inside the padding.
		keys = keyDetector.setKeyboard(keyboard, -this.getPaddingLeft(), -this.getPaddingTop() + keyOffsetY);
		keyBottomGap = (int) getResources().getDimension(R.dimen.key_bottom_gap);
		for (PointerTracker tracker : trackers) {
			tracker.setKeyboard(keys, keyOffsetX);
		}
		requestLayout();
		bufferDirty = true;
		invalidateAll();
		updateKeySpacing(keyboard);
		miniKeyboardCache.clear();
	}

	/**
	 * @param keyboardType
	 *            The keyboard type of currently visible keyboard
	 */
	public void setKeyboardType(KeyboardTypes.KeyboardType keyboardType) {
		this.keyboardType = keyboardType;
	}

	/**
	 * Set the on keyboard action listener.
	 * 
	 * @param listener
	 *            the listener for attention events.
	 */
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		actionListener = listener;
		for (PointerTracker tracker : trackers) {
			tracker.setOnKeyboardActionListener(listener);
		}
	}

	public void setPopupParent(View v) {
		popupParent = v;
	}

	public void setPreviewEnabled(boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
	}

	/**
	 * Enables or disables proximity correction of the key detector.
	 * 
	 * @param flag
	 */
	public void setProximityCorrectionEnabled(boolean flag) {
		keyDetector.setEnabled(flag);
	}

	/**
	 * createMiniKeyboard calls this so mini keyboard labels use arialBoldTypeface from this view.
	 */
	public void setTyface(Typeface typeface) {
		boldTypeface = typeface;
	}

	/**
	 * Paints keys into the buffer within the dirty area: shape background, label or hint, icon,
	 * and special key art for each key, then the dim overlay and debug marks. Only the highlighted
	 * key is repainted when the dirty area lies within it.
	 */
	private void redrawBuffer() {
		if (bufferBitmap == null || bufferDirty) {
			// A dirty buffer is recreated only if its size no longer matches the view, so
			// setKeyboard with the same size reuses the bitmap.
			if (bufferBitmap == null || (bufferDirty && (bufferBitmap.getWidth() != getWidth() || bufferBitmap.getHeight() != getHeight()))) {
				// Make sure our bitmap is at least 1x1
				final int width = Math.max(1, getWidth());
				final int height = Math.max(1, getHeight());
				bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(bufferBitmap);
			}
			// Widens the dirty area to the whole view so a new or dirty buffer is fully repainted.
			invalidateAll();
			bufferDirty = false;
		}
		final Rect clipRect = this.clipRect;
		final Canvas canvas = bufferCanvas;
		// REPLACE sets the clip to exactly the dirty area each time, ignoring the clip left by the
		// previous call.
		canvas.clipRect(dirtyRect, Region.Op.REPLACE);

		if (keyboard == null) {
			return;
		}

		final Paint paint = this.paint;
		final Drawable keyBackground = this.keyBackground;
		final Rect padding = this.keyPadding;
		final int kbdPaddingLeft = getPaddingLeft();
		final int kbdPaddingTop = getPaddingTop();
		final DextrBaseKeyboard.Key[] keys = this.keys;
		final DextrBaseKeyboard.Key invalidKey = this.highlightedKey;
		// Shifted-style label placement applies only to the alphabet keyboard while shifted.
		final boolean keyboardShifted = keyboard.isShifted()
				& keyboardType == KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET;

		boolean drawSingleKey = false;
		// The dirty area counts as one key when it lies within that key's rectangle with 1 px to
		// spare on each side, e.g. key left 100 and width 60 accept a clip from 100 to 160.
		if (invalidKey != null && canvas.getClipBounds(clipRect)) {
			if (invalidKey.left + kbdPaddingLeft - 1 <= clipRect.left && invalidKey.top + kbdPaddingTop - 1 <= clipRect.top
					&& invalidKey.left + invalidKey.width + kbdPaddingLeft + 1 >= clipRect.right
					&& invalidKey.top + invalidKey.height + kbdPaddingTop + 1 >= clipRect.bottom) {
				drawSingleKey = true;
			}
		}

		// Clears the clipped area to transparent so keys are drawn over an empty background.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		final DextrBaseKeyboard keyboard = this.keyboard;
		final int keyCount = keys.length;
		int orientation = getResources().getConfiguration().orientation;
		for (int i = 0; i < keyCount; i++) {
			final DextrBaseKeyboard.Key key = keys[i];
			if (drawSingleKey && invalidKey != key) {
				continue;
			}
			keyBackground.setState(key.getDrawableState());
			String label = key.label == null ? null : adjustCase(key.label).toString();

			final Rect bounds = keyBackground.getBounds();
			// Bounds are reset only when the key size differs from the last one, avoiding a change
			// for runs of same-sized keys.
			if (key.width != bounds.right || key.height != bounds.bottom) {
				keyBackground.setBounds(0, 0, key.width, key.height);
			}
			// Translates to the key origin; all drawing below is in key coordinates until the
			// matching translate at the end of the loop.
			canvas.translate(key.left + kbdPaddingLeft, key.top + kbdPaddingTop);
			if (DextrIME.isDebugBuild()) {
				Paint p = new Paint(paint);
				p.setColor(0xFFFFFF00);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawRect(keyBackground.getBounds(), p);
			}

			// The shape is drawn for keys whose shape is not 1, 3 or 4, and not for function keys
			// with shape 2 or 5.
			if (key.shapeDrawable != null && key.shape != 3 && key.shape != 4
					&& (key.shape != 5 || !key.isFunctionKey()) && (!key.isFunctionKey() || key.shape != 2)
					&& key.shape != 1) {
				Drawable backGround = key.shapeDrawable;
				int x = (key.width + padding.left - padding.right - backGround.getIntrinsicWidth()) / 2;
				int y;

				// Function keys outside abc mode centre their shape with top and bottom padding
				// added; others centre on the raw height.
				if (key.isFunctionKey() && !key.isAbcMode()) {
					y = (key.height + padding.top + padding.bottom - backGround.getIntrinsicHeight()) / 2;
				} else {
					y = (key.height - backGround.getIntrinsicHeight()) / 2;
				}

				canvas.translate(x, y);
				backGround.setBounds(0, 0, backGround.getIntrinsicWidth(), backGround.getIntrinsicHeight());
				backGround.draw(canvas);
				canvas.translate(-x, -y);
			}

			// Draw key label
			boolean isPopupKeyIcon;
			// Exempt keys skip the label step and are treated as icon keys below.
			if (label != null && !previewExemptCodes.contains(key.getKeyName())) {
				float multFactor = this.keyboard.getScale();
				float sizeFactor = 1f;
				if (key.height < this.keyboard.getKeyHeight()) {
					if (!(keyboardTypePref != null && keyboardVariant == 2)) {
						sizeFactor = (float) key.height / this.keyboard.getKeyHeight();
					}
				}

				// A newline splits the label into the main label and a hint drawn beside or above
				// it.
				boolean hasHint = label.contains("\n");
				String[] splitLabel;
				String hint;
				if (hasHint && (splitLabel = label.split("\n")).length > 0) {
					label = splitLabel[0];
					hint = splitLabel[1];
				} else {
					hint = "";
				}
				// Text with a hint uses full labelSize, multi-character labels on single-code keys
				// use smallTextSize, and the first ten keys on variant 2 with row filter 2 in
				// portrait use 90%. Example: labelSize 40 and scale 1.2 give 48, or 43 in the 90%
				// case.
				int textSize;
				if (hasHint) {
					textSize = (int) (labelSize * multFactor * sizeFactor);
				} else {
					if (label.length() > 1 && key.codes.length < 2) {
						textSize = (int) (smallTextSize * multFactor * sizeFactor);
					} else {
						if (keyboardTypePref != null && keyboardVariant == 2
								&& this.keyboard.getRowFilter() == 2 && (i < 10)
								&& orientation == Configuration.ORIENTATION_PORTRAIT) {
							textSize = (int) (labelSize * 0.90 * multFactor * sizeFactor);
						} else {
							// A zero sizeFactor, from a key with zero height, would give text size
							// 0, so it falls back to 1.
							if (sizeFactor == 0) {
								sizeFactor = 1f;
							}
							textSize = (int) (labelSize * multFactor * sizeFactor);
						}
					}
				}

				paint.setTextSize(textSize);

				int width2;
				int height2;
				// Sizes measured once are served from the caches; both maps are filled together,
				// so a hit in one means the other holds the width.
				if (textHeightCache.get(textSize) != null) {
					height2 = textHeightCache.get(textSize);
					width2 = textWidthCache.get(textSize);
				} else {
					Rect bounds2 = new Rect();
					paint.getTextBounds(measureUpperChar, 0, 1, bounds2);
					height2 = bounds2.height();
					width2 = bounds2.width();

					textHeightCache.put(textSize, height2);
					textWidthCache.put(textSize, width2);
				}

				paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

				// x is the padded centre, y0 the padded vertical centre, and y the baseline 0.55
				// glyph heights below y0.
				final int x = (key.width + padding.left - padding.right) / 2;
				final int y0 = (key.height + padding.top - padding.bottom) / 2;
				float y = height2 * labelAscentRatio + y0;
				if (hasHint) {

					// Hints are half the label size; hintHeight and hintWidth are read from the
					// cache at the label's size, not the hint size.
					int hintSize = (int) (labelSize * 0.50 * multFactor * sizeFactor);

					paint.setFakeBoldText(false);
					paint.setTypeface(boldTypeface);
					paint.setTextSize(hintSize);

					int hintHeight = textHeightCache.get(textSize);
					int hintWidth = textWidthCache.get(textSize);

					// Tall keys put the hint near the top and the label at two thirds. Example:
					// portrait, key height 120, no padding, glyph height 20: label baseline 11 +
					// 80 = 91, hint baseline 30 + 11 - 5 = 36.
					if (key.height > key.width) {
						float labelY2;
						float hintY;

						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							labelY2 = height2 * labelAscentRatio + (key.height + padding.top - padding.bottom) * 2 / 3;
							hintY = key.height / 4 + hintHeight * labelAscentRatio - 5;
						} else {
							labelY2 = height2 * labelAscentRatio + (key.height + padding.top - padding.bottom) * 2 / 3;
							hintY = (key.height + padding.top - padding.bottom) / 4 + hintHeight * labelAscentRatio;
						}

						paint.setColor(secondaryColor);
						paint.setTextSize(hintSize);
						canvas.drawText(hint, x, hintY, paint);

						paint.setTextSize(textSize);
						paint.setTypeface(boldTypeface);
						paint.setColor(labelColor);

						if (keyboardTypePref != null && keyboardVariant == 2 && this.keyboardType.code == 1
								&& this.keyboard.getRowFilter() == 2 && (i < 10)) {
							paint.setTextSize(textSize);
							paint.setColor(secondaryColor);
						}
						canvas.drawText(label, x, labelY2, paint);

					} else {

						// Wide keys put the hint to the right of centre and move the label left by
						// half the hint width.
						paint.setColor(secondaryColor);
						paint.setTextSize(hintSize);
						float hintX = x - hintWidth / 2;
						if (orientation == Configuration.ORIENTATION_LANDSCAPE)
							canvas.drawText(hint, width2 / 2 + x + hintWidth / divisionFactor, y0, paint);
						else
							canvas.drawText(hint, width2 / 2 + x + hintWidth / 3, y, paint);
						paint.setTextSize(textSize);
						paint.setTypeface(boldTypeface);
						paint.setColor(labelColor);

						if (keyboardTypePref != null && keyboardVariant == 2 && this.keyboardType.code == 1
								&& this.keyboard.getRowFilter() == 2 && (i < 10)) {
							paint.setColor(secondaryColor);
						}
						if (orientation == Configuration.ORIENTATION_LANDSCAPE)
							canvas.drawText(label, width2 / 4 + x - hintWidth / 2, y, paint);
						else
							canvas.drawText(label, width2 / 2 + x - hintWidth / 2, y, paint);
					}
				} else {
					paint.setColor(labelColor);
					// On variant 2, the first ten keys of row filter 2 on keyboard type code 1
					// take the secondary colour while keyActionActive is false.
					if (keyActionActive == false && keyboardTypePref != null && keyboardVariant == 2 && this.keyboardType != null
							&& this.keyboardType.code == 1 && this.keyboard.getRowFilter() == 2 && (i < 10)) {
						paint.setColor(secondaryColor);
					}

					paint.setTypeface(boldTypeface);
					// A nonzero per-key colour overrides both label colours.
					if (key.textColor != 0) {
						paint.setColor(key.textColor);
					}

					// Mode 1 keys use the rounded typeface and grow 20%, "." grows 70% and "@"
					// keeps its size, e.g. 40 becomes 48, or 68 for ".".
					if (key.mode == 1) {
						paint.setTypeface(roundedTypeface);
						if (!"@".equals(key.label)) {
							int currentTextSize = (int) paint.getTextSize();
							float offSet = 0.2f;
							if (".".equals(key.label)) {
								offSet = 0.7f;
							}
							paint.setTextSize((int) (offSet * currentTextSize + currentTextSize));
						}
					}

					// Shifted alphabet labels use the shared baseline; unshifted variant 2 labels
					// are centred using the text size less descent; others add the key's
					// keyOffset.
					if (keyboardShifted) {
						canvas.drawText(label, x, y, paint);
					} else {
						if (keyboardTypePref != null && keyboardVariant == 2) {

							int centerX1 = (key.width - padding.left - padding.right) / 2 + padding.left;
							// Example: key height 100, no padding, text size 40, descent 8: 50 +
							// (40 - 8) / 2 = 66.
							float centerY1 = (key.height - padding.top - padding.bottom) / 2
									+ (paint.getTextSize() - paint.descent()) / 2 + padding.top;
							canvas.drawText(label, centerX1, centerY1, paint);

						} else {

							canvas.drawText(label, x, key.keyOffset + y, paint);

						}

					}
				}
				// Shadow is cleared so icons and following keys are not drawn with it.
				paint.setShadowLayer(0, 0, 0, 0);

				// A labelled key still goes through the icon step when it opens a popup and has no
				// background.
				isPopupKeyIcon = isPopupIconKey(key);
			} else {
				isPopupKeyIcon = true;
			}
			// Function keys never take this step; their art comes from drawSpecialKeyDispatch. A
			// null background falls back to defaultIcon.
			if (isPopupKeyIcon && !key.isFunctionKey()) {
				Drawable icon = key.background;
				if (icon == null) {
					icon = defaultIcon;
				}
				int w;
				int h;
				int y;
				int x;
				// Popup keys stretch the drawable over the whole key, starting 1 px above it.
				if (isPopupKeyCandidate(key)) {

					w = key.width;
					h = key.height;
					x = 0;
					y = -1;

				} else {
					// Variant 2 shift and -5 keys keep intrinsic size in portrait; in landscape
					// they shrink by density bucket and screen size, e.g. bucket 2 on a normal
					// screen gives 75% width and 70% height.
					if (keyboardTypePref != null && keyboardVariant == 2
							&& orientation == Configuration.ORIENTATION_PORTRAIT && (key.codes[0] == DextrBaseKeyboard.KEYCODE_SHIFT || key.codes[0] == -5)) {
						w = icon.getIntrinsicWidth();
						h = icon.getIntrinsicHeight();

					} else if (keyboardTypePref != null && keyboardVariant == 2 && orientation == Configuration.ORIENTATION_LANDSCAPE
							&& (key.codes[0] == DextrBaseKeyboard.KEYCODE_SHIFT || key.codes[0] == -5)) {
						if (densityBucket(context) <= 1) {
							if (screenSizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSizeLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
								w = icon.getIntrinsicWidth();
								h = icon.getIntrinsicHeight();
							} else {
								w = (int) (icon.getIntrinsicWidth() * 0.6);
								h = (int) (icon.getIntrinsicHeight() * 0.65);
							}
						} else if (densityBucket(context) <= 2) {
							if (screenSizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSizeLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
								w = icon.getIntrinsicWidth();
								h = icon.getIntrinsicHeight();
							} else {
								w = (int) (icon.getIntrinsicWidth() * 0.75);
								h = (int) (icon.getIntrinsicHeight() * 0.7);
							}

						} else {
							w = (int) (icon.getIntrinsicWidth() * 0.95);
							h = (int) (icon.getIntrinsicHeight() * 0.8);
						}
					}

					else if (keyboardTypePref != null && keyboardVariant == 2 && orientation == Configuration.ORIENTATION_PORTRAIT) {
						h = key.height;
						w = key.width;

					} else if (keyboardTypePref != null && keyboardVariant == 2) {
						h = key.height;
						w = key.width;

					} else {
						w = icon.getIntrinsicWidth();
						h = icon.getIntrinsicHeight();

					}
					// Edge flag 1 aligns the icon to the left edge, 2 to the right edge inside the
					// padding, and any other value centres it.
					if (key.edgeFlags == 1) {
						y = (key.height + padding.top - padding.bottom - h) / 2;
						x = 0;
					} else if (key.edgeFlags == 2) {
						x = key.width + padding.left - padding.right - w;
						y = (key.height + padding.top - padding.bottom - h) / 2;
					} else {
						x = (key.width + padding.left - padding.right - w) / 2;
						y = (key.height + padding.top - padding.bottom - h) / 2;
					}
				}
				canvas.translate(x, y);
				// A null icon, possible when neither background nor defaultIcon is set, draws
				// nothing, but the translation is still undone.
				if (icon != null) {

					icon.setBounds(0, 0, w, h);
					icon.draw(canvas);
				}

				canvas.translate(-x, -y);
			}

			// The mic and comma art is drawn only when a neighbouring key is a function key;
			// i_prev > 0 means the keys at index 0 and 1 never qualify.
			if (key.label != null && keyboardVariant != 2 && key.label.equals(",")) {
				int i_next = i + 1;
				int i_prev = i - 1;
				if (keys.length > i_next && i_prev > 0) {

					Key nextKey = keys[i_next];
					Key prevKey = keys[i_prev];

					if (nextKey.isFunctionKey() || prevKey.isFunctionKey()) {
						drawMicCommaKey(canvas, key, padding, paint);
					}
				}
			} else if (key.label != null && keyboardVariant != 2 && key.label.equals(".?.")) {
				drawKeyIcon(canvas, key);
				drawCenteredIcon(canvas, key, padding, paint, questionIcon);
			}

			// Function keys restart from the unscaled labelSize before the special drawing sets
			// its own size.
			if (key.isFunctionKey()) {
				paint.setTextSize(labelSize);
				drawSpecialKeyDispatch(canvas, key, padding, paint);

			}

			canvas.translate(-key.left - kbdPaddingLeft, -key.top - kbdPaddingTop);
		}
		// Cleared so the next redraw is a full one unless highlightKey sets it again.
		highlightedKey = null;

		// Overlay a dark rectangle to dim the keyboard
		if (miniKeyboardView != null) {
			// Puts dimAlpha into the alpha byte of black, e.g. 0.5 gives 127 and the colour
			// 0x7F000000.
			paint.setColor((int) (dimAlpha * 0xFF) << 24);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		if (DextrIME.isDebugBuild() && debugTouches) {
			for (PointerTracker tracker : trackers) {
				int startX = tracker.getStartX();
				int startY = tracker.getStartY();
				int currentX = tracker.getLastX();
				int currentY = tracker.getLastY();
				paint.setAlpha(128);
				paint.setColor(0xFFFF0000);
				canvas.drawCircle(startX, startY, 3, paint);
				canvas.drawLine(startX, startY, currentX, currentY, paint);
				paint.setColor(0xFF0000FF);
				canvas.drawCircle(currentX, currentY, 3, paint);
				paint.setColor(0xFF00FF00);
				canvas.drawCircle((startX + currentX) / 2, (currentY + startY) / 2, 2, paint);
			}
		}

		// Resets so onDraw reuses the buffer until something asks for a redraw.
		needsRedraw = false;
		dirtyRect.setEmpty();
	}

	/**
	 * Records the pointer count, swallows continuing multi-finger events when multitouch is off,
	 * offers the event to the fling detector, and then either forwards it to a mini keyboard or
	 * routes it to trackers. Every path returns true, so the view keeps the gesture.
	 */
	@TargetApi(8)
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		final int action;
		if (legacyTouch) {
			action = me.getAction();
		} else {
			action = me.getActionMasked();
		}
		int pointerCount = me.getPointerCount();
		int oldPointerCount = activePointerCount;
		activePointerCount = pointerCount;
		// Events with two or more pointers that follow another such event are consumed without any
		// handling.
		if (!multiTouchEnabled && pointerCount > 1 && oldPointerCount > 1) {
			return true;
		} else {

			velocityTracker.addMovement(me);
			// Fling detection runs only when no mini keyboard is open; a detected swipe cancels
			// tracked keys and pending long press or repeat.
			if (miniKeyboardView == null && gestureDetector != null && gestureDetector.onTouchEvent(me)) {
				cancelAllTouches();
				keyHandler.cancelLongPressAll();
				return true;
			} else {
				final long eventTime = me.getEventTime();
				int index;
				if (legacyTouch) {
					index = 0;
				} else {
					index = me.getActionIndex();
				}
				final int id = me.getPointerId(index);
				final int x = (int) me.getX(index);
				final int y = (int) me.getY(index);
				// Touches go to the mini keyboard only when it received the synthetic down, and
				// only for the pointer that opened it, with coordinates translated by
				// makeMotionEvent.
				if (miniKeyboardView != null && (!previewAllowed || miniKeyboardView.getKeyboard().getKeys().size() == 1)) {
					// Forward the touch to the mini keyboard
					final int pointerIndex = me.findPointerIndex(lastKeyPointer);
					if (pointerIndex >= 0 && pointerIndex < pointerCount) {
						MotionEvent miniEvent = makeMotionEvent(action, (int) me.getX(pointerIndex),
								(int) me.getY(pointerIndex), eventTime);
						miniKeyboardView.onTouchEvent(miniEvent);
						miniEvent.recycle();
					}
				} else {
					// While a key repeats, moves are swallowed. A second pointer that is not on a
					// modifier ends the repeat.
					if (keyHandler.isKeyRepeating()) {
						// Moves do not reach the trackers during repeat, so the repeating key
						// cannot change under the finger.
						if (action == MotionEvent.ACTION_MOVE) {
							return true;
						}
						PointerTracker tracker = trackerAt(id);
						if (pointerCount > 1 && !tracker.isModifier()) {
							keyHandler.clearKeyRepeat();
						}
					}

					if (!multiTouchEnabled) {
						// Tracker 0 handles every pointer in this mode.
						final PointerTracker tracker = trackerAt(0);
						// When the second finger lifts, the remaining finger counts as a new down
						// at its current position.
						if (pointerCount == 1 && oldPointerCount == 2) {
							tracker.onDownEvent(x, y, eventTime);
						} else if (pointerCount == 2 && oldPointerCount == 1) {
							// Ignore the second pointer going down
						} else if (pointerCount == 1 && oldPointerCount == 1) {
							// A view whose id is not the mini keyboard's closes the open popup on
							// a new down instead of pressing a key; mini keyboard views carry that
							// id, so they handle their downs.
							if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
									&& getId() != R.id.DextrBaseKeyboardView && miniPopup != null
									&& miniPopup.isShowing()) {
								dismissMiniKeyboard();
							} else {
								tracker.onTouchEvent(action, x, y, eventTime);
							}
						} else {
							Log.e(TAG, " Unknown touch panel behavior: pointer count is " + pointerCount + " (old "
									+ oldPointerCount + ")");
						}
					} else if (action == MotionEvent.ACTION_MOVE) {
						// Each pointer's move goes to the tracker with its id.
						for (int i = 0; i < pointerCount; i += 1) {
							final PointerTracker tracker = trackerAt(me.getPointerId(i));
							tracker.onMoveEvent((int) me.getX(i), (int) me.getY(i), eventTime);
						}
					} else {
						final PointerTracker tracker = trackerAt(id);
						switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							onPointerDown(tracker, x, y, eventTime);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							onPointerUp(tracker, x, y, eventTime);
							break;
						case MotionEvent.ACTION_CANCEL:
							cancelTracker(tracker, x, y, eventTime);
							break;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Does nothing when the popup is hidden; otherwise it clears the mini keyboard state, repaints
	 * to remove the dim overlay and resets the frame foreground.
	 */
	private void dismissMiniKeyboard() {
		if (miniPopup.isShowing()) {
			miniPopup.dismiss();
			miniKeyboardView = null;
			downOriginX = 0;
			downOriginY = 0;
			invalidateAll();
			DextrIME.mainMenuFrame.getForeground().setAlpha(0);
		}
	}

	/**
	 * When shifted, labels of up to six characters starting with a lowercase letter become
	 * uppercase in the default locale, e.g. "ab" becomes "AB" while "abcdefg" stays; a label whose
	 * hex form is "df" is left unchanged.
	 */
	protected CharSequence adjustCase(CharSequence label) {
		if (keyboard.isShifted() && label != null && label.length() <= 6 && Character.isLowerCase(label.charAt(0))) {
			if (toHex(label.toString()).equalsIgnoreCase("df")) {
				label = label.toString();
			} else {
				label = label.toString().toUpperCase(Locale.getDefault());
			}
		}
		return label;
	}

	/**
	 * Returns true and repaints only when the keyboard reports that its shift state changed.
	 */
	public boolean setShifted(boolean shifted) {
		if (keyboard != null) {
			if (keyboard.setShifted(shifted)) {
				// The whole keyboard probably needs to be redrawn
				invalidateAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Dismissing the preview stops an existing popup from staying at the old offset.
	 */
	public void setWindowOffset(int x, int y) {
		windowOffsetX = x;
		windowOffsetY = y;
		previewPopup.dismiss();
	}

	@Override
	public void onTrackerChanged(int ptrId, PointerTracker tracker) {
		int lastActivePtrId = activePointerId;
		activePointerId = ptrId;
		boolean filter = tracker == null || tracker.isSpaceKey(ptrId) || tracker.isSpaceKey(lastActivePtrId);
		if (lastActivePtrId != ptrId && this.previewEnabled) {
			if (ptrId == Integer.MIN_VALUE) {
				keyHandler.cancelPreview();
				keyHandler.schedulePreviewDismiss(previewDelayAfter);
			} else if (tracker != null) {
				keyHandler.cancelPreview();
				keyHandler.schedulePreviewDismiss(previewDelayAfter);
				keyHandler.showPreviewDelayed(previewDelayBefore, ptrId, tracker);
			}
		}
	}

	@Override
	public void highlightKey(DextrBaseKeyboard.Key key) {
		if (key == null) {
			return;
		}
		highlightedKey = key;
		dirtyRect.union(key.left + getPaddingLeft(), key.top + getPaddingTop(), key.left
				+ key.width + getPaddingLeft(), key.top + key.height + getPaddingTop());

		redrawBuffer();
		invalidate(key.left + getPaddingLeft(), key.top + getPaddingTop(), key.left + key.width
				+ getPaddingLeft(), key.top + key.height + getPaddingTop());
	}

	/**
	 * Holds pressed trackers in down order; identity is compared with ==, so each tracker object
	 * appears as itself.
	 */
	static class PointerTrackerQueue {
		private LinkedList<PointerTracker> queue = new LinkedList<PointerTracker>();

		public void addTracker(PointerTracker tracker) {
			queue.add(tracker);
		}

		/**
		 * Walks from the head, skipping modifiers and releasing and removing the others, until it
		 * reaches the given tracker; onPointerUp calls it only after indexOfTracker has found the
		 * tracker.
		 */
		public void releaseEarlierTrackers(PointerTracker tracker, long eventTime) {
			LinkedList<PointerTracker> trackers = queue;
			PointerTracker firstTracker = trackers.get(0);
			// Walk the queue up to the given tracker, keeping modifier trackers
			// and releasing and removing the others
			int pos = 0;
			while (firstTracker != tracker) {
				if (firstTracker.isModifier()) {
					pos += 1;
					firstTracker = trackers.get(pos);
				} else {
					firstTracker.onUpEvent(firstTracker.getLastX(), firstTracker.getLastY(), eventTime);
					firstTracker.setAlreadyProcessed();
					trackers.remove(pos);
					firstTracker = trackers.get(pos);
				}

			}
		}

		/**
		 * Searches from the newest entry by identity and returns -1 when absent.
		 */
		public int indexOfTracker(PointerTracker tracker) {
			LinkedList<PointerTracker> trackers = queue;
			int index = -1;
			for (int i = trackers.size() - 1; i >= 0; i--) {
				if (trackers.get(i) == tracker)
					return i;
			}
			return index;
		}

		/**
		 * Releases every queued tracker except the given one and leaves the queue holding only it;
		 * null releases all and leaves the queue empty.
		 */
		public void releaseOtherTrackers(PointerTracker tracker, long eventTime) {
			for (PointerTracker existingTracker : queue) {
				if (existingTracker != tracker) {
					existingTracker.onUpEvent(existingTracker.getLastX(), existingTracker.getLastY(), eventTime);
					existingTracker.setAlreadyProcessed();
				}
			}
			queue.clear();
			if (tracker != null)
				queue.add(tracker);
		}

		public void removeTracker(PointerTracker tracker) {
			queue.remove(tracker);
		}
	}

	/**
	 * Messages run on the looper of the thread that created the view, so previews, repeats and
	 * long presses run in order with touch and draw code.
	 */
	class KeyHandler extends Handler {
		private static final int MSG_SHOW_PREVIEW = 1;
		private static final int MSG_REMOVE_PREVIEW = 2;
		private static final int MSG_LONGPRESS_KEY = 4;
		private static final int MSG_REPEAT_KEY = 3;
		private boolean keyRepeating;

		public void cancelPreview() {
			removeMessages(MSG_SHOW_PREVIEW);
		}

		/**
		 * Dismissal is queued only if the preview is showing, so a hidden preview leaves no stale
		 * message.
		 */
		public void schedulePreviewDismiss(long delay) {
			if (previewPopup.isShowing()) {
				sendMessageDelayed(obtainMessage(MSG_REMOVE_PREVIEW), delay);
			}
		}

		/**
		 * When a text preview is already visible it moves at once to follow the finger; otherwise
		 * it appears after the delay.
		 */
		public void showPreviewDelayed(long delay, int keyIndex, PointerTracker tracker) {
			removeMessages(MSG_SHOW_PREVIEW);
			if (previewPopup.isShowing() && previewText.getVisibility() == VISIBLE) {
				showPreview(keyIndex, tracker);
			} else {
				Message msg = obtainMessage(MSG_SHOW_PREVIEW, keyIndex, 0, tracker);
				sendMessageDelayed(msg, delay);
			}
		}

		public void cancelPreviewDismiss() {
			removeMessages(MSG_REMOVE_PREVIEW);
		}

		/**
		 * Key repeat works as a loop: each MSG_REPEAT_KEY repeats the key and reschedules
		 * itself at keyRepeatInterval until clearKeyRepeat removes it. keyRepeating is true from
		 * the first schedule onward.
		 */
		public void scheduleKeyRepeat(long delay, int keyIndex, PointerTracker tracker) {
			keyRepeating = true;
			Message msg = obtainMessage(MSG_REPEAT_KEY, keyIndex, 0, tracker);
			sendMessageDelayed(msg, delay);
		}

		public void clearKeyRepeat() {
			keyRepeating = false;
			removeMessages(MSG_REPEAT_KEY);
		}

		/**
		 * Only one long-press message is pending at a time. keyActionActive stays false until it
		 * fires, which changes the label colour chosen in redrawBuffer.
		 */
		public void startLongPress(long delay, int keyIndex, PointerTracker tracker) {
			removeMessages(MSG_LONGPRESS_KEY);
			keyActionActive = false;
			Message msg = obtainMessage(MSG_LONGPRESS_KEY, keyIndex, 0, tracker);
			sendMessageDelayed(msg, delay);

		}

		public boolean isKeyRepeating() {
			return keyRepeating;
		}

		public void cancelLongPress() {
			removeMessages(MSG_LONGPRESS_KEY);
			keyActionActive = false;
		}

		public void cancelLongPressAll() {
			clearKeyRepeat();
			cancelLongPress();
		}

		/** Cancel all key tracker operations */
		public void cancelAll() {
			cancelLongPressAll();
			cancelPreview();
			cancelPreviewDismiss();
		}

		/**
		 * Each message carries the key index in arg1 and the tracker in obj.
		 */
		@Override
		public void handleMessage(Message msg) {
			PointerTracker tracker = (PointerTracker) msg.obj;
			switch (msg.what) {
			case MSG_SHOW_PREVIEW:
				showPreview(msg.arg1, tracker);
				break;
			case MSG_REMOVE_PREVIEW:
				previewPopup.dismiss();
				break;
			case MSG_REPEAT_KEY:
				tracker.repeatKey(msg.arg1);
				// Rescheduling at keyRepeatInterval keeps the repeat going until clearKeyRepeat
				// removes the pending message.
				scheduleKeyRepeat(keyRepeatInterval, msg.arg1, tracker);
				break;
			case MSG_LONGPRESS_KEY:
				// keyActionActive is set again after dispatch, because startLongPress and
				// cancelLongPress clear it.
				dispatchKey(msg.arg1, tracker);
				keyActionActive = true;
				break;
			}

		}

	}

}
