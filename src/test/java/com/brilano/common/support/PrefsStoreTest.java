/*
 * Checks that PrefsStore.putStringList replaces a stored list whole. After three items are
 * shortened to one, reading "q1" as a plain string must find nothing, so no leftover entry of the
 * longer list remains. Putting null afterwards leaves the stored list as it was.
 */
package com.brilano.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void shorterListLeavesNoStaleEntries() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.putStringList(context, "q", Arrays.asList("a", "b", "c"));
        PrefsStore.putStringList(context, "q", Collections.singletonList("z"));

        assertEquals(Collections.singletonList("z"), PrefsStore.getStringList(context, "q"));
        assertNull(PrefsStore.getString(context, "q1", null));
        // A null list writes nothing; the earlier single item must survive.
        PrefsStore.putStringList(context, "q", null);
        assertEquals(Collections.singletonList("z"), PrefsStore.getStringList(context, "q"));
    }
}
