/*
 * Dictionary add-on that carries a language and a locale read from string resources named in its
 * XML attributes. fromXml builds the base add-on through AddOn.create, then resolves the locale
 * and langResId resources in the add-on's context and stores a trimmed copy of the locale.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

public class AddOnDictionary extends AddOn
{
    /**
     * The language for this dictionary
     */
    private String language = "";
    /**
     * The locale for this dictionary
     */
    private String locale;
    /**
     * Trimmed locale of this dictionary
     */
    private String trimmedLocale = "";
    private String extra = "";
    private final int flags;

    public AddOnDictionary(Context context, String id, int resName, String description)
    {
        super(context, id, resName, description, AddOnType.ADDON_DICTIONARY);
        flags = 0;
    }

    public static AddOnDictionary fromXml(Context context, AddOnDictionaryGroup parent, AttributeSet attrs)
    {
        AddOnDictionary dict = null;
        if(context != null && attrs != null)
        {
            dict = (AddOnDictionary)AddOn.create(context, attrs, AddOnType.ADDON_DICTIONARY);
            // Both resources are looked up in the add-on's context, so the ids refer to that
            // package's resources.
            int locResId = attrs.getAttributeResourceValue(null, "locale", 0);
            dict.locale= context.getResources().getString(locResId);
            dict.trimmedLocale = dict.locale.trim();
            int lanResId = attrs.getAttributeResourceValue(null, "langResId", 0);
            dict.language = context.getResources().getString(lanResId);
        }

        return dict;
    }
}
