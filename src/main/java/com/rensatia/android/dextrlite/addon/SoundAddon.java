/*
 * Add-on subtype that fixes the type to the sound group and leaves everything else to the base
 * class.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;

public class SoundAddon extends AddOn {

    protected SoundAddon(Context context, String id, int nameResId, String description) {
        super(context, id, nameResId, description, AddOnType.ADDON_GROUP_SOUND);
    }
}
