package com.velmetec.mobileapp.adapter;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.comcast.freeflow.core.Section;
import com.comcast.freeflow.core.SectionedAdapter;
import com.velmetec.mobileapp.activity.dashboard.employees.EmpDaFreeFlowContainer;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.view.ViewPane;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The panes of one dashboard page, as ViewPanes, for a FreeFlowContainer. It also keeps the grid's
 * zoom level, which the container's layout is chosen by, and handles a pane dropped on another
 * pane (the dragged pane takes the place of the one it was dropped on).
 */
public class AdapterFFPane implements SectionedAdapter {

    private static final String TAG = "AdapterFFPane";

    /** Pane sizes cycle 1, 2, 3, 1... */
    private static final int PANE_SIZE_MAX = 3;

    private final Context _context;
    private final EmpDaFreeFlowContainer.EmpFreeFlowContainerHandler _handler;
    private final Realm _realm;

    private EENLayoutPage _page;
    private E_ScaleFactorMobile _scaleFactor = E_ScaleFactorMobile.DEFAULT;

    /** The view showing each camera, so a new preview can redraw just that pane. */
    private final Map<String, ViewPane> _viewsByCameraId = new HashMap<>();

    public AdapterFFPane(Context context,
                         EmpDaFreeFlowContainer.EmpFreeFlowContainerHandler handler,
                         Realm realm) {
        _context = context;
        _handler = handler;
        _realm = realm;
    }

    //region Page and zoom
    public void setPageOfPanes(EENLayoutPage page) {
        _page = page;
        _viewsByCameraId.clear();
    }

    public EENLayoutPage getPageOfPanes() {
        return _page;
    }

    public E_ScaleFactorMobile getScaleFactorMobile() {
        return _scaleFactor;
    }

    /** One step towards ZOOMIN_2; stays there. */
    public void zoomIn() {
        switch (_scaleFactor) {
            case ZOOMOUT_2: _scaleFactor = E_ScaleFactorMobile.ZOOMOUT_1; break;
            case ZOOMOUT_1: _scaleFactor = E_ScaleFactorMobile.DEFAULT; break;
            case DEFAULT: _scaleFactor = E_ScaleFactorMobile.ZOOMIN_1; break;
            default: _scaleFactor = E_ScaleFactorMobile.ZOOMIN_2; break;
        }
    }

    /** One step towards ZOOMOUT_2; stays there. */
    public void zoomOut() {
        switch (_scaleFactor) {
            case ZOOMIN_2: _scaleFactor = E_ScaleFactorMobile.ZOOMIN_1; break;
            case ZOOMIN_1: _scaleFactor = E_ScaleFactorMobile.DEFAULT; break;
            case DEFAULT: _scaleFactor = E_ScaleFactorMobile.ZOOMOUT_1; break;
            default: _scaleFactor = E_ScaleFactorMobile.ZOOMOUT_2; break;
        }
    }

    /** Gives the pane at the index the next size: 1, 2, 3, then 1 again. */
    public void cyclePaneSize(int paneIndex) {
        EENLayoutPane pane = getItem(paneIndex);
        if (pane == null) {
            return;
        }
        pane.setSize(pane.getSize() % PANE_SIZE_MAX + 1);
    }
    //endregion

    /** Null when there is no page or the position is outside it. */
    public EENLayoutPane getItem(int position) {
        if (_page == null || position < 0 || position >= _page.getPanes().size()) {
            return null;
        }
        return _page.getPanes().get(position);
    }

    /** The view that last showed the camera, or null if none does. */
    public ViewPane getViewForCameraId(String cameraId) {
        return _viewsByCameraId.get(cameraId);
    }

    //region SectionedAdapter
    @Override
    public int getNumberOfSections() {
        return _page == null ? 0 : 1;
    }

    @Override
    public Section getSection(int index) {
        Section section = new Section();
        for (EENLayoutPane pane : _page.getPanes()) {
            section.addItem(pane);
        }
        return section;
    }

    @Override
    public View getItemView(int sectionIndex, int position, View convertView, ViewGroup parent) {
        ViewPane view = convertView instanceof ViewPane ? (ViewPane) convertView : new ViewPane(_context);
        EENLayoutPane pane = getItem(position);

        // a reused view no longer shows the camera it showed before
        _viewsByCameraId.values().remove(view);

        if (!_realm.isClosed()) {
            EENCamera camera = pane.getCamera(_realm);
            if (camera != null) {
                _viewsByCameraId.put(camera.realmGet$id(), view);
            }
        }

        view.setTag(pane);
        view.setOnDragListener(this::onDrag);
        view.updateView(pane, _page.getSettings(), _realm);

        return view;
    }
    //endregion

    /**
     * Accepts the drags started in action mode, whose first clip item is the dragged pane's
     * position. On a drop the dragged pane moves to the position of the pane it was dropped on.
     */
    private boolean onDrag(View target, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return event.getClipDescription() != null
                        && "positionInSection".contentEquals(event.getClipDescription().getLabel());

            case DragEvent.ACTION_DROP: {
                ClipData clipData = event.getClipData();
                int from = Integer.parseInt(clipData.getItemAt(0).getText().toString());

                List<EENLayoutPane> panes = _page.getPanes();
                int to = panes.indexOf(target.getTag());
                if (from < 0 || from >= panes.size() || to < 0 || from == to) {
                    return true;
                }

                panes.add(to, panes.remove(from));
                _handler.onActionDrop();
                return true;
            }

            default:
                return true;
        }
    }
}
