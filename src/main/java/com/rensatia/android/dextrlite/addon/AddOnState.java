package com.rensatia.android.dextrlite.addon;

/**
 * Holds the state of an add-on.
 */
public class AddOnState
{
    /**
     * Public, unsynchronized, and false until it is set.
     */
    public boolean enabled;
}
