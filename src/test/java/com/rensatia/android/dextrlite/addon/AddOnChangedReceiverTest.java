package com.rensatia.android.dextrlite.addon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rensatia.android.dextr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddOnChangedReceiverTest {

    /**
     * A keyboard add-on package as the loader reads it: a receiver labelled "Keyboard", by a
     * string resource or in its manifest, whose meta-data names a keyboards XML. The package's
     * code path is the app's resources, which hold such a label and XML. The system then
     * delivers the broadcast to a new instance of the manifest's receiver (which Robolectric
     * registers without its package data scheme, so no intent with data reaches it).
     */
    private static void addKeyboardPackage(Application app, String packageName, int labelRes, String label) {
        PackageInfo addOnPackage = new PackageInfo();
        addOnPackage.packageName = packageName;
        addOnPackage.applicationInfo = new ApplicationInfo();
        addOnPackage.applicationInfo.packageName = packageName;
        addOnPackage.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir;
        addOnPackage.applicationInfo.publicSourceDir = app.getApplicationInfo().publicSourceDir;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = packageName + ".Keyboards";
        receiver.applicationInfo = addOnPackage.applicationInfo;
        receiver.labelRes = labelRes;
        receiver.nonLocalizedLabel = label;
        receiver.metaData = new Bundle();
        receiver.metaData.putInt("com.gkxim.android.dextr.addons.keyboards", R.xml.keyboards_thumbz);
        addOnPackage.receivers = new ActivityInfo[] {receiver};
        shadowOf(app.getPackageManager()).installPackage(addOnPackage);

        new AddOnChangedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void anAddedKeyboardPackageIsRecordedForTheKeyboardsNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        addKeyboardPackage(app, "com.gkxim.android.dextr.keyboards.azerty", R.string.emoji_switch_keyboard, null);
        addKeyboardPackage(app, "com.gkxim.android.dextr.keyboards.qwertz", 0, "Keyboard");

        assertEquals("com.gkxim.android.dextr.keyboards.azerty,com.gkxim.android.dextr.keyboards.qwertz",
                PreferenceManager.getDefaultSharedPreferences(app).getString("key_pref_add_on_set_package", null));
    }
}
