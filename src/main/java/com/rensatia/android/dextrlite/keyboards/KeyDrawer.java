package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;

import com.rensatia.android.dextr.R;

/**
 * Provides methods to draw keys as per {@code keyboardType}
 */
public class KeyDrawer
{
    // The view for which drawing is to be done
    private DextrBaseKeyboardView keyboardView;
    private Context context;
    // Keyboard type read from the preferences: 1, 2 or 3 (0 when not set)
    private int keyboardType;
    // Font size of text to be drawn on the keys.
    private int keyTextSize;

    // Icons for the "a" key while shift is active
    private Drawable shiftCapsOnAbcIcon;
    private Drawable shiftedAbcIcon;

    private final static String TAG = KeyDrawer.class.getSimpleName();
    private boolean tablet;

    // Initialize all the things.
    // @param vw : the keyboard view for which drawing will be done.
    public KeyDrawer(Context ctx, DextrBaseKeyboardView vw)
    {
        context         = ctx;
        keyboardView    = vw;
        // Must run after context is assigned, because readKeyboardType reads the preferences
        // through the field rather than its argument.
        readKeyboardType(ctx);
        keyTextSize     = (int)ctx.getResources().getDimension(R.dimen.function_key_text_size);

        tablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    // Read the option of keyboard layout set by the user and determine the keyboard type accordingly.
    private void readKeyboardType(Context ctx)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String type = pref.getString("key_pref_keyboard_type", null);

        if(type != null)
        {
            Resources res = ctx.getResources();
            if(type.equals(res.getString(R.string.keyboard_type_2)))
            {
                keyboardType = 3;
            }
            else
            {
                String lay = pref.getString("key_pref_keyboard_lay", null);
                if(res.getString(R.string.keyboard_layout_1).equals(lay))
                    keyboardType = 1;
                else
                    keyboardType = 2;
            }
        }
    }

    // Draw the icon on the key passed as argument, using canvas for the key.
    // @param key: The key on which the icon has to be drawn.
    // @param canvas: canvas with its own coordinate system in which the key is to be drawn
    // @param paint: The paint passed along for the key.
    // @param clearRect: Bounds used to position the icon horizontally
    // @param icon: The actual icon that needs to be drawn.
    // @param gravity: In case the gravity of the icon is top, then we need to shift the
    //                 icon on the top of the key.
    private void drawIcon(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect, Drawable icon, int gravity)
    {
        if( icon == null )
            Log.e(TAG, "icon is null for key : " + key);
        else
        {
            int iw = icon.getIntrinsicWidth();
            int ih = icon.getIntrinsicHeight();
            int kw;
            if(key.shapeDrawable != null)
            {
                kw = key.shapeDrawable.getIntrinsicWidth();
            }
            else
            {
                kw = key.width;
            }

            // Example: kw 100 and a clearRect 40 wide leave 60; a 20-wide icon then gets x = (60 -
            // 20) / 2 = 20.
            int clearRectWidth      = kw - (clearRect.right - clearRect.left);
            int clearRectLeftIcon   = (clearRectWidth - iw) / 2;
            int x                   = clearRectLeftIcon;
            // Shape 4 shifts that x right by the gap between key and shape (key 120 wide: 120 -
            // 100 + 20 = 40). Shapes 1, 2 and 5 centre on the full key width. Other shapes keep
            // the clearRect-based x.
            if(key.shape == 4)
                x = key.width - kw + x;
            else if(key.shape == 5)
                x = (key.width - icon.getIntrinsicWidth())/2;
            else if(key.shape == 2 || key.shape == 1)
                x = (key.width - iw) / 2;

            // Stays -1 for any gravity other than CENTER, TOP or BOTTOM.
            int y = -1;
            if(Gravity.CENTER == gravity)
            {
                y = (key.height - ih) / 2;
            }
            else if(Gravity.TOP == gravity)
            {
                // Example: a key 100 high puts the icon top at 14.
                y = (int)(key.height * 0.145);
            }
            else if(Gravity.BOTTOM == gravity)
            {
                // The icon bottom sits 17.5% of the key height above the key bottom, or 25% for
                // shape 1 on tablets. Example: height 100 and icon 30 give 100 - 17.5 - 30 = 52.
                if(tablet && key.shape == 1)
                {
                    y = (int)(key.height - key.height * 0.25 - icon.getIntrinsicHeight());
                }
                else
                {
                    y = (int)(key.height - key.height * 0.175 - icon.getIntrinsicHeight());
                }
            }

            canvas.translate(x, y);
            icon.setBounds(0, 0, iw, ih);
            icon.draw(canvas);
            // Undoes the translation so later drawing on the shared canvas uses the key's own
            // origin.
            canvas.translate(-x, -y);
        }
    }

    private void drawKey(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        // Keys without a label, and the "a" key, are drawn from icons.
        if(key.label == null || "a".equals(key.label))
        {
            drawIconKey(key, canvas, paint, clearRect);
        }
        else
        {
            drawLabel(key, canvas, paint, clearRect);
        }
    }

