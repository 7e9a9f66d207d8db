/*
 * Checks that deleting a word on the personal dictionary screen removes it both from the core's
 * word list and from the screen's list. Before each test the app is installed with the "en"
 * dictionary through KeyboardHost and the core provider loaded. ProfileController is initialised
 * once the core reports ready. After each test the handler is released and ProfileController shut
 * down and reset, so the next test starts a new core.
 */
package com.rensatia.android.dextrlite.mydictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.HandlerProvider;
import com.keypoint.core.corehandler.SuggestionHelper;
import com.rensatia.android.dextr.R;

import com.rensatia.android.dextrlite.keyboards.KeyboardHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DictionaryListTest {

    /** An installed dictionary and the core running on it, as the keyboard leaves them. */
    @Before
    public void startCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new KeyboardHost(app).install("en");
        ProfileController.loadProvider(app);
        // Initialisation waits for the core engine; calling initialize earlier would find no
        // engine to run on.
        ProfileController.setSuggestion(new HandlerProvider.SuggestionListener() {
            @Override
            public void onCoreReady(CoreEngine engine) {
                ProfileController.initialize(app);
            }
        });
        // Runs the work posted during setup before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCore() {
        ProfileController.getHandler().release();
        ProfileController.shutdown();
        ProfileController.reset();
    }

    @Test
    public void deletesAPersonalWord() throws InterruptedException {
        new SuggestionHelper().addWords(new String[] {"dextr", "zyzzyva"});
        DictionaryList screen = Robolectric.buildActivity(DictionaryList.class).setup().get();
        ListView list = screen.getListView();
        // The adapter is set asynchronously; this polls up to 200 times at 20 ms, about 4 seconds,
        // idling the looper each time.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Row 0 must be "dextr", since only "zyzzyva" may remain after its icon is clicked.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.icon).performClick();

        assertArrayEquals(new String[] {"zyzzyva"}, new SuggestionHelper().getWords());
        // The same adapter must now list "zyzzyva" first, so the screen's list is refreshed as
        // well as the core's.
        assertArrayEquals(new Object[] {"zyzzyva"}, new Object[] {list.getAdapter().getItem(0)});
    }
}
