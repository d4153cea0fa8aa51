/*
 * Feeds layout lists, in the form the server sends them, through EENLayout.updateLayouts into an
 * emptied Realm that holds only cameras cam1 and cam2. It then checks the stored layouts, details
 * and panes, and the pages HolderDaDisplayInfo builds from them. A later list replaces the stored
 * set: layouts missing from it are deleted with their details and panes, and listed ones take the
 * new fields. The page cases cover three things: panes are filtered against stored cameras, pages
 * move up when one is removed, and a search page temporarily replaces the tag pages and gives them
 * back when search ends.
 */
package com.velmetec.mobileapp.activity.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;
import com.velmetec.mobileapp.pojo.EENLayoutPane;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The layouts as the server lists them, stored by EENLayout.updateLayouts, and the dashboard
 * pages HolderDaDisplayInfo builds from them: settings, panes of stored cameras, removal, modes.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardLayoutsTest {
    /**
     * ENTRANCES names a camera id, gone, that is never stored, so building its page must drop that
     * pane. Its settings override all three defaults.
     */
    private static final String ENTRANCES = "{\"id\":\"l1\",\"name\":\"Entrances\",\"index\":0,"
            + "\"settings\":{\"aspect_ratio\":\"4x3\",\"show_header\":false,\"show_border\":true},"
            + "\"panes\":[{\"camera_id\":\"cam1\",\"size\":2},{\"camera_id\":\"gone\",\"size\":1},{\"camera_id\":\"cam2\",\"size\":3}]}";
    /**
     * YARD has empty settings to exercise the defaults, and it shares cam2 with ENTRANCES.
     */
    private static final String YARD = "{\"id\":\"l2\",\"name\":\"Yard\",\"index\":1,\"settings\":{},\"panes\":[{\"camera_id\":\"cam2\",\"size\":1}]}";

    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.deleteAll();
            r.createObject(EENCamera.class, "cam1");
            r.createObject(EENCamera.class, "cam2");
        });
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private void update(String... layouts) throws Exception {
        // Each call passes the complete list, so any layout left out of it is removed by
        // updateLayouts.
        JSONArray json = new JSONArray("[" + String.join(",", layouts) + "]");
        // updateLayouts writes to Realm, and Realm writes must run inside a transaction.
        realm.executeTransaction(r -> EENLayout.updateLayouts(r, json));
    }

    private static HolderDaDisplayInfo displayInfo(HolderDaDisplayInfo.Mode mode) {
        // The handler is an inner class, so it is created through a fresh ActivityDashboard
        // instance made with new; the activity itself is never started.
        return new HolderDaDisplayInfo(new ActivityDashboard().new ActivityDashboardHandler(), mode);
    }

    @Test
    public void layoutsAreStoredWithTheirDetailsAndALaterListReplacesThem() throws Exception {
        update(ENTRANCES, YARD);

        EENLayout entrances = EENLayout.get(realm, "l1");
        assertEquals("Entrances", entrances.realmGet$name());
        assertEquals(Integer.valueOf(0), entrances.realmGet$index());
        EENLayoutDetails details = entrances.getDetails(realm);
        assertEquals(E_AspectRatio.RATIO_4x3, details.getAspectRatio());
        assertFalse(details.realmGet$show_header());
        assertTrue(details.realmGet$show_border());
        // All three panes are stored, including the one for gone. That pane is only dropped later,
        // when the page is built.
        assertEquals(3, details.realmGet$panes().size());
        assertEquals("cam1", details.realmGet$panes().get(0).realmGet$camera_id());
        assertEquals(2, details.realmGet$panes().get(0).realmGet$size());

        // Settings left out read as 16x9 with a header and no border.
        EENLayoutDetails yard = EENLayout.get(realm, "l2").getDetails(realm);
        assertEquals(E_AspectRatio.RATIO_16x9, yard.getAspectRatio());
        assertTrue(yard.realmGet$show_header());
        assertFalse(yard.realmGet$show_border());

        // A layout no longer listed goes with its details and panes; a listed one takes the new content.
        update(YARD.replace("Yard", "Back yard").replace("\"index\":1", "\"index\":0"));
        assertNull(EENLayout.get(realm, "l1"));
        // One details row and one pane left means l1's details and its three panes were deleted
        // rather than left behind.
        assertEquals(1, realm.where(EENLayoutDetails.class).findAll().size());
        assertEquals(1, realm.where(EENLayoutPane.class).findAll().size());
        assertEquals("Back yard", EENLayout.get(realm, "l2").realmGet$name());
        // The new index also shows on the details object, not just on the layout.
        assertEquals(Integer.valueOf(0), EENLayout.get(realm, "l2").getDetails(realm).realmGet$index());

        assertEquals("4x3", EENLayoutDetails.getAspectRatioJson(E_AspectRatio.RATIO_4x3));
        // A null ratio maps to null rather than to a default string.
        assertNull(EENLayoutDetails.getAspectRatioJson(null));
    }

    @Test
    public void layoutPagesKeepTheirSettingsAndOnlyStoredCamerasAndMoveUpWhenOneIsRemoved() throws Exception {
        update(ENTRANCES, YARD);
        HolderDaDisplayInfo info = displayInfo(HolderDaDisplayInfo.Mode.LAYOUTS);
        info.setPageTitlesForLayouts(Arrays.asList("Entrances", "Yard"));

        EENLayoutPage page = info.createPageOfPanesForLayout(0, EENLayout.get(realm, "l1").getDetails(realm));
        info.createPageOfPanesForLayout(1, EENLayout.get(realm, "l2").getDetails(realm));

        assertEquals("l1", page.layoutId);
        assertEquals(E_AspectRatio.RATIO_4x3, page.getSettings().getAspectRatio());
        assertFalse(page.getSettings().getShowHeader());
        assertTrue(page.getSettings().getShowBorder());
        // The pane of the camera no longer stored is left out.
        assertEquals(Arrays.asList("cam1", "cam2"), info.getCameraIds(0));
        // Index 1 of the page holds cam2 with size 3. Dropping gone shifted the later pane forward
        // instead of leaving a gap.
        assertEquals(3, page.getPanes().get(1).getSize());
        // Asking for a page beyond those created gives null and an empty id list rather than an
        // exception.
        assertNull(info.getPageOfPanes(2));
        assertTrue(info.getCameraIds(2).isEmpty());

        // Removing page 0 shifts the rest down: its title goes, and l2 moves to index 0.
        info.removePageOfPanesForLayout(0);
        assertEquals(Collections.singletonList("Yard"), info.getPageTitles());
        assertEquals("l2", info.getPageOfPanes(0).layoutId);

        // A page added after the last one also gets its title.
        info.createPageOfPanesForLayout(1, EENLayout.get(realm, "l1").getDetails(realm));
        assertEquals(Arrays.asList("Yard", "Entrances"), info.getPageTitles());
    }

    @Test
    public void aSearchShowsItsOwnPageAndEndsInTheModeItReplaced() {
        HolderDaDisplayInfo info = displayInfo(HolderDaDisplayInfo.Mode.TAGS);
        info.setPageTitlesForTags(Arrays.asList("door", "All Cameras"));
        // The tag page lists an unknown id. Only stored cameras are kept, as the last check shows.
        info.createPageOfPanesForTag(1, "All Cameras", Arrays.asList("cam1", "cam2", "unknown"));

        info.switchToSearch();
        info.createPageOfPanesForSearch(Collections.singletonList("cam2"));
        assertTrue(info.isSearchMode());
        // The search page has a single empty title and only the searched camera. The tag page at
        // index 1 is hidden while search is on.
        assertEquals(Collections.singletonList(""), info.getPageTitles());
        assertEquals(Collections.singletonList("cam2"), info.getCameraIds(0));
        assertNull(info.getPageOfPanes(1));

        info.disableSearch();
        // disableSearch restores TAGS, the mode that was active before switchToSearch. It drops
        // the search page at 0 and brings back the tag page at index 1 unchanged.
        assertTrue(info.isTagsMode());
        assertNull(info.getPageOfPanes(0));
        assertEquals(Arrays.asList("cam1", "cam2"), info.getCameraIds(1));
    }
}
