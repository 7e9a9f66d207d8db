/*
 * Wraps the app's default SharedPreferences with typed getters and setters that fall back to fixed
 * defaults, and keeps an in-memory registry of add-ons. Add-ons come from the built-in keyboard
 * XML resources and from the packages listed in the "key_pref_add_on_set_package" preference.
 * registerAddOns deduplicates them and extends the stored package list, keyboard group list and
 * service list. The change and click listeners are built lazily, once per instance, and forward
 * events to a PreferenceCallback and/or the IME. Every preference method needs a Context, so the
 * no-argument constructor leaves an instance that cannot touch preferences.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.AddOn;
import com.rensatia.android.dextrlite.addon.AddOn.AddOnType;
import com.rensatia.android.dextrlite.addon.AddOnChangedReceiver;
import com.rensatia.android.dextrlite.addon.AddOnKeyboard;
import com.rensatia.android.dextrlite.addon.AddOnKeyboardGroup;
import com.rensatia.android.dextrlite.addon.ServicesAddon;
import com.rensatia.android.dextrlite.keyboards.DextrIME;
import com.rensatia.android.dextrlite.keyboards.KeyboardTypes.KeyboardType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class DextrPreferenceManager {
    private Context context = null;
    private DextrIME ime = null;
    private SettingsRedirectActivity.PreferenceCallback callback = null;

    /**
     * Registry filled by registerAddOns; stays null until the first group is registered.
     */
    private ArrayList<AddOn> addOns = null;

    private Hashtable<String, Handler> handlers = new Hashtable<String, Handler>();

    private AddOnChangedReceiver addOnLoader = null;
    private StringBuilder builder = new StringBuilder();
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = null;
    private Preference.OnPreferenceClickListener clickListener = null;

    /**
     * Sizes the buffer from available() and reads once, then decodes the bytes with the platform
     * default charset.
     */
    public static String readAsset(String file,Context context) throws IOException {
        String json = null;
        InputStream is = context.getAssets().open(file);
        int size = is.available();
        byte[] buffer = new byte[size];

        is.read(buffer);
        is.close();

        json = new String(buffer);

        return json;
    }



    public DextrPreferenceManager() {

    }

    public DextrPreferenceManager(Context context) {
        super();

        this.context = context;

    }

    public DextrPreferenceManager(Context context,
                                  DextrIME imeService) {
        super();

        this.context = context;
        this.ime = imeService;
    }

    /**
     * The assignment to the callback field compiles only because DexterIMESettings is a
     * PreferenceCallback.
     */
    public DextrPreferenceManager(Context context,
                                  DexterIMESettings callback) {
        super();

        this.context = context;
        this.callback = callback;
    }

    public DextrPreferenceManager(Context context,
                                  SettingsRedirectActivity.PreferenceCallback callback) {
        super();

        this.context = context;
        this.callback = callback;
    }

    /**
     * Created on first call and reused afterwards, so register and unregister both see the same
     * instance.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener getPrefChangeListener()
    {
        if (prefChangeListener == null)
        {
            prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {

                    // Both targets are optional; whichever constructor was used decides which one
                    // is set.
                    if (callback != null)
                        callback.onPreferenceChanged(key);

                    if (ime != null)
                        ime.onPrefChanged(key);
                }
            };
        }

        return prefChangeListener;
    }

    /**
     * Looks up the group by display name, then returns the first layout whose isNormalMode()
     * equals isLandscape and whose layout code the type accepts; null if the group or a matching
     * layout is missing.
     */
    public AddOnKeyboard findKeyboardItem(String group, boolean isLandscape,
                                          KeyboardType type) {
        AddOnKeyboardGroup keyboards = findKeyboard(group);
        if (keyboards != null)
        {
            for (AddOnKeyboard layout : keyboards.getLayouts()) {
                if (layout.isNormalMode() == isLandscape) {
                    if (type.matchesCode(layout.getLayout()))
                        return layout;
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when nothing is registered; otherwise returns a fresh list,
     * possibly empty, holding only add-ons whose type equals the requested one.
     */
    public ArrayList<AddOn> getAddOnsByType(AddOnType type) {
        ArrayList<AddOn> addOns = null;
        if (this.addOns != null && this.addOns.size() != 0) {
            addOns = new ArrayList<AddOn>(this.addOns.size());
            for (AddOn addOn : this.addOns)
                if (addOn.getType().equals(type))
                    addOns.add(addOn);
        }
        return addOns;
    }

    /**
     * Parses each XML resource listed in R.array.keyboardIds into add-ons and registers them. A
     * NotFoundException ends the whole load and is only logged.
     */
    public void loadKeyboardsFromResources(Context context) {
        try {
            TypedArray keyboardIds = null;
            keyboardIds = context.getResources()
                    .obtainTypedArray(R.array.keyboardIds);
            if (keyboardIds != null) {
                int max = keyboardIds.length();
                for (int i = 0; i < max; i++) {
                    XmlResourceParser xrp = context.getResources().getXml(
                            keyboardIds.getResourceId(i, 0));
                    if (xrp == null) {
                        continue;
                    }
                    ArrayList<AddOn> group = AddOnChangedReceiver.parseKeyboards(
                            context, xrp);
                    // The parser is closed before registering, as soon as parsing is done.
                    xrp.close();
                    if (group != null && group.size() > 0) {
                        registerAddOns(group);
                    }
                }
                keyboardIds.recycle();
            }
        } catch (Resources.NotFoundException e) {
            Log.e("DextrPreferenceManager", "=> NotFoundException: " + e.getMessage());
        }
    }

    public void bindClickListener(Preference preference)
    {
        preference.setOnPreferenceClickListener(getClickListener());
    }

    public void setFloatPref(String key, float value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // commit() writes synchronously, the same in every setter below.
        prefs.edit().putFloat(key, value).commit();
    }

    public void setIntPref(String key, int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putInt(key, value).commit();
    }

    public void setLongPref(String key, long value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putLong(key, value).commit();
    }

    public void setStringPref(String key, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putString(key, value).commit();
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Adds each add-on not already present, using AddOn equality. Foreign packages are appended to
     * the package list, new keyboard group names to the group list, and service keys to the
     * service list with a per-service boolean set true. Each changed list is written back once,
     * after the loop.
     */
    public void registerAddOns(ArrayList<AddOn> group) {

        if (group != null) {
            if (addOns == null)
                addOns = new ArrayList<AddOn>();
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String installedPackages = prefs.getString(
                    "key_pref_add_on_set_package", null);
            if (installedPackages == null)
                installedPackages = "";

            String groups = prefs
                    .getString(
                            "key_pref_keyboard_group_name",
                            // default is english group
                            context.getResources().getString(
                                    R.string.pref_lay_keyboards_entries));

            String addOnServicesPref = prefs
                    .getString(
                            "key_pref_list_addon_service",
                            context.getResources().getStringArray(
                                    R.array.pref_services_entries)[0]);

            boolean updateNeeded = false;
            boolean updateGroupsNeeded = false;
            boolean updateServicesNeeded = false;
            for (AddOn addOn : group) {
                if (!addOns.contains(addOn)) {
                    addOns.add(addOn);
                    // Add-ons from this app's own package are kept in the registry but skip all
                    // preference bookkeeping.
                    if (addOn.getPackageName().equals(context.getPackageName()))
                        continue;
                    // Wrapping both sides in commas matches whole entries only. Example: with
                    // "a.b,c.d" stored, package "c" searches ",a.b,c.d," for ",c,", finds nothing
                    // and is appended, giving "a.b,c.d,c".
                    if (("," + installedPackages + ",").indexOf("," + addOn.getPackageName() + ",") < 0) {
                        if (installedPackages.length() != 0)
                            installedPackages += ",";
                        installedPackages += addOn.getPackageName();
                        updateNeeded = true;
                    }

                    if (addOn.getType() == AddOnType.ADDON_GROUP_KEYBOARD) {
                        String groupName = ((AddOnKeyboardGroup) addOn)
                                .getDisplayName();
                        // A plain substring test, so a name contained anywhere in the list counts
                        // as already present.
                        if (!groups.contains(groupName)) {
                            groups += "," + groupName;
                            updateGroupsNeeded = true;
                        }
                    } else if (addOn.getType() != AddOnType.ADDON_GROUP_DICTIONARY
                            && addOn.getType() != AddOnType.ADDON_DICTIONARY
                            && addOn.getType() == AddOnType.ADDON_GROUP_SERVICES) {
                        String servicesKey = ((ServicesAddon) addOn).joinKeys();
                        if (servicesKey != null && servicesKey.length() > 0
                                && !addOnServicesPref.contains(servicesKey)) {
                            // The service list uses ", " between entries, unlike the comma-only
                            // package list.
                            addOnServicesPref += ", " + servicesKey;
                            setBooleanPref("key_pref_service_" + servicesKey,
                                    true);
                            updateServicesNeeded = true;
                        }
                    }
                }
            }
            if (updateNeeded)
                prefs.edit()
                        .putString("key_pref_add_on_set_package",
                                installedPackages).commit();
            if (updateGroupsNeeded)
                prefs.edit().putString("key_pref_keyboard_group_name", groups)
                        .commit();
            if (updateServicesNeeded)
                prefs.edit()
                        .putString("key_pref_list_addon_service",
                                addOnServicesPref).commit();
        }
    }

    public boolean hasPref(String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.contains(preferenceName);
    }

    public Preference.OnPreferenceClickListener getClickListener()
    {
        if (clickListener == null)
        {
            clickListener = new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference)
                {
                    if (callback != null)
                        callback.onPreferenceClicked(preference);
                    return true;
                }
            };
        }
        return clickListener;
    }

    public String getStringPref(String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(preferenceName, "");
    }

    /**
     * Returns 0 when the key is absent, and the stored value otherwise.
     */
    public long getLongPref(String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        long res = 0;
        if (prefs.contains(preferenceName))
            res = prefs.getLong(preferenceName, -1);
        return res;
    }

    public boolean isErrorCorrectionEnabled() {
        return getBooleanPref("key_pref_error_correction");
    }

    public float getCandidateScaleSize() {
        return getFloatPref("key_pref_candidate_scale_size");
    }

    /**
     * Returns -1 when the key is absent, which callers such as getCandidateScaleSize can test for.
     */
    public float getFloatPref(String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        float res = -1;
        if (prefs.contains(preferenceName))
            res = prefs.getFloat(preferenceName, res);
        return res;
    }

    /**
     * An unset or empty value falls back to the keyboard_hand_mode_1 resource string.
     */
    public String getKeyboardHand() {
        String res = getStringPref("key_pref_keyboardhand");
        if (TextUtils.isEmpty(res))
            res = context.getString(R.string.keyboard_hand_mode_1);
        return res;
    }

    /**
     * Returns false when the key is absent.
     */
    public boolean getBooleanPref(String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean res = false;
        if (prefs.contains(preferenceName))
            res = prefs.getBoolean(preferenceName, res);
        return res;
    }

    /**
     * Matches the add-on name ignoring case and returns the first hit; a null or empty name
     * returns null immediately.
     */
    public AddOnKeyboardGroup findKeyboard(String displayName) {
        if (displayName != null && displayName.length() > 0) {
            ArrayList<AddOn> keyboards = getAddOnsByType(AddOnType.ADDON_GROUP_KEYBOARD);
            if (keyboards != null && keyboards.size() != 0)
                for (AddOn keyboard : keyboards) {
                    if (keyboard.getName().equalsIgnoreCase(displayName)) {
                        return (AddOnKeyboardGroup) keyboard;
                    }
                }
        }
        return null;
    }

    public String getKeyboardLayout() {
        String res = getStringPref("key_pref_keyboard_lay");
        // An unset or empty value falls back to the keyboard_layout_2 resource string.
        if (TextUtils.isEmpty(res))
            res = context.getString(R.string.keyboard_layout_2);
        return res;
    }

    public boolean isNumberRowEnabled() {
        return getBooleanPref("key_pref_number_row");
    }

    public String getLongPressDuration() {
        return getStringPref("long_press_duration");
    }

    /**
     * Uses ime as the Context for loading, so this needs the IME constructor. Built-in keyboards
     * load first, then every package in the stored comma-separated list; registerAddOns skips
     * add-ons that are already registered.
     */
    public void reloadAddOns() {
        loadKeyboardsFromResources(ime);
        String installedPackages = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "key_pref_add_on_set_package", null);
        if (installedPackages != null) {
            String[] packageNames = installedPackages.split(",");
            for (String packageName : packageNames) {
                ArrayList<AddOn> group = AddOnChangedReceiver.loadAddOns(ime,
                        packageName);
                if (group != null && group.size() > 0)
                    registerAddOns(group);
            }
        }

    }

    /**
     * Registers the lazily built listener, so a later unregisterListener removes the same object.
     */
    public void registerListener()
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(getPrefChangeListener());
    }



    public void unregisterListener()
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Passes the field directly, so it only detaches a listener that getPrefChangeListener has
        // created.
        prefs
                .unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }
}
