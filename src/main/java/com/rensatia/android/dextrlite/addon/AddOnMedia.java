/*
 * Media add-on for animation, sound or service entries whose type comes from the XML rather than
 * being fixed by the class. fromXml turns the integer serType attribute, default 0, into an
 * AddOnType through fromCode and links the parent service group when one is given.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

public class AddOnMedia extends AddOn
{
    /**
     * The associated Service where this Media Belongs.
     */
    private ServicesAddon group;

    protected AddOnMedia(Context context, String id, int resName, String description, AddOnType type)
    {
        super(context, id, resName, description, type);
    }

    public static AddOnMedia fromXml(Context context, ServicesAddon parent, AttributeSet attrs)
    {
        AddOnMedia media = null;

        if(context != null && attrs != null)
        {
            int serviceType = attrs.getAttributeIntValue(null, "serType", 0);
            media = (AddOnMedia)AddOn.create(context, attrs, AddOnType.fromCode(serviceType));

            if(parent != null)
            {
                media.group = parent;
            }
        }
        return media;
    }
}
