/*
 * Checks the tab host: it starts with three tabs on "dub", a tap on the works tab switches the
 * tab, its screen and which tab button is selected, and the chosen tab survives the activity being
 * recreated.
 */
package com.cysatra.soundmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cysatra.soundmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void opensOnTheDubTabAndKeepsTheTabChosen() {
        // setup() runs the activity through create, start and resume, as a launch would.
        ActivityController<MainTabActivity> controller = TestSupport.startApp();
        MainTabActivity main = controller.get();
        assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
        assertEquals("dub", main.getTabHost().getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getActivity("dub") instanceof SoundChangeActivity);
        assertTrue(main.findViewById(R.id.tab_dub).isSelected());

        View works = main.findViewById(R.id.tab_works);
        works.performClick();
        assertEquals("works", main.getTabHost().getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getActivity("works") instanceof WorksActivity);
        assertTrue(works.isSelected());
        assertFalse(main.findViewById(R.id.tab_dub).isSelected());

        // recreate() destroys the activity and builds a new one from its saved state; main must be
        // reassigned because the old instance is gone.
        main = controller.recreate().get();
        assertEquals("works", main.getTabHost().getCurrentTabTag());
        assertTrue(main.findViewById(R.id.tab_works).isSelected());
    }
}
