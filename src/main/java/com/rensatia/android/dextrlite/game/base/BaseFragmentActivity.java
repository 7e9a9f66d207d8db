package com.rensatia.android.dextrlite.game.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * A base class for activities that host fragments.
 *
 * This class provides some useful methods for all fragments.
 */

public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Puts a fragment into the given container.
     * @param fragmentId the container view id(resource).
     * @param fragment the fragment to show.
     * @param allowBackNavigation selects which of the two transaction operations is used.
     */
    protected void switchFragment(int fragmentId, Fragment fragment,
            boolean allowBackNavigation) {
        // This is the support fragment manager, so only support-library fragments can be passed
        // in.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both branches take the same container id and fragment; only the operation applied
        // differs.
        if (allowBackNavigation) {
            transaction.replace(fragmentId, fragment);
        } else {
            transaction.add(fragmentId, fragment);
        }

        // only commit while the activity is still alive
        if (!isFinishing()) {
            // When the activity is finishing, the built transaction is dropped and nothing is
            // shown.
            transaction.commit();
        }
    }

    /**
     * Initialize all base activity requirements.
     * @param savedInstanceState the bundle object holding stored data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
