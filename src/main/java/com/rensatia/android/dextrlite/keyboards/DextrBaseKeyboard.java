/*
 * Builds an on-screen keyboard model, either from an XML layout resource or from a plain string of
 * characters, and places every key in pixel coordinates for drawing and touch lookup. The
 * constructors read screen metrics and shared preferences, load spacing dimensions, then
 * parseLayout walks the XML: a Keyboard tag sets defaults, each Row tag becomes a Row inheriting
 * them, and each Key tag becomes a Key positioned at the running x and y offsets. Shift and
 * mode-change keys also go into a separate modifier list, and the shift key's background state
 * follows setShifted and setShiftLatched. getKeysNear builds a 10 by 5 grid of nearby key indices
 * on its first call, so all keys must exist before the first touch lookup.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.drawable.WrappedDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Several fields below are static and so shared by every instance: the most recently constructed
 * keyboard sets scale, layoutType, isTablet and the spacing dimensions that Key reads while it is
 * being built.
 */
public class DextrBaseKeyboard {
	static final String TAG = "DextrBaseKeyboard";
	/**
	 * Edge bits are ORed into Row.edgeFlags and Key.edgeFlags; contains() lets a key flagged on a
	 * side claim every point beyond that side.
	 */
	static final int EDGE_LEFT = 0x01;
	static final int EDGE_RIGHT = 0x02;
	static final int EDGE_TOP = 0x04;
	static final int EDGE_BOTTOM = 0x08;
	/**
	 * Negative codes that parseLayout compares with a key's first code to find the shift and
	 * mode-change keys.
	 */
	public static final int KEYCODE_SHIFT = -1;
	public static final int KEYCODE_MODE_CHANGE = -6;
	/**
	 * Values matched against a key's shape attribute in applyShape; -1, the value when the
	 * attribute is absent, and any other number fall to the default branch.
	 */
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_CIRCLE = 2;
	private static final int SHAPE_RIGHT_SEMI_CIRCLE = 3;
	private static final int SHAPE_LEFT_SEMI_CIRCLE = 4;
	private static final int SHAPE_OVAL = 5;
	/**
	 * Column and row counts of the proximity grid, fixed whatever the keyboard size.
	 */
	private static final int GRID_WIDTH = 10;
	private static final int GRID_HEIGHT = 5;
	protected boolean compact;
	private List<Key> keys;
	private List<Key> modifierKeys;
	private int keyWidth;
	private int keyHeight;
	private int horizontalGap;
	private int rowGap;
	private int keyboardHeight;
	private int maxRowWidth;
	/**
	 * Mode id given to the constructor; rows with a nonzero mode different from it are skipped
	 * while parsing.
	 */
	private int rowFilter;	
	private Key shiftKey;
	/**
	 * Position of the shift key in keys, or -1 when the layout has none.
	 */
	private int shiftKeyIndex = -1;
	private boolean shifted;
	private Context context;
	/**
	 * Loaded from resources before parsing so applyShape can subtract it from default-shaped keys,
	 * then set to 0 at the end of each constructor.
	 */
	private static int keySpacing;
	private int screenWidth;
	private int screenHeight;
	private int cellWidth;									/**	Width of one cell of the approximate closest keys grid. */
	private int cellHeight;									/**	Height of one cell of the approximate closest keys grid. */
	private int[][] gridCells;								/**	Nearby key indices of corresponding grid cell of approximate closest keys algorithm. */
	/**
	 * Set only in parseKeyboardAttributes; with no Keyboard tag it stays 0, no squared distance is
	 * below it, and every grid cell comes out empty.
	 */
	private int proximityThresholdSq;						/**	Approximate closest keys are selected based on touch distance and proximity threshold factor defined below. */
	final float defaultScale = 0.8f;
	/**
	 * Multiplies keyWidth to get the proximity radius before it is squared.
	 */
	private static float proximityFactor = 1.8f;
	private static int functionKeyHzSpacing;
	private static int functionKeyVerticalSpacing;
	private static int marginShapeCircleFunctionKey;
	private static int marginShapeCircleNumberRow;
	private static int marginShapeCircle;
	private static int layoutType;
	private static boolean isTablet;
	private static float scale;

	/**
	 * Same as the five-argument form with a factor of 1, so dimensions are used unscaled.
	 */
	static int resolveDimension(TypedArray typedArray, int index, int base, int defValue) {		
		return resolveDimension(typedArray, index, base, defValue, 1);
	}
	
	/**
	 * Reads the attribute as a pixel dimension multiplied by factor and truncated, or as a
	 * fraction of base rounded to the nearest pixel; a missing attribute or any other type yields
	 * defValue. Example: a fraction of 10% with base 1080 gives 108, while a 40 px dimension with
	 * factor 0.8 gives 32.
	 */
	static int resolveDimension(TypedArray typedArray, int index, int base, int defValue, float factor) {
		int result = defValue;
		TypedValue value = typedArray.peekValue(index);
		if (value != null) {
			if (value.type == TypedValue.TYPE_DIMENSION) {
				result = (int) (typedArray.getDimensionPixelOffset(index, defValue) * factor);
			} else if (value.type == TypedValue.TYPE_FRACTION) {
				// Fractions are resolved against base alone and ignore factor.
				result = Math.round(typedArray.getFraction(index, base, base, defValue));
			}
		}
		return result;
	}
	
	/**
	 * Copies spacing dimensions into the static fields, truncated to whole pixels; it runs before
	 * parseLayout because Key construction reads them.
	 */
	private void loadDimensions(Context context) {
		Resources res = context.getResources();
		marginShapeCircle = (int) res.getDimension(R.dimen.margin_shape_circle);
		marginShapeCircleNumberRow = (int) res.getDimension(R.dimen.margin_shape_circle_number_row);
		marginShapeCircleFunctionKey = (int) res.getDimension(R.dimen.margin_shape_circle_function_key);
		functionKeyVerticalSpacing = (int) res.getDimension(R.dimen.function_key_vertical_spacing);
		functionKeyHzSpacing = (int) res.getDimension(R.dimen.function_key_hz_spacing);
		keySpacing = (int) res.getDimension(R.dimen.key_spacing);
	}
	
