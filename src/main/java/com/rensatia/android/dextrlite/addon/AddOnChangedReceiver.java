/*
 * Reacts to package broadcasts for add-on packages and turns each package's manifest receivers
 * into AddOn objects. loadAddOns opens a context for the package, reads each enabled receiver's
 * label to choose a category, loads that category's XML meta-data and hands the parser to
 * parseKeyboards, parseDictionaries or parseServices. Each parser walks pull events until the
 * closing group element, builds one group add-on and attaches the child elements to it. onReceive
 * then passes the collected add-ons to DextrPreferenceManager for added or replaced packages.
 */
package com.rensatia.android.dextrlite.addon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddOnChangedReceiver extends BroadcastReceiver
{
    /* helper method to retrieve add-ons from add-on apk's */
    public static ArrayList<AddOn> loadAddOns(Context ctxt, final String packageName)
    {
        ArrayList<AddOn> instAddons = new ArrayList<>();

        try
        {
            PackageManager addonManager = ctxt.getPackageManager();
            // GET_RECEIVERS fills the receivers array and GET_META_DATA the meta-data that
            // loadXmlMetaData reads below.
            PackageInfo addonPackInfo = addonManager.getPackageInfo(packageName,
                                                                        PackageManager.GET_RECEIVERS |
                                                                        PackageManager.GET_META_DATA);

            if(addonPackInfo != null && addonPackInfo.receivers != null)
            {
                for(ActivityInfo rec : addonPackInfo.receivers)
                {
                    // Both the receiver and its application must be enabled; a disabled add-on
                    // contributes nothing.
                    if(rec != null && rec.applicationInfo != null && rec.enabled && rec.applicationInfo.enabled)
                    {
                        // get resources for that particular add-on .apk
                        Context ctx = ctxt.createPackageContext(rec.applicationInfo.packageName, Context.CONTEXT_INCLUDE_CODE);
                        // The label is resolved through the package manager, which uses that
                        // package's resources or the receiver's literal label.
                        String packageCat = rec.loadLabel(ctx.getPackageManager()).toString();

                        if(packageCat.equalsIgnoreCase("Keyboard"))
                        {
                            // Null when the receiver has no meta-data under this key, in which
                            // case the receiver is skipped.
                            XmlResourceParser xmlParser = rec.loadXmlMetaData(ctx.getPackageManager(), "com.gkxim.android.dextr.addons.keyboards");
                            if(xmlParser != null)
                            {
                                try
                                {
                                    ArrayList<AddOn> keyboardGroups = parseKeyboards(ctx, xmlParser);
                                    instAddons.addAll(keyboardGroups);
                                }
                                finally
                                {
                                    xmlParser.close();
                                }
                            }
                        }
                        else if(packageCat.equalsIgnoreCase("Dictionary"))
                        {
                            XmlResourceParser xmlParser = rec.loadXmlMetaData(ctx.getPackageManager(), "com.gkxim.android.dextr.addons.dictionary");
                            if(xmlParser != null)
                            {
                                try
                                {
                                    ArrayList<AddOn> dictStub = parseDictionaries(ctx, xmlParser);

                                    instAddons.addAll(dictStub);
                                }
                                finally
                                {
                                    xmlParser.close();
                                }
                            }
                        }
                        else if(packageCat.equalsIgnoreCase("Service"))
                        {
                            XmlResourceParser xmlParser = rec.loadXmlMetaData(ctx.getPackageManager(), "com.gkxim.android.dextr.addons.service");
                            if(xmlParser != null)
                            {
                                try
                                {
                                    ArrayList<AddOn> serviceStub = parseServices(ctx, xmlParser);
                                    instAddons.addAll(serviceStub);
                                }
                                finally
                                {
                                    xmlParser.close();
                                }
                            }
                        }
                    }
                }

            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("AddOnChangedReceiver", "=> NameNotFoundException: " + e.getMessage());
        }

        return instAddons;
    }

    /**
     * Expects a Keyboards element whose attributes describe the group, with Keyboard children that
     * become its layouts. Keyboard elements before any Keyboards start are ignored because
     * nestedKey is still false. The list returned at the closing Keyboards tag holds at most one
     * group; if the document ends first or the parser throws, the list returned is empty and the
     * error is only logged.
     */
    public static ArrayList<AddOn> parseKeyboards(Context ctx, XmlPullParser xmlParser)
    {
        AddOnKeyboard addOnKey = null;
        AddOnKeyboardGroup addOnKeyGroup = null;
        ArrayList<AddOn> keyboards = new ArrayList<AddOn>();
        boolean nestedKey = false;

        try
        {
            // Starts with next() rather than reading the current event, so the parser is expected
            // to sit before the Keyboards element.
            int event = xmlParser.next();

            // iterate until parser is done.
            while(event != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for text events, so the comparisons below put the constant
                // first.
                String localName = xmlParser.getName();
                switch(event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        if("Keyboards".equals(localName))
                        {
                            nestedKey = true;
                            AttributeSet attr = Xml.asAttributeSet(xmlParser);

                            // grab embedded keyboards.
                            addOnKeyGroup = AddOnKeyboardGroup.fromXml(ctx, attr);
                        }
                        else if(nestedKey && "Keyboard".equals(localName))
                        {
                            AttributeSet attr = Xml.asAttributeSet(xmlParser);
                            // The current group is passed as parent so the keyboard records which
                            // group it belongs to.
                            addOnKey = AddOnKeyboard.fromXml(ctx, addOnKeyGroup, attr);

                            if(addOnKey != null && addOnKeyGroup != null)
                            {
                                addOnKeyGroup.addLayout(addOnKey);
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                    {
                         if("Keyboards".equals(localName))
                         {
                             // we're done.
                             if(addOnKeyGroup != null)
                             {
                                 keyboards.add(addOnKeyGroup);
                             }
                             // Returning here stops at the first group, so a later Keyboards
                             // element in the same document is not read.
                             return keyboards;
                         }
                    }
                    break;
                    case XmlPullParser.TEXT:
                    break;
                }
                // next event
                event = xmlParser.next();
            }
        }
        catch(IOException ioe)
        {
            Log.e("AddOnChangedReceiver", " parseKeyboardAddOnsFromXml IO error:"+ioe);
        }
        catch(XmlPullParserException pe)
        {
            Log.e("AddOnChangedReceiver", " parseKeyboardAddOnsFromXml Parse error:" + pe);
        }

        return keyboards;
    }

    /**
     * Handles two layouts: a Dictionaries group with Dictionary children, returned as the group
     * alone, or a single top-level Dictionary, returned by itself. It returns at the first closing
     * Dictionaries tag, or at the first closing Dictionary tag when no group was opened; on a
     * parse error or at the end of the document the list returned is empty.
     */
    public static ArrayList<AddOn> parseDictionaries(Context ctx, XmlPullParser xmlParser)
    {
        ArrayList<AddOn> dicts = new ArrayList<AddOn>();
        AddOnDictionary dict = null;
        AddOnDictionaryGroup dictionaryGroup = null;
        boolean nestedDict = false;

        try
        {
            int event = xmlParser.next();

            while(event != XmlPullParser.END_DOCUMENT)
            {
                String localName = xmlParser.getName();
                switch(event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        if("Dictionaries".equals(localName))
                        {
                            nestedDict = true;
                            AttributeSet attr = Xml.asAttributeSet(xmlParser);
                            dictionaryGroup = AddOnDictionaryGroup.fromXml(ctx, attr);
                        }
                        else if(nestedDict && "Dictionary".equals(localName))
                        {
                            AttributeSet attr =  Xml.asAttributeSet(xmlParser);
                            // Children are created with a null parent; membership is recorded only
                            // by the group's addDictionary.
                            dict = AddOnDictionary.fromXml(ctx, null, attr);
                            if(dict != null && dictionaryGroup != null)
                            {
                                // The group keeps only dictionaries whose name is in its own name
                                // list.
                                dictionaryGroup.addDictionary(dict);
                            }
                        }
                        else if("Dictionary".equals(localName))
                        {
                            AttributeSet attr =  Xml.asAttributeSet(xmlParser);
                            dict = AddOnDictionary.fromXml(ctx, null, attr);
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                    {
                        if("Dictionaries".equals(localName))
                        {
                            // we're done.
                            if(dictionaryGroup != null)
                            {
                                dicts.add(dictionaryGroup);
                            }
                            return dicts;
                        }
                        else if(!nestedDict && "Dictionary".equals(localName))
                        {
                            // a single dictionary outside of a group
                            if(dict != null)
                            {
                                dicts.add(dict);
                            }
                            return dicts;
                        }
                    }
                    break;
                    case XmlPullParser.TEXT:
                    break;
                }
             // next event
              event = xmlParser.next();
            }

        }
        catch(IOException e)
        {
            Log.e("AddOnChangedReceiver", " parseDictionaryAddOnsFromXml IO error:" + e.getMessage());
        }
        catch(XmlPullParserException pe)
        {
            Log.e("AddOnChangedReceiver", " parseDictionaryAddOnsFromXml Parse error:" + pe.getMessage());
        }

        return dicts;
    }

    /**
     * Walks a Services group the same way parseKeyboards walks keyboards: each Service child
     * becomes an AddOnMedia whose type comes from its own serType attribute and is added to the
     * group. Only the group is returned, at its closing tag; on a parse error or at the end of the
     * document the list is empty.
     */
    private static ArrayList<AddOn> parseServices(Context ctx, XmlPullParser xmlParser)
    {
        ArrayList<AddOn> services = new ArrayList<AddOn>();
        ServicesAddon parentService = null;
        boolean nestedService = false;

        try
        {
            int event = xmlParser.next();
            while(event != XmlPullParser.END_DOCUMENT)
            {
                String localName = xmlParser.getName();
                switch(event)
                {
                    // when parent Service node is spotted
                    case XmlPullParser.START_TAG:
                        if("Services".equals(localName))
                        {
                            nestedService = true;
                            AttributeSet attr = Xml.asAttributeSet(xmlParser);
                            parentService = ServicesAddon.create(ctx, attr);
                        }
                        // parse children service definitions
                        else if(nestedService && "Service".equals(localName))
                        {
                            AttributeSet attr = Xml.asAttributeSet(xmlParser);
                            AddOnMedia serviceDefinition = AddOnMedia.fromXml(ctx, parentService, attr);
                            if(serviceDefinition != null && parentService != null)
                            {
                                parentService.addService(serviceDefinition);
                            }
                        }
                    break;
                    case XmlPullParser.END_TAG:
                        if("Services".equals(localName))
                        {
                            // we're done.
                            if(parentService != null)
                            {
                                services.add(parentService);
                            }
                            return services;
                        }
                    break;
                    case XmlPullParser.TEXT:
                    break;
                }
                event = xmlParser.next(); // next event
            }
        }
        catch(IOException ioe)
        {
            Log.e("AddOnChangedReceiver", "parseServiceAddOnsFromXml IO error:" + ioe.getMessage());
        }
        catch(XmlPullParserException pe)
        {
            Log.e("AddOnChangedReceiver", "parseServiceAddOnsFromXml Parse error:" + pe.getMessage());
        }

        return services;
    }

    /**
     * Acts only when the intent, context and data are all present and the package name contains
     * the add-on prefix. Add-ons are loaded for every such action; those of an added or replaced
     * package are registered, which records the package for the keyboard's next start.
     */
    @Override
    public void onReceive(Context c, Intent i)
    {
        if(i != null && c !=null && i.getData() != null)
        {
            String action = i.getAction();
            Uri packageUri = i.getData();
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name.
            final String packageName = packageUri.getSchemeSpecificPart();
            // A substring test, so any package whose name contains the prefix anywhere qualifies.
            if(packageName.contains("com.gkxim.android.dex"))
            {
                ArrayList<AddOn> fetchedAddons = loadAddOns(c, packageName);
                // A fresh install registers only when at least one add-on was found, while a
                // replacement below registers even an empty list.
                if(action.equals(Intent.ACTION_PACKAGE_ADDED)) //new on addition or installation
                {
                    if(fetchedAddons != null && fetchedAddons.size() > 0)
                    {
                        new DextrPreferenceManager(c).registerAddOns(fetchedAddons);
                    }
                }
                else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
                {
                    new DextrPreferenceManager(c).registerAddOns(fetchedAddons);
                }
                else if(action.equals(Intent.ACTION_PACKAGE_REMOVED))
                {
                }
            }
        }
    }
}
