/*
 * Keyboard group add-on that collects its layouts and carries an icon, a default dictionary locale
 * and sentence separators read from XML. parseKeyboards creates it with fromXml at the group
 * element and appends each child keyboard with addLayout. Equality compares ids ignoring case, and
 * copy makes a group with the same base fields but without layouts or the XML extras.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

import com.rensatia.android.dextr.R;

import java.util.ArrayList;
import java.util.Locale;

public class AddOnKeyboardGroup extends AddOn
{
    private ArrayList<AddOnKeyboard> layouts = null;
    private String defaultDictionaryLocale;
    private String sentenceSeparators;
    private int iconResId;
    private String displayName;

    protected AddOnKeyboardGroup(Context ctx, String id, int resName, String description)
    {
        super(ctx, id, resName, description, AddOnType.ADDON_GROUP_KEYBOARD);
        // Resolved once here from the name resource and cached for getDisplayName and toString.
        displayName = this.getName();
    }

    /**
     * Takes a context and an attribute set and creates a new keyboard group
     * @param context
     * @param attrs attribute set of the group element.
     * @return AddOnKeyboardGroup
     */
    public static AddOnKeyboardGroup fromXml(Context context, AttributeSet attrs)
    {
        AddOnKeyboardGroup newKeyboardGroup = null;
        if(context != null && attrs != null)
        {
            newKeyboardGroup = (AddOnKeyboardGroup)AddOn.create(context, attrs, AddOnType.ADDON_GROUP_KEYBOARD);
            // Falls back to this app's own icon resource when the attribute is missing.
            int icon = attrs.getAttributeResourceValue(null, "iconResId", R.drawable.icon);
            String defaultDict = attrs.getAttributeValue(null, "defaultDictionaryLocale");
            String sentenceSeparators = attrs.getAttributeValue(null, "sentenceSeparators");

            if(sentenceSeparators == null)
            {
                // Without the attribute the group uses period, comma, exclamation and question
                // marks, closing brackets, colon and semicolon as separators.
                sentenceSeparators = ".,!?)]:;";
            }
            newKeyboardGroup.setIconResId(icon);
            newKeyboardGroup.setDefaultDictionaryLocale(defaultDict);
            newKeyboardGroup.setSentenceSeparators(sentenceSeparators);
        }
        return newKeyboardGroup;
    }

    /**
     * Creates the list on first use and returns the layout count after adding, so the third call
     * returns 3; duplicates are kept.
     */
    public int addLayout(AddOnKeyboard layout)
    {
        int result = -1;

        if(layouts == null)
        {
            layouts = new ArrayList<AddOnKeyboard>();
        }

        if(!layouts.add(layout))
        {
            return result;
        }

        result = layouts.size();

        return result;
    }

    public void setIconResId(int iconResId)
    {
        this.iconResId = iconResId;
    }

    public void setDefaultDictionaryLocale(String locale)
    {
        this.defaultDictionaryLocale = locale;
    }

    public boolean isSameGroup(AddOnKeyboardGroup addOn)
    {
        return addOn.getId().equalsIgnoreCase(getId());
    }

    public void setSentenceSeparators(String sentenceSeparators)
    {
        this.sentenceSeparators = sentenceSeparators;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AddOnKeyboardGroup && isSameGroup((AddOnKeyboardGroup)obj);
    }

    protected AddOnKeyboardGroup copy()
    {
        return new AddOnKeyboardGroup(getContext(), getId(), getNameResId(), getDescription());
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Null until the first addLayout, not an empty list.
     */
    public ArrayList<AddOnKeyboard> getLayouts()
    {
        return layouts;
    }

    @Override
    public String toString()
    {
        // Shows "empty" rather than 0 when no layout was ever added.
        return String.format(Locale.getDefault(), "Keyboard Group: %s - with %s layouts", displayName, layouts == null ? "empty" : layouts.size());
    }
}
