/*
 * Checks how the trial is decided from the install time, the license file and the storage
 * permission. Each test starts with the license file removed and installs at the current time. It
 * then reads the trial through AdManager and InAppBilling.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrialPeriodTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void removeTheLicenseFile() {
        // Removing the file before each test makes ensureLicense start from the install time set
        // in that test.
        new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/.dat").delete();
    }

    /** Installs the app at the given time and grants the storage permission, which starts the trial. */
    private boolean installAndGrant(long firstInstallTime) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = firstInstallTime;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns ensureLicense's result, which both tests expect to be false for an install made
        // just now.
        return AdManager.getInstance().ensureLicense(app);
    }

    @Test
    public void aFreshInstallIsInItsTrial() {
        assertFalse(installAndGrant(System.currentTimeMillis()));
        assertEquals(InAppState.IN_APP_TRIAL_PERIOD_RUNNING, InAppBilling.getInstance(app).getState());
        // An install made just now must have all 7 days left.
        assertEquals(7, AdManager.getInstance().getRemainingDays());
    }

    @Test
    public void withoutTheStoragePermissionTheTrialIsOver() {
        assertFalse(installAndGrant(System.currentTimeMillis()));
        // Withdrawing read access after the license exists is enough for isTrialOver to report
        // true, and the in-app state then reads as expired.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(AdManager.getInstance().isTrialOver(app));
        assertEquals(InAppState.IN_APP_TRIAL_PERIOD_EXPIRED, InAppBilling.getInstance(app).getState());
    }
}
