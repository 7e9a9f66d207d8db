package com.rensatia.android.dextrlite.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The installed dictionaries, read from the flags the installers write: "<name>_down" marks the
 * dictionary installed and "<name>_check" enabled, where name is its language code ("en"). The
 * enabled ones are the languages; the primary one is stored in key_pref_primary_language, and its
 * index in the installed list is its language id.
 */
public class DictionaryManager {

    private static final String PRIMARY_LANGUAGE = "key_pref_primary_language";

    private final Context context;
    private final SharedPreferences prefs;
    private final List<String> keys = new ArrayList<String>();
    private Locale locale;

    public DictionaryManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        reload();
    }

    public void reload() {
        keys.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().endsWith("_down") && Boolean.TRUE.equals(entry.getValue())) {
                keys.add(entry.getKey().substring(0, entry.getKey().length() - "_down".length()));
            }
        }
        Collections.sort(keys);
    }

    public void refresh() {
        reload();
    }

    public void load() {
        reload();
    }

    public void loadLanguages() {
        reload();
    }

    public void prepare() {
        reload();
    }

    public int size() {
        return keys.size();
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public String getName(int index) {
        String name = new Locale(keys.get(index)).getDisplayLanguage();
        return name.length() > 0 ? name : keys.get(index);
    }

    public String getDefaultKey() {
        return keys.get(0);
    }

    public boolean isInstalled(String name) {
        return prefs.getBoolean(name + "_down", false);
    }

    public int getInstalledVersion(String name) {
        return prefs.getInt(name + "_version", 1);
    }

    /** True when removing one more would leave no enabled dictionary (InstalledAddOnList refuses it). */
    public boolean hasDictionaries() {
        return getEnabledCount() <= 1;
    }

    public boolean isEnabled(int index) {
        return prefs.getBoolean(keys.get(index) + "_check", false);
    }

    public void setEnabled(String key, boolean enabled) {
        prefs.edit().putBoolean(key + "_check", enabled).apply();
    }

    public int getEnabledCount() {
        return getLanguageIds().length;
    }

    public int getEntryCount() {
        return getEnabledCount();
    }

    public int getLanguageCount() {
        return getEnabledCount();
    }

    /** The ids (installed-list indices) of the enabled dictionaries. */
    public int[] getLanguageIds() {
        List<Integer> enabled = new ArrayList<Integer>();
        for (int i = 0; i < keys.size(); i++) {
            if (isEnabled(i)) {
                enabled.add(i);
            }
        }
        int[] ids = new int[enabled.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = enabled.get(i);
        }
        return ids;
    }

    public String[] getLanguageNames() {
        int[] ids = getLanguageIds();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = getName(ids[i]);
        }
        return names;
    }

    /** The primary dictionary's index; the first installed one until the user picks one. */
    public int getCurrentIndex() {
        int index = keys.indexOf(prefs.getString(PRIMARY_LANGUAGE, ""));
        return index < 0 ? 0 : index;
    }

    public boolean isCurrent(int index) {
        return index == getCurrentIndex();
    }

    public int getSelectedLanguage() {
        return getCurrentIndex();
    }

    public void setSelectedLanguage(int id) {
        prefs.edit().putString(PRIMARY_LANGUAGE, keys.get(id)).apply();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The primary dictionary's language, else the locale given by setLocale. */
    public Locale getLocale() {
        return keys.isEmpty() ? locale : new Locale(keys.get(getCurrentIndex()));
    }

    /** Shows the language chooser on the window of the given view. */
    public void attachView(View view) {
        new LanguageSelectionDialog(context, view != null ? view.getWindowToken() : null, this, null).show();
    }

    public void showLanguageDialog(View view) {
        attachView(view);
    }

    public void showLanguagePicker(View view) {
        attachView(view);
    }
}
