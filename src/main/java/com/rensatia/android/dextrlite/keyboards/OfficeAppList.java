/*
 * Holds groups of package names that Gson fills from the JSON keys named in each SerializedName,
 * and reports whether a given package name appears in any group. isExcluded is the only query, and
 * it reads the lists as filled without changing them.
 */
package com.rensatia.android.dextrlite.keyboards;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class OfficeAppList
{
    /**
     * A list stays null when its JSON key is absent, and isExcluded treats that the same as an
     * empty list.
     */
    @SerializedName("Microsoft_One_Note")
    private ArrayList<String> oneNoteApps;

    @SerializedName("Kingsoft_Office")
    private ArrayList<String> kingsoftApps;

    @SerializedName("Office_Suite_7")
    private ArrayList<String> officeSuite7Apps;

    @SerializedName("Polaris_Office")
    private ArrayList<String> polarisApps;

    @SerializedName("Olive_Phone")
    private ArrayList<String> oliveApps;

    @SerializedName("Smart_Office")
    private ArrayList<String> smartOfficeApps;

    public boolean isExcluded(String packageName)
    {
        // A null name always gives false. Otherwise the groups are checked in field order, and the
        // first list that contains the name returns true.
        if(packageName == null)
            return false;
        else
            return ( (oneNoteApps != null && oneNoteApps.size() > 0 && oneNoteApps.contains(packageName)) ||
                     (kingsoftApps != null && kingsoftApps.size() > 0 && kingsoftApps.contains(packageName)) ||
                     (officeSuite7Apps != null && officeSuite7Apps.size() > 0 && officeSuite7Apps.contains(packageName)) ||
                     (polarisApps != null && polarisApps.size() > 0 && polarisApps.contains(packageName)) ||
                     (oliveApps != null && oliveApps.size() > 0 && oliveApps.contains(packageName )) ||
                     (oliveApps != null && oliveApps.size() > 0 &&  oliveApps.contains(packageName)) ||
                     (smartOfficeApps != null && smartOfficeApps.size() > 0 && smartOfficeApps.contains(packageName)) );
    }
}
