/*
 * Lazily creates one shared Otto bus restricted to the main thread; synchronization stops
 * concurrent first calls creating two.
 */
package com.rensatia.android.dextrlite.addon;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Provides the global Otto event bus.
 */
public class BusProvider
{
    private static Bus bus;

    public synchronized static Bus getBus()
    {
        if(bus == null)
        {
            bus = new Bus(ThreadEnforcer.MAIN);
        }

        return bus;
    }

}
