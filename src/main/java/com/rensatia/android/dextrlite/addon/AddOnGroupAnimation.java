/*
 * Animation group add-on with no data beyond the base fields, typed ADDON_GROUP_ANIMATION.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;

public class AddOnGroupAnimation extends AddOn
{
    protected AddOnGroupAnimation(Context context, String id, int resName, String description)
    {
        super(context, id, resName, description, AddOnType.ADDON_GROUP_ANIMATION);
    }
}
