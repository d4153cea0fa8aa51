/*
 * Places the panes of a 900 px wide page with the metro layouts and compares each pane's frame
 * with an expected rectangle. The page helper stores one camera per requested size, wraps them in
 * a page without a header and loads it into the shared AdapterFFPane. The place helper then calls
 * setAdapter, setDimensions and prepareLayout in that order before reading the frames. The default
 * layout uses three columns of 300 px, zoom in 1 uses two of 450 and zoom in 2 one of 900, each
 * cell 9/16 of its width high. The zoom out levels cap the pane sizes.
 */
package com.velmetec.mobileapp.freeflow;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;

import com.comcast.freeflow.core.FreeFlowItem;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Where the metro layouts put the panes of a 900 px wide page: per pane size, per zoom level, with
 * and without header and border; and how the adapter steps the zoom and the pane sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFLayoutMetroTest {
    private static final int WIDTH = 900;

    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;
    private AdapterFFPane adapter;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
        // The same adapter carries the page and the zoom level through each case, so a zoom change
        // made on it affects the placements that follow.
        adapter = new AdapterFFPane(context, null, realm);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /** A page without header and border (16x9) whose panes have these sizes. */
    private EENLayoutPage page(int... sizes) {
        // Settings start from the DEFAULT scale. With the header off, each cell is 9/16 of the
        // column width high, the ratio every expected height assumes.
        EENPageSettings settings = new EENPageSettings(E_ScaleFactorMobile.DEFAULT);
        settings.setShowHeader(false);
        EENLayoutPage page = new EENLayoutPage("l1", "Layout", settings);
        List<EENLayoutPane> panes = new ArrayList<>();
        // Cameras are created in one transaction with ids cam0, cam1 and onward, so pane i shows
        // the camera whose id ends in i.
        realm.executeTransaction(r -> {
            for (int i = 0; i < sizes.length; i++) {
                panes.add(new EENLayoutPane(r.createObject(EENCamera.class, "cam" + i), sizes[i]));
            }
        });
        page.addPanes(panes);
        // The panes are added before the adapter receives the page.
        adapter.setPageOfPanes(page);
        return page;
    }

    private static List<Rect> place(FFLayoutMetroDefault layout, AdapterFFPane adapter) {
        layout.setAdapter(adapter);
        // Width 900 sets the column widths. prepareLayout then fills getItems with one item per
        // pane, in pane order.
        layout.setDimensions(WIDTH, 1600);
        layout.prepareLayout();
        List<Rect> frames = new ArrayList<>();
        for (FreeFlowItem item : layout.getItems()) {
            frames.add(item.frame);
        }
        return frames;
    }

    private List<Rect> placeDefault(EENLayoutPage page) {
        FFLayoutMetroDefault layout = new FFLayoutMetroDefault(context);
        layout.updateLayoutParams(context, page, adapter);
        return place(layout, adapter);
    }

    @Test
    public void defaultHasThreeColumnsAndFillsTheGapsBesideBigPanes() {
        // cell 300 x 169 (300 * 9 / 16 = 168.75)
        FFLayoutMetroDefault layout = new FFLayoutMetroDefault(context);
        layout.updateLayoutParams(context, page(2, 1, 1, 1), adapter);
        List<Rect> frames = place(layout, adapter);

        // The size 2 pane spans two columns and two rows, 600 x 338. The next two size 1 panes
        // fill the 300 px gap beside it, one under the other, and the fourth pane starts a new row
        // at 338.
        assertEquals(new Rect(0, 0, 600, 338), frames.get(0));
        assertEquals(new Rect(600, 0, 900, 169), frames.get(1));
        assertEquals(new Rect(600, 169, 900, 338), frames.get(2));
        assertEquals(new Rect(0, 338, 300, 507), frames.get(3));
        // The content is three cell rows high: 3 x 169 = 507.
        assertEquals(507, layout.getContentHeight());
        assertEquals("cam3", ((EENLayoutPane) layout.getItems().get(3).data).getCameraId());
        // Item 3 keeps its pane as data and its page position as itemIndex, so placing does not
        // reorder items.
        assertEquals(3, layout.getItems().get(3).itemIndex);
    }

    @Test
    public void aPaneOfSizeThreeTakesTheNextWholeRow() {
        List<Rect> frames = placeDefault(page(1, 3, 1));

        assertEquals(new Rect(0, 0, 300, 169), frames.get(0));
        // The size 3 pane takes a full-width block three cells high, 169 to 676, while the later
        // size 1 pane still fills the first row beside the first pane.
        assertEquals(new Rect(0, 169, 900, 676), frames.get(1));
        assertEquals(new Rect(300, 0, 600, 169), frames.get(2));
    }

    @Test
    public void zoomingOutCapsThePaneSizes() {
        EENLayoutPage page = page(3, 2, 1);

        adapter.zoomOut();
        assertEquals(E_ScaleFactorMobile.ZOOMOUT_1, adapter.getScaleFactorMobile());
        List<Rect> frames = placeDefault(page);
        // At ZOOMOUT_1 sizes above 2 drop to 2. The size 3 pane becomes 600 x 338, the size 2 pane
        // goes under it, and the size 1 pane fills the right column.
        assertEquals(new Rect(0, 0, 600, 338), frames.get(0));
        assertEquals(new Rect(0, 338, 600, 676), frames.get(1));
        assertEquals(new Rect(600, 0, 900, 169), frames.get(2));

        adapter.zoomOut();
        assertEquals(E_ScaleFactorMobile.ZOOMOUT_2, adapter.getScaleFactorMobile());
        frames = placeDefault(page);
        // At ZOOMOUT_2 every pane is one cell, so all three share the first row.
        assertEquals(new Rect(0, 0, 300, 169), frames.get(0));
        assertEquals(new Rect(300, 0, 600, 169), frames.get(1));
        assertEquals(new Rect(600, 0, 900, 169), frames.get(2));
    }

    @Test
    public void zoomInOneHasTwoColumnsAndSizesUpToTwo() {
        // cell 450 x 253 (450 * 9 / 16 = 253.125)
        FFLayoutMetroZoomIn1 layout = new FFLayoutMetroZoomIn1(context);
        layout.updateLayoutParams(context, page(1, 3, 1), adapter);
        List<Rect> frames = place(layout, adapter);

        // The size 3 pane is placed as two columns by two rows, 900 x 506 from 253 to 759, and the
        // last pane fills the space beside the first.
        assertEquals(new Rect(0, 0, 450, 253), frames.get(0));
        assertEquals(new Rect(0, 253, 900, 759), frames.get(1));
        assertEquals(new Rect(450, 0, 900, 253), frames.get(2));
        // 759 is three cell rows: 3 x 253.
        assertEquals(759, layout.getContentHeight());
    }

    @Test
    public void zoomInTwoStacksFullWidthPanes() {
        // cell 900 x 506 (900 * 9 / 16 = 506.25)
        FFLayoutMetroZoomIn2 layout = new FFLayoutMetroZoomIn2();
        layout.updateLayoutParams(context, page(3, 1));
        List<Rect> frames = place(layout, adapter);

        // With a single 900 px column, every pane is one cell of 900 x 506 whatever its size,
        // stacked down the page.
        assertEquals(new Rect(0, 0, 900, 506), frames.get(0));
        assertEquals(new Rect(0, 506, 900, 1012), frames.get(1));
    }

    @Test
    public void theHeaderAddsToTheCellHeightAndTheBorderInsetsEachPane() {
        EENLayoutPage page = page(1, 1);
        page.getSettings().setShowHeader(true);
        page.getSettings().setShowBorder(true);
        int header = context.getResources().getDimensionPixelSize(R.dimen.ffpane_header_height);
        int border = context.getResources().getDimensionPixelSize(R.dimen.ffpane_border_width);

        List<Rect> frames = placeDefault(page);

        // The header adds its height to the cell, and the border insets all four sides by its
        // width. The first pane, for example, runs from border to 300 - border across.
        assertEquals(new Rect(border, border, 300 - border, 169 + header - border), frames.get(0));
        assertEquals(new Rect(300 + border, border, 600 - border, 169 + header - border), frames.get(1));
    }

    @Test
    public void zoomStepsStopAtBothEnds() {
        assertEquals(E_ScaleFactorMobile.DEFAULT, adapter.getScaleFactorMobile());
        adapter.zoomIn();
        assertEquals(E_ScaleFactorMobile.ZOOMIN_1, adapter.getScaleFactorMobile());
        adapter.zoomIn();
        adapter.zoomIn();
        // Zooming in stops at ZOOMIN_2, so the extra call does nothing. From there, four zoom outs
        // reach ZOOMOUT_2 and the fifth changes nothing.
        assertEquals(E_ScaleFactorMobile.ZOOMIN_2, adapter.getScaleFactorMobile());
        for (int i = 0; i < 5; i++) {
            adapter.zoomOut();
        }
        assertEquals(E_ScaleFactorMobile.ZOOMOUT_2, adapter.getScaleFactorMobile());
    }

    @Test
    public void paneSizesCycleFromOneToThree() {
        page(1, 3);

        adapter.cyclePaneSize(0);
        assertEquals(2, adapter.getItem(0).getSize());
        adapter.cyclePaneSize(0);
        assertEquals(3, adapter.getItem(0).getSize());
        adapter.cyclePaneSize(1);
        // Cycling goes from 1 to 2 to 3 and then wraps back to 1.
        assertEquals(1, adapter.getItem(1).getSize());
    }
}