    // Draw Text label on the key
    // @param key: The key on which the label is to be drawn
    // @param canvas: canvas with its own coordinate system in which the key is to be drawn
    // @param paint: The paint used for drawing.
    // @param clearRect: not used for labels
    private void drawLabel(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        Drawable shapeBD = key.shapeDrawable;
        int startX;
        String text = key.label.toString();

        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setTextAlign(Paint.Align.CENTER);

        // Draw bigger text for these keys
        int size = keyTextSize;
        // Keys with codes -101 and -104 get 40% larger white text, for example size 20 becomes 28.
        if(key.codes[0] == -101 || key.codes[0] == -104 )
        {
            size = (int)(size + size * 0.4);
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // With Align.CENTER, startX is the text centre. It uses the same x rule as drawBackground
        // (3 left, 4 right, others centred) so the text centres on the background shape.
        if(key.shape == 3)
            startX = shapeBD.getIntrinsicWidth()/2;
        else if(key.shape == 4)
            startX = (key.width - shapeBD.getIntrinsicWidth()) + shapeBD.getIntrinsicWidth()/2;
        else if(key.shape == 5)
            startX = key.width/2;
        else
            startX = (key.width - shapeBD.getIntrinsicWidth())/2 + shapeBD.getIntrinsicWidth()/2;

        // Vertical position depends on the text size set above
        int y       = (int)(key.height/2 - (paint.descent() + paint.ascent()) / 2);

        canvas.drawText(text, startX, y, paint);
    }

    private void drawBackground(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        Drawable shapeBD = key.shapeDrawable;
        if(shapeBD == null)
            Log.d(TAG, "Background is null for " + key);
        else
        {
            int x, y;

            // Shape 3 is left-aligned and shape 4 right-aligned in the key; all others are centred
            // horizontally. All are centred vertically.
            if(key.shape == 3)
                x = 0;
            else if(key.shape == 4)
                x = key.width - shapeBD.getIntrinsicWidth();
            else
                x = (key.width - shapeBD.getIntrinsicWidth()) / 2;

            y = (key.height - shapeBD.getIntrinsicHeight()) / 2;

            canvas.translate(x, y);
            shapeBD.draw(canvas);
            canvas.translate(-x, -y);
        }
    }

    private void drawIconKey(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        Drawable d;
        int gravity;
        // A single icon is drawn when either alt icon is missing. Keys with both are handled in
        // the else branch.
        if( key.altIcon == null || key.altIconPressed == null )
        {
            if("a".equals(key.label))
            {
                d = key.altIcon;
                DextrBaseKeyboard keyboard = keyboardView.getKeyboard();
                if(keyboard.isShifted() && "a".equals(key.label))
                {
                    // While shift is active, "a" shows a latched or shifted icon instead of
                    // altIcon. Each icon is loaded once and kept for later draws.
                    if(keyboard.isShiftKeyLatched())
                    {
                        if(shiftCapsOnAbcIcon == null)
                        {
                            Resources res = context.getResources();
                            shiftCapsOnAbcIcon = res.getDrawable(R.drawable.shift_caps_on_abc);
                            shiftCapsOnAbcIcon.setBounds(0, 0, shiftCapsOnAbcIcon.getIntrinsicWidth(), shiftCapsOnAbcIcon.getIntrinsicHeight());
                        }
                        d = shiftCapsOnAbcIcon;
                    }
                    else
                    {
                        if(shiftedAbcIcon == null)
                        {
                            Resources res = context.getResources();
                            shiftedAbcIcon = res.getDrawable(R.drawable.shift_caps_shifted_abc);
                            shiftedAbcIcon.setBounds(0, 0, shiftedAbcIcon.getIntrinsicWidth(), shiftedAbcIcon.getIntrinsicHeight());
                        }
                        d = shiftedAbcIcon;
                    }
                }

                gravity = (Gravity.CENTER);
            }
            else
            {
                // Shape 1 keys put their single icon near the bottom; others centre it.
                if(key.shape == 1)
                {
                    d = key.altIcon   != null ? key.altIcon : key.altIconPressed;
                    gravity = Gravity.BOTTOM;
                }
                else
                {
                    d = key.altIcon   != null ? key.altIcon : key.altIconPressed;
                    gravity = (Gravity.CENTER);
                }
            }
        }
        else
        {
            // Keys with both icons: one drawn at the top and one at the bottom.
            drawIcon(key, canvas, paint, clearRect, key.altIcon, Gravity.TOP);
            drawIcon(key, canvas, paint, clearRect, key.altIconPressed, Gravity.BOTTOM);
            // Returns so the single-icon draw below is skipped.
            return;
        }

        drawIcon(key, canvas, paint, clearRect, d, gravity);
    }

    private void drawKeyVariant(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        if(key.label == null || "a".equals(key.label))
            drawIconKey(key, canvas, paint, clearRect);
        else
            drawLabel(key, canvas, paint, clearRect);
    }

    /**
     * Fixed when this drawer is built; a later preference change is not seen by this instance.
     */
    public int getKeyboardType()
    {
        return keyboardType;
    }

    // Draw the key based on the passed parameters.
    // @param canvas: canvas with its own coordinate system in which the key is to be drawn
    // @param paint: The paint used for drawing.
    public void draw(DextrBaseKeyboard.Key key, Canvas canvas, Paint paint, Rect clearRect)
    {
        // Drawn first so the label or icons appear over it.
        drawBackground(key, canvas, paint, clearRect);

        // Types 3 and 4, and 0 when nothing is stored, get only the background.
        switch(keyboardType)
        {
            case 1: drawKey(key, canvas, paint, clearRect);
                break;
            case 2:
                drawKeyVariant(key, canvas, paint, clearRect);
                break;
            case 3:break;
            case 4:break;
        }
    }
}
