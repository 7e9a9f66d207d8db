/*
 * Applies styling from the Typefaceable attributes to a TextView: a font loaded from the fonts
 * asset folder, an upper- or lower-case transform, optional HTML parsing, and letter spacing made
 * by inserting scaled no-break spaces between characters. The constructor reads the attributes and
 * at once re-transforms the text the view already holds. The owning view then routes each setText
 * through transformText, which passes text through unchanged while its helper is still null.
 * Loaded fonts live in one cache shared by every helper.
 */
package com.rensatia.android.dextrlite.game.fonts.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.rensatia.android.typeface.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FontHelper {

    private final WeakReference<TextView> textView;
    /**
     * -9999 marks "not set"; any other value becomes the ScaleXSpan factor for the inserted
     * spaces.
     */
    private float letterSpacing = -9999.0F;
    private TextTransform textTransform = null;
    /**
     * When true, transform parses the text as HTML; case itself is changed only by textTransform.
     */
    private boolean allCaps = false;

    /**
     * Shared by all helpers and keyed by asset file name, holding at most 12 fonts; the least
     * recently used is evicted when a 13th is added.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    public FontHelper(TextView textView, final Context context, final AttributeSet attrs) {
        this.textView = new WeakReference<>(textView);
        readAttributes(context, attrs);
    }

    /**
     * Returns the cached font, or loads fonts/<name> from assets and caches it; if loading throws,
     * for example for a missing file, null is returned and nothing is cached.
     */
    private static Typeface loadTypeface(final Context context, final String typefaceName) {
        Typeface typeface = null;
        try {
            typeface = fontCache.get(typefaceName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefaceName));
                fontCache.put(typefaceName, typeface);
            }
        } catch (Exception ignore) {
            typeface = null;
        }
        return typeface;
    }

    /**
     * A null helper means the view is still constructing: the super constructor can call the
     * overridden setText before the subclass assigns fontHelper, so text passes through untouched
     * and readAttributes transforms it afterwards.
     */
    public static Pair<CharSequence, BufferType> transformText(final FontHelper helper, final CharSequence text, final BufferType type) {
        return helper == null ? new Pair<>(text, type) : helper.transform(text, type);
    }

    public static FontHelper create(final TextView textView, final Context context, final AttributeSet attrs) {
        return new FontHelper(textView, context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Typefaceable, 0, 0);
            allCaps = typedArray.getBoolean(3, false);
            letterSpacing = typedArray.getFloat(1, -9999.0F);
            // The transform code must be 0, 1 or 2; any other value makes fromValue return null,
            // and the switch in transform then throws NullPointerException.
            textTransform = TextTransform.fromValue(typedArray.getInt(2, TextTransform.NONE.value));
            applyTypeface(typedArray.getString(0));
        } finally {
            if (typedArray != null)
                typedArray.recycle();
        }
        // Text from XML was set before this helper existed, so it is transformed here. The setText
        // call goes through the view's override, whose helper field is still null, so the text is
        // not transformed twice.
        final TextView textView = this.textView.get();
        Pair<CharSequence, BufferType> pair = transform(textView.getText(), BufferType.NORMAL);
        textView.setText(pair.first, pair.second);
    }

    private void applyTypeface(final String typeface) {
        final TextView textView = this.textView.get();
        if (typeface != null && !TextUtils.isEmpty(typeface)) {
            textView.setTypeface(loadTypeface(textView.getContext(), typeface));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public Pair<CharSequence, BufferType> transform(final CharSequence text, final BufferType type) {
        CharSequence transformed = null;
        final TextView textView = this.textView.get();
        switch (textTransform) {
            case UPPERCASE:
                transformed = text == null ? null : text.toString().toUpperCase(Locale.getDefault());
                break;

            case LOWERCASE:
                transformed = text == null ? null : text.toString().toLowerCase(Locale.getDefault());
                break;

            default:
                transformed = text;
        }

        // Text of 0 or 1 characters has nothing to space and falls through to the final return
        // unchanged, skipping the HTML branch as well.
        if (letterSpacing != -9999.0F && transformed != null) {
            if (transformed.length() > 1) {
                // Insert a horizontally scaled no-break space between every pair of characters
                final SpannableStringBuilder builder = transformed instanceof SpannableStringBuilder ? (SpannableStringBuilder) transformed : new SpannableStringBuilder(allCaps ? Html.fromHtml(transformed.toString()) : transformed);
                // Working from the end keeps lower indices valid. For "abc": i=2 inserts at 2,
                // giving a space on 2..3; i=1 inserts at 1, shifting that span to 3..4 and adding
                // one on 1..2. An existing SpannableStringBuilder is edited in place, not copied.
                for (int i = builder.length() - 1; i >= 1; i--) {
                    builder.insert(i, "\u00A0");
                    builder.setSpan(new ScaleXSpan(letterSpacing), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (Build.VERSION.SDK_INT >= 14) textView.setAllCaps(false);
                if (Build.VERSION.SDK_INT >= 11) textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                return new Pair<>(builder, BufferType.SPANNABLE);
            }
        } else if (transformed != null) {
            if (allCaps) {
                if (Build.VERSION.SDK_INT >= 11) textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                return new Pair<>(Html.fromHtml(transformed.toString()), BufferType.SPANNABLE);
            } else if (textTransform != null && textTransform != TextTransform.NONE) {
                if (Build.VERSION.SDK_INT >= 11) textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                return new Pair<>(transformed, BufferType.SPANNABLE);
            }
        }

        return new Pair<>(transformed, type);
    }

    public void setFont(final String typeface) {
        applyTypeface(typeface);
    }

    public enum TextTransform {
        NONE(0),
        UPPERCASE(1),
        LOWERCASE(2);

        private final int value;
        private static Map<Integer, TextTransform> lookup = new HashMap<>();

        static {
            for (TextTransform e : values()) lookup.put(e.value, e);
        }

        private TextTransform(final int value) {
            this.value = value;
        }

        static TextTransform fromValue(int value) {
            return lookup.get(value);
        }
    }

}
