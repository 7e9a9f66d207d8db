package com.rensatia.android.dextrlite.addon;

import android.content.Context;

/**
 * Add-on fixed to the sound group; it adds nothing to the base class.
 */
public class SoundAddon extends AddOn {

    protected SoundAddon(Context context, String key, int descId, String className) {
        super(context, key, descId, className, AddOnType.ADDON_GROUP_SOUND);
    }
}