	/**
	 * Delegates with mode 0, so only rows that declare no mode are kept, then stores the context
	 * that loadKeysFromText reads through this field.
	 */
	public DextrBaseKeyboard(Context context, int xmlLayoutResId, float scale, boolean compact) {
		this(context, xmlLayoutResId, 0, scale, compact);
		this.context = context;
	}

	/**
	 * Sets defaults before parsing: with a 1080 px wide screen keys start 108 by 108, and the
	 * horizontal gap is 0 for keyboard type 2 and 2 otherwise. A Keyboard tag in the XML then
	 * replaces these values.
	 */
	public DextrBaseKeyboard(Context context, int xmlLayoutResId, int modeId, float scale, boolean compact) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String keyboardType = sp.getString("key_pref_keyboard_type", null);
		if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_type_2)))
			horizontalGap = 0;
		else
			horizontalGap = 2;
		keyWidth = screenWidth / GRID_WIDTH;
		rowGap = 0;
		keyHeight = keyWidth;
		keys = new ArrayList<Key>();
		modifierKeys = new ArrayList<Key>();										// Save modifier keys in separate list
		rowFilter = modeId;
		// Writes the static scale, which Row and Key read while they resolve heights and row gaps.
		this.scale = scale;
		this.compact = compact;
		String keyboardLayout = sp.getString("key_pref_keyboard_lay", null);
		// Any layout preference other than keyboard_layout_1, including an unset one, selects
		// NEPALI.
		if (context.getString(R.string.keyboard_layout_1).equals(keyboardLayout))
			layoutType = QWERTY;
		else
			layoutType = NEPALI;
		loadDimensions(context);
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		// A resource id of 0 means no XML, leaving the key list empty until loadKeysFromText fills
		// it.
		if (xmlLayoutResId != 0)
			parseLayout(context, context.getResources().getXml(xmlLayoutResId));	// Grab attributes from xml
		// Only Key construction during parseLayout reads keySpacing, and the next constructor
		// reloads it through loadDimensions.
		DextrBaseKeyboard.keySpacing = 0;
	}
	
	/**
	 * Parses the template with mode 0, then replaces key size, gap and available width and appends
	 * keys built from the text. Template keys stay in the list, but maxRowWidth is reset so the
	 * reported width covers only the text keys; keyboardHeight is likewise replaced.
	 */
	public DextrBaseKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding, float scale, int keyWidth, int keyHeight, int horizontalSpacing, int screenWidth) {
		// Override the key size, the gap between horizontally neighboring keys and the available width.
		this(context, layoutTemplateResId, scale, false);
		maxRowWidth = 0;
		this.keyWidth = keyWidth;
		this.keyHeight = keyHeight;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String keyboardType = sp.getString("key_pref_keyboard_type", null);
		// Half of the given spacing goes after each key: a spacing of 10 leaves a 5 px gap.
		this.horizontalGap = horizontalSpacing / 2;
		this.screenWidth = screenWidth;
		loadKeysFromText(context, characters, columns, horizontalPadding, horizontalSpacing);
		DextrBaseKeyboard.keySpacing = 0;
	}

	/**
	 * totalWidth is the x where the next key starts and totalHeight is the top of the current row.
	 * keyAdded and rowAdded decide what each end tag closes: after a key it closes that key and
	 * advances x, otherwise it closes the open row and advances y. Any exception is logged and
	 * ends parsing, keeping the keys built so far.
	 */
	private void parseLayout(Context context, XmlResourceParser parser) {
		Resources resources = context.getResources();

		int totalHeight = 0;
		int totalWidth = 0;
		Key key = null;
		Row row = null;
		int event;
		boolean keyAdded = false;
		boolean rowAdded = false; 
		try {
    		while((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
    			if (event == XmlResourceParser.START_TAG) {
    				String tag = parser.getName();
    				if (TAG_ROW.equals(tag)) {
    					row = createRow(resources, parser);
    					// Rows whose mode differs from the filter are skipped through their end
    					// tag, so none of their keys are created; rows with mode 0 appear in every
    					// mode.
    					if (row.mode != 0 && row.mode != rowFilter) {
    						skipToRowEnd(parser);
    						totalWidth = 0;
    						rowAdded = false;
    					} else {
    						rowAdded = true;
    						totalWidth = 0;
    					}
    				} else if (TAG_KEY.equals(tag)) {
    					// The key receives the running offsets as its left and top. A Key tag
    					// outside any Row passes a null row, the Key constructor fails, and the
    					// catch ends parsing.
    					key = createKey(context, resources, row, totalWidth, totalHeight, parser);
						keys.add(key);
						// If several shift keys appear, the last one becomes shiftKey, but each is
						// added to modifierKeys.
						if (key.codes[0] == KEYCODE_SHIFT) {
							shiftKey = key;
							shiftKeyIndex = keys.size()-1;
							modifierKeys.add(key);
						} else if (key.codes[0] == KEYCODE_MODE_CHANGE) {
							modifierKeys.add(key);
						}
						keyAdded = true;
					} else if (TAG_KEYBOARD.equals(tag)) {
						parseKeyboardAttributes(resources, parser);
					}
    			} else if (event == XmlResourceParser.END_TAG) {
    				if (keyAdded) {
    					// Keys that set columns push the next key right by that many default row
    					// widths, then by their own width and gap. Example: width 100, gap 2,
    					// columns 1 and a row key width of 100 advance x by 100 + 102 = 202.
    					if(key.columns >= 1)
    					totalWidth += key.columns * row.keyWidth;
						totalWidth += key.width + key.horizontalGap;
						// The widest row end, including its trailing gap, becomes
						// getKeyboardWidth.
						if (totalWidth > maxRowWidth) {
							maxRowWidth = totalWidth;
						}
						keyAdded = false;
    				} else if (rowAdded) {
    					// Rows grow by their default key height plus gap, so keys that span
    					// several rows do not increase the total.
    					totalHeight += row.rowGap;
    					totalHeight += row.keyHeight;
    					rowAdded = false;
    				}
    			}
    		}
		} catch (Exception e) {
			Log.e(TAG, "Parse error:" + e);
		}
		parser.close();
		// Removes the keyboard-level row gap. Two rows of height 100 with gap 10 sum to 220 and
		// give a height of 210.
		keyboardHeight = totalHeight - rowGap;
	}

	/**
	 * Reads past every event until the Row end tag or the document end; the Row end tag is
	 * consumed here and never reaches the END_TAG branch of parseLayout.
	 */
	private void skipToRowEnd(XmlResourceParser parser) throws XmlPullParserException, IOException {
		int event;
		while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT && 
				!(event == XmlResourceParser.END_TAG && parser.getName().equals(TAG_ROW)));
	}

	/**
	 * Resolves the keyboard-wide defaults that Row and Key inherit. Width defaults to a tenth of
	 * the screen, and height defaults to that width before scaling. The gap defaults to 0,
	 * replacing the preference-based value chosen in the constructor. Large screens drop the row
	 * gap.
	 */
	private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
		TypedArray attrs = res.obtainAttributes(Xml.asAttributeSet(parser), com.rensatia.android.res.AppStyleables.KeyboardStyleables.DextrBaseKeyboard);
		
		keyWidth = resolveDimension(attrs, 1, screenWidth, screenWidth / GRID_WIDTH);
		keyHeight = resolveDimension(attrs, 2, screenHeight, keyWidth, scale);
		
		horizontalGap = resolveDimension(attrs, 3, screenWidth, 0);
		rowGap = resolveDimension(attrs, 4, screenHeight, 0, scale);
		Configuration config = res.getConfiguration();
		int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics dm = res.getDisplayMetrics();
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) { 
			rowGap = 0;
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && dm.densityDpi == 213) {
				
			}
		} 
		// Applies only to extra-large screens at 160 dpi. A 1024 by 600 screen is 6.4 by 3.75
		// inches, about 7.4 inches diagonally, so its key height becomes a fixed 80 px; a 1280 by
		// 800 screen is about 9.4 inches and keeps the resolved value.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && dm.densityDpi == 160) {
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			double x = Math.pow(width/dm.xdpi,2);
			double y = Math.pow(height/dm.ydpi,2);
			double screenInches = Math.sqrt(x+y);
			if (screenInches <= 8.0) {
				// Manually override the resolved values for smaller screens
				rowGap = 0;
				keyHeight = 80;
				Log.d("debug", "Screen inches : " + screenInches);
			}
		}
		// Uses the final keyWidth: 108 px times 1.8 truncates to 194, and squaring gives 37636.
		proximityThresholdSq = (int) (keyWidth * proximityFactor);
		proximityThresholdSq *= proximityThresholdSq; // Square it for distance comparison in squared plane
		attrs.recycle();
	}
	
	/**
	 * Builds the near-key lookup as a fixed 10 by 5 table; cellWidth and cellHeight are the cell
	 * width and height in pixels, rounded up. For a 1080 by 400 keyboard a cell is 108 by 80, and
	 * the cell holding (500, 200) is 4 + 2 * 10 = 24.
	 */
	private void computeKeyGrid() {
		cellWidth = (getKeyboardWidth() + GRID_WIDTH - 1) / GRID_WIDTH;
		cellHeight = (getKeyboardHeight() + GRID_HEIGHT - 1) / GRID_HEIGHT;
		gridCells = new int[GRID_WIDTH * GRID_HEIGHT][];
		// A cell can list at most every key, so one scratch array of that size serves all cells,
		// and each cell gets a trimmed copy.
		int[] indices = new int[keys.size()];
		final int gridWidth = cellWidth * GRID_WIDTH;
		final int gridHeight = cellHeight * GRID_HEIGHT;
		// A key belongs to a cell when its center lies within the proximity radius of any of the
		// cell's four corners, so keys near a cell's border appear in neighbouring cells too.
		for (int x = 0; x < gridWidth; x += cellWidth)
			for (int y = 0; y < gridHeight; y += cellHeight) {
				int count = 0;
				for (int index = 0; index < keys.size(); index++) {
					Key key = keys.get(index);
					if (key.distanceSquared(x, y)               < proximityThresholdSq
							|| key.distanceSquared(x + cellWidth - 1, y) < proximityThresholdSq
							|| key.distanceSquared(x + cellWidth - 1, y + cellHeight - 1) < proximityThresholdSq
							|| key.distanceSquared(x, y + cellHeight - 1)         < proximityThresholdSq) {
						indices[count++] = index;
					}
				}
				// Steps of cellWidth and cellHeight make x/cellWidth run 0 to 9 and y/cellHeight
				// run 0 to 4, covering all 50 slots.
				int cellIndex = (x/cellWidth) + (y/cellHeight) * GRID_WIDTH;
				int[] cellContents = new int[count];
				System.arraycopy(indices, 0, cellContents, 0, count);
				gridCells[cellIndex] = cellContents;
			}		
	}

	/**
	 * Protected factories let subclasses supply their own Row and Key subtypes during parsing.
	 */
	protected Row createRow(Resources res, XmlResourceParser parser) {
		return new Row(res, this, parser);
	}
	
	protected Key createKey(Context context, Resources res, Row currentRow, int totalWidth, int totalHeight, XmlResourceParser parser) {
		return new Key(context, res, currentRow, totalWidth, totalHeight, parser);
	}
	
	/**
	 * Returns the list itself, so callers that change it change this keyboard.
	 */
	public List<Key> getKeys() {
		return keys;
	}
	
	
	
	/**
	 * Builds keys from a string. Words separated by spaces become one key each, otherwise every character becomes
	 * a key. Keys continue on a new row once the row is full.
	 * 
	 * @param context  The parent context
	 * @param characters The keys in a string CharSequences
	 */
	public void loadKeysFromText(Context context, CharSequence characters, int charactersPerRow, int horizontalPadding, int horizontalSpacing) {
		int x = 0;
		int y = 0;
		int charsInRow = 0;
		// A single row shared by every text key carries the keyboard defaults; flagging it top and
		// bottom lets each key claim touches above and below it.
		Row currentRow = new Row(this);
		currentRow.keyHeight = keyHeight;
		currentRow.keyWidth = keyWidth;
		currentRow.horizontalGap = horizontalGap;
		currentRow.rowGap = rowGap;
		currentRow.edgeFlags = EDGE_TOP | EDGE_BOTTOM;
		// -1 removes the per-row count limit, leaving only the width check to start new rows.
		if (charactersPerRow == -1) {
			charactersPerRow = Integer.MAX_VALUE;
		}
		String chars = characters.toString();
		// A second line supplies a second character for each key's label
		CharSequence duplicatedChars = null;
		// The second line must be non-empty and at least as long as the first, because each key
		// reads the character at the same position. The space test and the word split still use
		// the full text.
		if (chars.contains("\n")) {
			String[] lines = chars.split("\n");
			characters = new String(lines[0]);
			duplicatedChars = new String(lines[1]);
		}
		if (chars.contains(" ")) {
			String words[] = chars.split(" ");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				// A new row starts when the count limit is reached or the next key plus padding
				// would pass screenWidth. With width 1080, keys 100 wide, a gap of 5 and padding
				// of 20, keys sit at x = 105 i, and the eleventh (x = 1050, needing 1170) wraps,
				// giving ten per row.
				if (charsInRow >= charactersPerRow || (x + keyWidth + horizontalPadding) > screenWidth) {
					x = 0;
					y += rowGap + keyHeight;
					charsInRow = 0;
				}
				Key key = new Key(currentRow);
				key.left = x;
				key.top = y;
				key.width = keyWidth;
				key.height = keyHeight;
				key.horizontalGap = horizontalGap;
				key.label = word;
				key.longPressLabel = word;
				// Only the first character becomes the code while the whole word is the label, so
				// each word must be non-empty and words must be separated by single spaces.
				key.codes = new int[] { word.charAt(0) };
				key.shapeDrawable = context.getResources().getDrawable(R.drawable.btn_kb_keys_background_white);
				charsInRow++;
				x+= key.width;
				x+= key.horizontalGap;
				keys.add(key);
				if (x > maxRowWidth) {
					maxRowWidth = x;
				}
			}
		} else {
			x = 0;
			y = 0;
			charsInRow = 0;
			for (int i = 0; i < characters.length(); i++) {
				char c = characters.charAt(i);
				if (charsInRow >= charactersPerRow || (x + keyWidth + horizontalPadding) > screenWidth) {
					x = 0;
					y += rowGap + keyHeight;
					charsInRow = 0;
				}
				Key key = new Key(currentRow);
				key.left = x;
				key.top = y;
				key.width = keyWidth;
				key.height = keyHeight;
				key.horizontalGap = horizontalGap;
				if (duplicatedChars == null) {
					key.label = String.valueOf(c);
				} else {
					// Both characters share one label, separated by a newline; the code is still
					// taken from the first line only.
					key.label = String.valueOf(c) + "\n" + String.valueOf(duplicatedChars.charAt(i));
				}
				key.codes = new int[] { c };
				key.shapeDrawable = context.getResources().getDrawable(R.drawable.btn_kb_keys_background_white);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				String keyboardType = sp.getString("key_pref_keyboard_type", null);
				if (keyboardType != null && keyboardType.equalsIgnoreCase(this.context.getString(R.string.keyboard_type_2)))
					key.shapeDrawable = context.getResources().getDrawable(R.drawable.btn_kb_keys_background_light);
				charsInRow++;
				
				// For keyboard type 2 while DextrBaseKeyboardView.keyActionActive is false, x
				// advances by the gap alone, otherwise by width plus gap.
				if (!DextrBaseKeyboardView.keyActionActive && keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_type_2)))
					x+= key.horizontalGap;
				else
					x+= key.width + key.horizontalGap;			
				keys.add(key);
				if (x > maxRowWidth) {
					maxRowWidth = x;
				}
			}
		}		
		// Height is the top of the last row plus one key height.
		keyboardHeight = y + currentRow.keyHeight;
	}
	
	/**
	 * Information about a virtual row on this keyboard layout. 
	 *
	 */
	public static class Row {
		private DextrBaseKeyboard keyboard;
		public int keyWidth;
		public int keyHeight;
		public int horizontalGap;
		public int rowGap;
		public int edgeFlags;
		public int mode;
		public int backgroundColor;

		/**
		 * Each size attribute falls back to the keyboard-level value, and heights and gaps are
		 * multiplied by the static scale when given as dimensions. A second attribute set supplies
		 * edge flags, mode (0 when absent) and a background color that defaults to black.
		 */
		public Row(Resources res, DextrBaseKeyboard keyboard, XmlResourceParser parser) {
			this.keyboard = keyboard;
			TypedArray attrs = res.obtainAttributes(Xml.asAttributeSet(parser), com.rensatia.android.res.AppStyleables.KeyboardStyleables.DextrBaseKeyboard);
			keyWidth = resolveDimension(attrs, 1, keyboard.screenWidth, keyboard.keyWidth);
			keyHeight = resolveDimension(attrs, 2, keyboard.screenHeight, keyboard.keyHeight, scale);
			horizontalGap = resolveDimension(attrs, 3, keyboard.screenWidth, keyboard.horizontalGap);
			rowGap = resolveDimension(attrs, 4, keyboard.screenHeight, keyboard.rowGap, scale);
			attrs.recycle();
			attrs = res.obtainAttributes(Xml.asAttributeSet(parser), com.rensatia.android.res.AppStyleables.KeyboardStyleables.DextrBaseKeyboard_Row);
			edgeFlags = attrs.getInt(0, 0);
			mode = attrs.getInt(1, 0);
			backgroundColor = attrs.getColor(2, Color.BLACK);
			attrs.recycle();
		}

		/**
		 * Bare row for text keyboards; every size stays 0 until the caller assigns it.
		 */
		public Row(DextrBaseKeyboard keyboard) {
			this.keyboard = keyboard;
		}
	}
	
	/**
	 * Class for describing the position and characteristics of a single key in the keyboard. A row on this keyboard
	 * can contain one or more Keys.
	 * 
	 *
	 */
	public static class Key {		
		public int[] codes;
		/**
		 * Created once from the application context on the first XML key and shared by all keys;
		 * applyShape asks it for row offsets of semi-circle shapes.
		 */
		public static ScreenDensity metrics;
		public CharSequence label;
		public CharSequence hintText;
		public int textColor;
		public CharSequence longPressLabel;
		public CharSequence popupLabel;
		public int keyOffset;
		public Drawable altIcon;
		public Drawable altIconPressed;
		public int popupResId;
		public boolean repeat;
		public boolean sticky;
		public int width;
		public int height;
		public int horizontalGap;
		public int left;
		public int top;
		public boolean latched;
		public Drawable keyIcon;
		public boolean requiresShift;
		public int edgeFlags;
		public boolean modifier;
		private DextrBaseKeyboard keyboard;
		public Drawable background;
		public Drawable shapeDrawable;
		private int backgroundColor;
		public boolean checkable;
		public int columns;
		public int shape;
		public boolean toggled;
		private static final int[] STATE_CHECKABLE_CHECKED = {
	        android.R.attr.state_checkable,
	        android.R.attr.state_checked
		};
		
		private static final int[] STATE_PRESSED_CHECKABLE_CHECKED = {
	        android.R.attr.state_pressed,
	        android.R.attr.state_checkable,
	        android.R.attr.state_checked
		};
		
		private static final int[] STATE_CHECKABLE = {
	        android.R.attr.state_checkable
		};
		
		private static final int[] STATE_PRESSED_CHECKABLE = {
	        android.R.attr.state_pressed,
	        android.R.attr.state_checkable
		};
		
		private static final int[] STATE_PRESSED = {
			android.R.attr.state_pressed
		};

		private static final int[] STATE_NONE = {
		};
		
		private final int[] STATE_SINGLE = {
			android.R.attr.state_single
		};
		
		private final int[] STATE_SINGLE_PRESSED = {
			android.R.attr.state_single,
			android.R.attr.state_pressed
		};
		
		private boolean functionKey;
		private String keyName;
		private boolean abcMode;
		public int mode;
		public int spanX;
		public int spanY;

		/**
		 * Sizes fall back to the parent row's values; codes, icon, flags, background, label and
		 * spans follow, then the shape is sized and the horizontal position adjusted. The
		 * background is bounded to the unspanned size, while applyShape receives the size after
		 * spans are added.
		 */
		public Key(Context context, Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			this(parent);
			this.left = x;
			this.top = y;
			if (metrics == null)
				metrics = ScreenDensity.getInstance(context.getApplicationContext());
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), com.rensatia.android.res.AppStyleables.KeyboardStyleables.DextrBaseKeyboard);
			width = resolveDimension(a, 1, keyboard.screenWidth, parent.keyWidth);
			height = resolveDimension(a, 2, keyboard.screenHeight, parent.keyHeight, scale);
			horizontalGap = resolveDimension(a, 3, keyboard.screenWidth, parent.horizontalGap);
			a.recycle();
			a = res.obtainAttributes(Xml.asAttributeSet(parser), com.rensatia.android.res.AppStyleables.KeyboardStyleables.DextrBaseKeyboard_Key);
			checkable = a.getBoolean(14, false);
			loadFunctionAttributes(a);
			shape = a.getInteger(22, -1);
			backgroundColor = a.getResourceId(23, R.color.btn_key_background_white);
			mode = a.getInteger(26, -1);
			// Keys after the first in a row start one gap further right; a first key moves only
			// when its row's edge flags are exactly EDGE_BOTTOM.
			if (this.left != 0) {
				this.left += horizontalGap;
			} else {
				if (parent.edgeFlags == EDGE_BOTTOM)
					this.left += horizontalGap;
			}
			
			TypedValue codesValue = new TypedValue();
			// An integer attribute gives a single code and a string gives a comma-separated list;
			// any other type leaves codes null until the label fallback further down.
			a.getValue(2, codesValue);
			if (codesValue.type == TypedValue.TYPE_INT_DEC ||
					codesValue.type == TypedValue.TYPE_INT_HEX) {
				codes = new int[] { codesValue.data };
			} else if (codesValue.type == TypedValue.TYPE_STRING) {
				codes = parseCodes(codesValue.string.toString());
			}
			
			keyIcon = a.getDrawable(10);
			if (keyIcon != null) {
				keyIcon.setBounds(0, 0, keyIcon.getIntrinsicWidth(), keyIcon.getIntrinsicHeight());
			}
			hintText = a.getText(4);
			popupResId = a.getResourceId(3, 0);
			repeat = a.getBoolean(8, false);
			sticky = a.getBoolean(6, false);
			modifier = a.getBoolean(7, false);
			edgeFlags = a.getInt(5, 0);
			edgeFlags |= parent.edgeFlags;
			textColor = a.getColor(0, 0);
			loadBackground(context, a, width, height);
			label = a.getText(12);
			if ("abc".equals(label)) {
				abcMode = true;
			}
			// Spans add whole neighbouring slots: width 100, row key width 100, gap 2 and spanX 2
			// give 202; height 100, row gap 10 and spanY 2 give 210.
			spanX = a.getInt(17, 1);
			if (spanX > 1)
				width = width + (parent.keyWidth + parent.horizontalGap) * (spanX - 1);
			spanY = a.getInt(18, 1);
			if (spanY > 1)
				height = height + (height + parent.rowGap) * (spanY - 1);
			// Digit labels in rows of mode 2 get a square shape sized to the smaller side.
			if (label != null && TextUtils.isDigitsOnly(label) && parent.mode == 2)
				applyShape(context, a, Math.min(width, height), Math.min(width, height), functionKey);
			else
				applyShape(context, a, width, height, functionKey);
						
			keyOffset = resolveDimension(a, 16, 0, 0);
			columns = a.getInt(19, 0);
			// Moves the key right past columns key widths and gaps, less one gap: width 100, gap
			// 2, columns 2 and left 10 give 102 * 2 - 2 + 10 = 212.
			if (columns >= 1)
				this.left = (width + parent.horizontalGap) * columns - parent.horizontalGap + this.left;
			// A key flagged only as left edge starts at the keyboard's left border
			if (edgeFlags == 1) {
				this.left = 0;
			}
			popupLabel = a.getText(13);
			longPressLabel = a.getText(11);
			requiresShift = a.getBoolean(9, false);
			// Without explicit codes, the first character of a non-empty label becomes the code;
			// with neither, codes stays null.
			if (codes == null && !TextUtils.isEmpty(label)) {
				codes = new int[] { label.charAt(0) };
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String keyboardType = sp.getString("key_pref_keyboard_type", null);
			// Keyboard type 2 shifts every key right by one more gap.
			if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_type_2)))
				this.left += horizontalGap;
			loadIcons(a);
			a.recycle();
		}

		public Key(Row parent) {
			keyboard = parent.keyboard;
		}	
		
		/**
		 * Fills an oval with the color resource stored in backgroundColor.
		 */
		private GradientDrawable createCircleBackground(Context context) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(context.getResources().getColor(backgroundColor));
			return shape;
		}
		
		/**
		 * Rounds all four corners, each given the same x and y radius, with the semi-circle radius
		 * dimension and fills with backgroundColor.
		 */
		private GradientDrawable createRoundedBackground(Context context, int color) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			float radius = context.getResources().getDimension(R.dimen.margin_radius_semi_circle);
			shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});		
			shape.setColor(context.getResources().getColor(backgroundColor));
			return shape;
		}
		
		/**
		 * A missing resource leaves background null. Gradient drawables are wrapped and sized to
		 * the key, while other drawables keep their own bounds.
		 */
		private void loadBackground(Context context, TypedArray a, int width, int height) {
			try {
				background = a.getDrawable(15);
			} catch (NotFoundException e) {
			}
			if (background != null && background instanceof GradientDrawable) {
				background = new WrappedDrawable(background);
				background.setBounds(0, 0, width, height);
			}
		}
		
		/**
		 * Builds shapeDrawable and its bounds from the shape attribute. Rectangles use 75% of
		 * width and 90% of height (70% and 80% on tablets), so 100 by 100 becomes 75 by 90.
		 * Circles are squares of the smaller side less a margin chosen for function, checkable or
		 * other keys. Semi-circles lose a row offset and the vertical spacing, and ovals lose
		 * spacings chosen by span and by whether the key is an arrow key.
		 */
		private void applyShape(Context context, TypedArray a, int width, int height, boolean functionKey) {
			switch (this.shape) {
				case SHAPE_RECT :
					shapeDrawable = createRectBackground(context);
					shapeDrawable = new WrappedDrawable(shapeDrawable);
					float scaleHt = 0.90f;
					float scaleWt = 0.75f;
					if (isTablet) {
						scaleHt = 0.80f;
						scaleWt = 0.70f;
					}
					shapeDrawable.setBounds(0, 0, (int) (scaleWt * width), (int) (scaleHt * height));
				break;
				case SHAPE_CIRCLE :
					shapeDrawable = createCircleBackground(context);
					shapeDrawable = new WrappedDrawable(shapeDrawable);
					int marginShapeCircle = 0;
					if (isFunctionKey()) {
						marginShapeCircle = DextrBaseKeyboard.marginShapeCircleFunctionKey;
					} else if (checkable) {
						marginShapeCircle = DextrBaseKeyboard.marginShapeCircleNumberRow;
					} else {
						marginShapeCircle = DextrBaseKeyboard.marginShapeCircle;
					}
					int shapeDimension = Math.min(width, height);
					shapeDrawable.setBounds(0, 0, shapeDimension - marginShapeCircle, shapeDimension - marginShapeCircle);
				break;
				case SHAPE_RIGHT_SEMI_CIRCLE :
					shapeDrawable = createRightRoundBackground(context);
					shapeDrawable = new WrappedDrawable(shapeDrawable);
					int rowOffset = metrics.getRowOffset(this, DextrBaseKeyboard.layoutType);
					int functionKeyVerticalSpacing = DextrBaseKeyboard.functionKeyVerticalSpacing;					
					shapeDrawable.setBounds(0, 0, width - rowOffset, height - functionKeyVerticalSpacing);
				break;
				case SHAPE_LEFT_SEMI_CIRCLE :
					shapeDrawable = createLeftRoundBackground(context);
					shapeDrawable = new WrappedDrawable(shapeDrawable);
					 rowOffset = metrics.getRowOffset(this, DextrBaseKeyboard.layoutType);
					functionKeyVerticalSpacing = DextrBaseKeyboard.functionKeyVerticalSpacing;
					shapeDrawable.setBounds(0, 0, width - rowOffset, height - functionKeyVerticalSpacing);
				break;
				case SHAPE_OVAL :
					shapeDrawable = createRoundedBackground(context, Color.GREEN);
					shapeDrawable = new WrappedDrawable(shapeDrawable);
					int hzSpacing = 0;
					int verticalSpacing = 0;
					// Function key ovals choose horizontal spacing by span first, then arrow key
					// codes, then the default; vertical spacing depends only on spanX and arrow
					// codes.
					if (functionKey) {
						if (spanY > 1) {
							if (spanX > 1) {
								hzSpacing = (int) context.getResources().getDimension(R.dimen.function_key_hz_spacing_col_2_row_2);
							} else {
								hzSpacing = (int) context.getResources().getDimension(R.dimen.function_key_hz_spacing_row_2_col_1);							
							}	
						} else if (spanX > 1) {
							if (spanX == 2)
								hzSpacing = (int) context.getResources().getDimension(R.dimen.function_key_hz_spacing_row_1_col_2);
							else if (spanX == 3)
								hzSpacing = (int) context.getResources().getDimension(R.dimen.function_key_hz_spacing_row_1_col_3);
						} else if (codes[0] == KeyEvent.KEYCODE_DPAD_UP || codes[0] == KeyEvent.KEYCODE_DPAD_DOWN
								|| codes[0] == KeyEvent.KEYCODE_DPAD_LEFT || codes[0] == KeyEvent.KEYCODE_DPAD_RIGHT) {
							hzSpacing = (int) context.getResources().getDimension(R.dimen.arrow_key_hz_spacing);
						} else {
							hzSpacing = DextrBaseKeyboard.functionKeyHzSpacing;
						}
						if (spanX > 1)
							verticalSpacing = (int) context.getResources().getDimension(R.dimen.function_key_vertical_spacing_col);
						else if (codes[0] == KeyEvent.KEYCODE_DPAD_UP || codes[0] == KeyEvent.KEYCODE_DPAD_DOWN
								|| codes[0] == KeyEvent.KEYCODE_DPAD_LEFT || codes[0] == KeyEvent.KEYCODE_DPAD_RIGHT)
							verticalSpacing = (int) context.getResources().getDimension(R.dimen.arrow_key_vertical_spacing);
						else
							verticalSpacing = DextrBaseKeyboard.functionKeyVerticalSpacing;
					} else {
						if (DextrBaseKeyboard.layoutType == QWERTY) {
							hzSpacing = (int) context.getResources().getDimension(R.dimen.oval_non_function_key_hz_margin);
						} else {
							hzSpacing = (int) context.getResources().getDimension(R.dimen.thumbs_oval_non_function_key_hz_margin);
						}
						verticalSpacing = (int) context.getResources().getDimension(R.dimen.oval_non_function_key_ve_margin);
					}
					shapeDrawable.setBounds(0, 0, width - hzSpacing, height - verticalSpacing);
				break;
				default :	
					// Unknown shapes use the drawable attribute at index 1; only gradient
					// drawables are wrapped and shrunk by keySpacing, and function keys outside
					// abc mode keep their full height.
					try {
						shapeDrawable = a.getDrawable(1);
					} catch (NotFoundException e) {
						
					}
					if (shapeDrawable != null  && shapeDrawable instanceof GradientDrawable) {
						shapeDrawable = new WrappedDrawable(shapeDrawable);
						if (functionKey) {	
							if (abcMode)
								shapeDrawable.setBounds(0, 0, width - DextrBaseKeyboard.keySpacing, height - DextrBaseKeyboard.keySpacing);
							else
								shapeDrawable.setBounds(0, 0, width - DextrBaseKeyboard.keySpacing, height);
						} else {
							shapeDrawable.setBounds(0, 0, width - DextrBaseKeyboard.keySpacing, height - DextrBaseKeyboard.keySpacing);
						}
					}	
				break;
			}
		}
		
		/**
		 * setCornerRadii takes x and y pairs for the top-left, top-right, bottom-right and
		 * bottom-left corners, so only the right-hand corners are rounded here.
		 */
		private GradientDrawable createRightRoundBackground(Context context) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			float radius = context.getResources().getDimension(R.dimen.margin_radius_semi_circle);
			shape.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});		
			shape.setColor(context.getResources().getColor(backgroundColor));
		
			return shape;
		}
		
		/**
		 * Runs before applyShape in the constructor because the shape sizing reads functionKey.
		 */
		private void loadFunctionAttributes(TypedArray a) {
			functionKey = a.getBoolean(20, false);
			keyName = a.getString(21);	
		}
		
		private void loadIcons(TypedArray a) {
			altIcon = a.getDrawable(24);
			altIconPressed = a.getDrawable(25);
		}
		
		/**
		 * Rounds only the top-left and bottom-left corners, mirroring createRightRoundBackground.
		 */
		private GradientDrawable createLeftRoundBackground(Context context) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			float radius = context.getResources().getDimension(R.dimen.margin_radius_semi_circle);
			shape.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
			shape.setColor(context.getResources().getColor(backgroundColor));
					
			return shape;
		}
		
		private GradientDrawable createRectBackground(Context context) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			float radius = context.getResources().getDimension(R.dimen.margin_radius_rect);
			shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});		
			shape.setColor(context.getResources().getColor(backgroundColor));
			return shape;
		}
		
		/**
		 * Flips toggled on every call; changeState is not read, so it behaves like flipState.
		 */
		public void toggle(boolean changeState) {
			toggled = !toggled;
		}
		

		public boolean isFunctionKey() {
			return functionKey;
		}

		/**
		 * Detects if a point falls on this key.
		 * 
		 * @param x the x-coordinate of the point
		 * @param y the y-coordinate of the point
		 * @return whether or not the point falls on the key. If the key is attached to an edge, it will assume that all
		 *         points between the key and the edge are considered to be on the key.
		 */
		public boolean contains(int x, int y) {
			// An edge flag removes the bound on that side: a key at left 0 and width 100 flagged
			// left contains x = -20, and one flagged bottom contains every y below its top.
			boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
			boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
			boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
			boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
			if ((x >= left || (leftEdge && x <= left + width)) && 
					(x < left + width || (rightEdge && x >= left)) &&
					(y >= top || (topEdge && y <= top + height)) &&
					(y < top + height || (bottomEdge && y >= top))) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Parses a comma separated list of key codes.
		 * 
		 * @param value the comma separated codes
		 * @return the parsed codes, with zero for entries that are not numbers
		 */
		int[] parseCodes(String value) {
			int count = 0;
			int lastIndex = 0;
			if (value.length() > 0) {
				count++;
				while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0) {
					count++;
				}
			}
			int[] values = new int[count];
			count = 0;
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				try {
					values[count++] = Integer.parseInt(st.nextToken());
				} catch (NumberFormatException e) {
					Log.e(TAG, "Error parsing keycodes " + value);
				}
			}
			return values;
		}

		/**
		 * Returns the square of the distance between the center of the key and the given point.
		 * 
		 * @param x the x-coordinate of the point
		 * @param y the y-coordinate of the point
		 * @return the square of the distance of the point from the center of the key
		 */
		public int distanceSquared(int x, int y) {
			// The center uses integer halves. A 100 by 100 key at the origin and the point (10,
			// 20) give 40 squared plus 30 squared, which is 2500.
			int dx = left + width / 2 - x;
			int dy = top + height / 2 - y;
			return dx * dx + dy * dy;
		}
		
		public String getKeyName() {
			return keyName;
		}
		
		public boolean isAbcMode() {
			return abcMode;
		}
		
		public void flipState() {
			toggled = !toggled;
		}
		
		/**
		 * Sticky keys that are not modifiers take the single-state drawable path in
		 * getDrawableState.
		 */
		@Deprecated
		protected boolean isSticky() {
			return !modifier && sticky ;
		}
		
		/**
		 * Sticky keys report single or single-pressed by toggled, other keys report pressed only
		 * while toggled, and the rest report no state.
		 */
		public int[] getDrawableState() {
			int[] states = STATE_NONE;
			if (isSticky()) {
				states = toggled? STATE_SINGLE_PRESSED : STATE_SINGLE;
			} else if (toggled) {
				states = STATE_PRESSED;
			}
			return states;
		}
		
		@Override
		public String toString() {
			return "isFunctionKey: " + isFunctionKey() + "  keyName: " + getKeyName() + " Shape: " + this.shape;
		}
	}
	
	/**
	 * Refreshes the shift key background even when the state is unchanged, then returns true only
	 * if the stored state flipped.
	 */
	public boolean setShifted(boolean shiftState) {
		updateShiftKeyState(shiftState);
		boolean shiftChanged = false;
		if (shifted != shiftState) {
			shiftChanged = true;
			shifted = shiftState;
		}
		return shiftChanged;
	}
	
	/**
	 * The grid is built once on the first call and not rebuilt, so keys added after it are missing
	 * from lookups. With 108 by 80 cells, the point (1079, 399) maps to cell 9 + 4 * 10 = 49.
	 * Points outside the keyboard get an empty array.
	 */
	public int[] getKeysNear(int x, int y) {
		if (gridCells == null) {
			computeKeyGrid();
		}
		if (x >= 0 && x < getKeyboardWidth() && y >= 0 && y < getKeyboardHeight()) {
			int cellX = x / cellWidth;
			int cellY = y / cellHeight;
			int gridIndex = (cellX + cellY * GRID_WIDTH);
			if (gridIndex < GRID_WIDTH * GRID_HEIGHT) {
				return gridCells[gridIndex];
			}
		}
		return new int[0];
	}
	
	public int getHorizontalGap() {
		return horizontalGap;
	}
	
	/**
	 * Records the latch on the shift key, if any, and always returns true; the background changes
	 * only on the next updateShiftKeyState.
	 */
	public boolean setShiftLatched(boolean shiftLatched) {
		if (shiftKey != null) {
			shiftKey.latched = shiftLatched;
		}
		return true;
	}
	
	public float getScale() {
		return scale;
	}
	
	/**
	 * Shifted and latched shows pressed, checkable and checked; shifted alone shows checkable and
	 * checked; unshifted clears the state.
	 */
	public void updateShiftKeyState(boolean shifted) {
		// Manually update respective states of shift key background
		if (shiftKey != null && shiftKey.background != null) {
			if (shifted && shiftKey.latched) {
				shiftKey.background.setState(Key.STATE_PRESSED_CHECKABLE_CHECKED);
			} else if (shifted) {
				shiftKey.background.setState(Key.STATE_CHECKABLE_CHECKED);
			} else {
				shiftKey.background.setState(Key.STATE_NONE);
			}
			shiftKey.background.invalidateSelf();
		}
	}
	
	protected int getKeyHeight() {
		return keyHeight;
	}

	public int getKeyWidth() {
		return keyWidth;
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	/**
	 * Width of the widest row, taken as its right end including the trailing gap.
	 */
	public int getKeyboardWidth() {
		return maxRowWidth;
	}

	public int getRowFilter() {
		return rowFilter;
	}
	
	/**
	 * Requires a layout with a shift key, since shiftKey is read without a null check.
	 */
	public boolean isShiftKeyLatched() {
		return shiftKey.latched;
	}
	
	public boolean isShifted() {
		return shifted;
	}
	
	/**
	 * Tag names are matched case-sensitively against the parser's element names.
	 */
	public static final String TAG_KEYBOARD = "Keyboard";
	public static final String TAG_ROW = "Row";
	public static final String TAG_KEY = "Key";
	/**
	 * layoutType values, set from the layout preference, compared in applyShape and passed to
	 * getRowOffset.
	 */
	private static final int QWERTY = 1;
	private static final int NEPALI = 2;
}
