/*
 * Base type for add-ons described by XML attributes in add-on packages: it holds the id, name
 * resource, description, owning context and type. The static create factory reads the common
 * attributes and picks the concrete subclass from the requested type, and subclass fromXml methods
 * call it before reading their own extra attributes. AddOnType gives each kind a numeric code,
 * with single items at 1 to 5 and group kinds at 11 to 16.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AddOn
{
    public enum AddOnType
    {
        ADDON_NONE(0),
        ADDON_KEYBOARD(1),
        ADDON_ANIMATION(2),
        ADDON_SOUND(3),
        ADDON_DICTIONARY(4),
        ADDON_STATICTIS(5),
        ADDON_GROUP_KEYBOARD(11),
        ADDON_GROUP_ANIMATION(12),
        ADDON_GROUP_SOUND(13),
        ADDON_GROUP_DICTIONARY(14),
        ADDON_GROUP_STATICTIS(15),
        ADDON_GROUP_SERVICES(16),
        ADDON_RESERVED(99);

        private int code;

        AddOnType(int value)
        {
            code = value;
        }

        /**
         * Matches literal numbers rather than the code field, so a new constant needs its own case
         * here. Unknown codes, including 99 and negatives, map to ADDON_RESERVED; for example 7
         * gives ADDON_RESERVED and 13 gives ADDON_GROUP_SOUND.
         */
        public static AddOnType fromCode(int value)
        {
            switch(value)
            {
                case 0: return ADDON_NONE;
                case 1: return ADDON_KEYBOARD;
                case 2: return ADDON_ANIMATION;
                case 3: return ADDON_SOUND;
                case 4: return ADDON_DICTIONARY;
                case 5: return ADDON_STATICTIS;
                case 11: return ADDON_GROUP_KEYBOARD;
                case 12: return ADDON_GROUP_ANIMATION;
                case 13: return ADDON_GROUP_SOUND;
                case 14: return ADDON_GROUP_DICTIONARY;
                case 15: return ADDON_GROUP_STATICTIS;
                case 16: return ADDON_GROUP_SERVICES;
            }
            return ADDON_RESERVED;
        }
    }

    private final String id;
    private final int nameResId;
    private final String description;
    /**
     * The add-on package's context, used to resolve the name resource in getName.
     */
    private final Context context;
    private final AddOnType type;

    protected AddOn(Context context, String id, int resName, String description, AddOnType type)
    {
        this.id = id;
        nameResId = resName;
        this.description = description;
        this.context = context;
        this.type = type;
    }

    /**
     * Creates an add-on of the given type from the attributes of its XML definition.
     * @param context context of the add-on package
     * @param attributes attributes of the add-on's XML element
     * @param addOnType type of add-on to create
     * @return the new add-on, or null when the id or the name resource is missing
     */
    public static AddOn create(Context context, AttributeSet attributes, AddOn.AddOnType addOnType)
    {
        if(context == null || attributes == null)
        {
            return null;
        }

        AddOn newAddOn = null;

        String id = attributes.getAttributeValue(null, "id");
        // A missing nameResId attribute yields 0, which makes create return null below.
        int nameResId = attributes.getAttributeResourceValue(null, "nameResId", 0);
        int descResId = attributes.getAttributeResourceValue(null, "description", 0);
        String description = null;

        // A description given as a string resource wins over a literal; otherwise the raw
        // attribute value, possibly null, is used.
        if(descResId != 0)
        {
            description = context.getResources().getString(descResId);
        }
        else
        {
            description = attributes.getAttributeValue(null, "description");
        }

        // Types without a case here, such as ADDON_NONE, ADDON_STATICTIS, ADDON_GROUP_STATICTIS or
        // ADDON_RESERVED, leave newAddOn null.
        if(id != null && nameResId != 0)
        {
            switch (addOnType)
            {
                case ADDON_GROUP_KEYBOARD:
                    newAddOn = new AddOnKeyboardGroup(context, id, nameResId, description);
                break;
                case ADDON_KEYBOARD:
                    newAddOn = new AddOnKeyboard(context, id, nameResId, description);
                break;
                case ADDON_GROUP_DICTIONARY:
                    newAddOn = new AddOnDictionaryGroup(context, id, nameResId, description);
                break;
                case ADDON_DICTIONARY:
                    newAddOn = new AddOnDictionary(context, id, nameResId, description);
                break;
                case ADDON_GROUP_ANIMATION:
                    newAddOn = new AddOnGroupAnimation(context, id, nameResId, description);
                break;
                case ADDON_GROUP_SOUND:
                    newAddOn = new SoundAddon(context, id, nameResId, description);
                break;
                // Animation and sound items share AddOnMedia, which keeps the requested type
                // instead of a fixed one.
                case ADDON_ANIMATION:
                case ADDON_SOUND:
                    newAddOn = new AddOnMedia(context, id, nameResId, description, addOnType);
                break;
                case ADDON_GROUP_SERVICES:
                    newAddOn = new ServicesAddon(context, id, nameResId, description);
                break;
            }
        }

        return newAddOn;
    }

    public final String getId()
    {
        return id;
    }

    /**
     * @return returns proper name resource for the Add-on.
     */
    public final int getNameResId()
    {
        return nameResId;
    }

    /**
     * @return returns description of an add-on.
     */
    public final String getDescription()
    {
        return description;
    }

    public final Context getContext()
    {
        return context;
    }

    public final AddOnType getType()
    {
        return type;
    }

    /**
     * Resolved in the add-on's context, so the resource id refers to that package's resources.
     */
    public String getName()
    {
        return context.getString(nameResId);
    }

    /**
     * Package name of the stored context; for a context made by createPackageContext this is the
     * add-on package.
     */
    public String getPackageName()
    {
        return context.getPackageName();
    }
}
