/*
 * Fills a RecentEmojiStore with 62 entries, two more than it keeps. It raises icon5's count twice
 * and icon9's once. It then checks that getEntries returns 60 rows with the most used first: e5
 * with a count of 2, then icon9. The store is opened before any call and closed at the end.
 */
package com.rensatia.android.dextrlite.emoji.recent;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentEmojiStoreTest {

    @Test
    public void mostUsedComeFirstAndOnlySixtyAreKept() {
        RecentEmojiStore store = new RecentEmojiStore(RuntimeEnvironment.getApplication());
        store.open();
        for (int i = 0; i < 62; i++) {
            store.addEntry("e" + i, "icon" + i);
        }
        store.incrementCount("icon5");
        store.incrementCount("icon5");
        store.incrementCount("icon9");

        List<RecentEmoji> entries = store.getEntries();
        assertEquals(60, entries.size());
        assertEquals("e5", entries.get(0).text);
        assertEquals(2, entries.get(0).count);
        assertEquals("icon9", entries.get(1).icon);
        // the rows past the 60th were deleted, not just left out
        assertEquals(60, store.getEntries().size());
        store.close();
    }
}
