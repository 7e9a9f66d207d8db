/*
 * Groups service add-on media under the services add-on type. It keeps a name-keyed table plus the
 * names in the order they were added. create builds an instance from XML attributes through the
 * base class, addService registers media, and joinKeys turns the recorded names into one string.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Hashtable;

public class ServicesAddon extends AddOn {

    private Hashtable<String, AddOnMedia> services = null;
    private ArrayList<String> serviceKeys = null;

    protected ServicesAddon(Context context, String id, int nameResId, String description) {
        super(context, id, nameResId, description, AddOnType.ADDON_GROUP_SERVICES);
    }

    public static ServicesAddon create(Context context, AttributeSet attrs) {
        // A null context or null attributes return null without calling the base factory.
        if (context == null || attrs == null) {
            return null;
        }
        return (ServicesAddon) create(context, attrs, AddOnType.ADDON_GROUP_SERVICES);
    }

    /**
     * Creates the table and the name list on first use. A repeated name replaces its table entry
     * but is appended to the list again, so joinKeys shows it twice while the returned size counts
     * it once.
     */
    public int addService(AddOnMedia addOnService) {
        if (services == null) {
            services = new Hashtable<String, AddOnMedia>();
            if (serviceKeys == null) {
                serviceKeys = new ArrayList<String>();
            }
            serviceKeys.clear();
        }
        services.put(addOnService.getName(), addOnService);
        serviceKeys.add(addOnService.getName());
        return services.size();
    }

    public String joinKeys() {
        String listString = (serviceKeys == null) ? null : serviceKeys.toString();
        // Strip the surrounding brackets of the list's string form
        return ((listString != null && listString.length() > 2)? listString.substring(1, listString.length() - 1): "");
    }
}
