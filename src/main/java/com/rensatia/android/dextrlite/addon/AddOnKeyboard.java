/*
 * Keyboard layout add-on that adds a mode, a layout number and its parent group to the base
 * fields. fromXml builds the base through AddOn.create, then reads keyboardMode and keyboardLayout
 * as unsigned integers defaulting to 0 and links the parent when one is given.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

public class AddOnKeyboard extends AddOn
{
    private AddOnKeyboardGroup group = null;
    private int keyboardMode = 0;
    private int keyboardLayout = 0;

    protected AddOnKeyboard(Context ctx, String id, int resName, String description)
    {
        super(ctx, id, resName, description, AddOnType.ADDON_KEYBOARD);
    }

    public static AddOnKeyboard fromXml(Context ctx, AddOnKeyboardGroup parent, AttributeSet attrs)
    {
        AddOnKeyboard newKeyboard = null;

        if(ctx != null && attrs != null)
        {
            newKeyboard = (AddOnKeyboard)AddOn.create(ctx, attrs, AddOnType.ADDON_KEYBOARD);
            int keyMode = attrs.getAttributeUnsignedIntValue(null, "keyboardMode", 0);
            int keyLayout = attrs.getAttributeUnsignedIntValue(null, "keyboardLayout", 0);
            newKeyboard.keyboardMode = keyMode;
            newKeyboard.keyboardLayout = keyLayout;

            if(parent != null)
            {
                newKeyboard.group = parent;
            }
        }

        return newKeyboard;

    }

    /**
     * Only mode 1 counts as normal; the default 0 does not.
     */
    public boolean isNormalMode()
    {
        return keyboardMode == 1;
    }

    public int getLayout()
    {
        return keyboardLayout;
    }
}
