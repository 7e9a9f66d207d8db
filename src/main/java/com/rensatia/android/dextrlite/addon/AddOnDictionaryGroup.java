/*
 * Dictionary group whose name resource holds a comma-separated list of dictionary names; only
 * dictionaries whose name is in that list are stored, keyed by name. Two groups are equal when
 * their ids match ignoring case, and copy keeps the id, name resource and description but no
 * dictionaries.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Hashtable;

public class AddOnDictionaryGroup extends AddOn
{
    private String[] languages = null;
    private Hashtable<String, AddOnDictionary> dictionaries = null;

    protected AddOnDictionaryGroup(Context ctx, String id, int resName, String description)
    {
        super(ctx, id, resName, description, AddOnType.ADDON_GROUP_DICTIONARY);
        // The split is on bare commas, so a list such as "A, B" keeps the leading space in " B",
        // which does not equal a dictionary named "B".
        languages = getName().split(",");
    }

    public static AddOnDictionaryGroup fromXml(Context ctx, AttributeSet attrs)
    {
        if(ctx != null && attrs != null)
        {
            return (AddOnDictionaryGroup)AddOn.create(ctx, attrs, AddOnType.ADDON_GROUP_DICTIONARY);
        }

        return null;
    }

    /**
     * Returns the number of stored dictionaries after the call, whether or not this one was
     * accepted; a second dictionary with the same name replaces the first.
     */
    public int addDictionary(AddOnDictionary dict)
    {
        int dictCol = -1;
        if(dictionaries == null)
        {
            dictionaries = new Hashtable<String, AddOnDictionary>();
        }

        // only dictionaries named in this group's name list are kept
        if(Arrays.asList(languages).contains(dict.getName()))
        {
            dictionaries.put(dict.getName(), dict);
        }
        dictCol = dictionaries.size();

        return dictCol;
    }

    public boolean isSameGroup(AddOnDictionaryGroup addOn)
    {
        return addOn.getId().equalsIgnoreCase(getId());
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AddOnDictionaryGroup && isSameGroup((AddOnDictionaryGroup)obj);
    }

    protected AddOnDictionaryGroup copy()
    {
        return new AddOnDictionaryGroup(getContext(), getId(), getNameResId(), getDescription());
    }
}
