package com.velmetec.mobileapp.activity.dashboard;

import android.view.View;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.dashboard.employees.EmpDaFreeFlowContainer;
import com.velmetec.mobileapp.activity.dashboard.employees.EmpDaFreeFlowContainerMain;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The grid of camera panes behind the view pager: the main grid shows the selected page, and two
 * small grids beside it show the pages before and after, so a swipe slides the next page in.
 */
public class HolderDaGridFreeFlow extends HolderDa_Base {

	private static final String TAG = "HolderDaGridFreeFlow";

	private final EmpDaFreeFlowContainerMain _containerMain;
	private final EmpDaFreeFlowContainer _containerLeft;
	private final EmpDaFreeFlowContainer _containerRight;

	public HolderDaGridFreeFlow(ActivityDashboard.ActivityDashboardHandler handler, Realm realm) {
		super(handler);

		_containerMain = new EmpDaFreeFlowContainerMain(handler, R.id.activity_dashboard_freeflowcontainer, realm);
		// The neighbour grids only show their panes; they take no taps.
		_containerLeft = new EmpDaFreeFlowContainer(handler, R.id.activity_dashboard_freeflowcontainer_left, realm) {};
		_containerRight = new EmpDaFreeFlowContainer(handler, R.id.activity_dashboard_freeflowcontainer_right, realm) {};
	}

	public EmpDaFreeFlowContainerMain getMainContainer() {
		return _containerMain;
	}

	public View getViewMain() {
		return _containerMain.getFreeFlowContainer();
	}

	/**
	 * The cameras of the main page that have a pane view, by camera id. Called on the poll
	 * thread.
	 */
	public Map<String, View> getVisibleCameras() {
		Map<String, View> cameras = new HashMap<>();
		AdapterFFPane adapter = _containerMain.getAdapter();
		EENLayoutPage page = adapter.getPageOfPanes();
		if (page == null) {
			return cameras;
		}
		for (String cameraId : page.getCameraIds()) {
			View view = adapter.getViewForCameraId(cameraId);
			if (view != null) {
				cameras.put(cameraId, view);
			}
		}
		return cameras;
	}

	//region Pages
	public void setAdapterMain(EENLayoutPage page) {
		setAdapter(_containerMain, page);
	}

	public void setAdapterLeft(EENLayoutPage page) {
		setAdapter(_containerLeft, page);
	}

	public void setAdapterRight(EENLayoutPage page) {
		setAdapter(_containerRight, page);
	}

	/** The layout is fitted to the page (aspect ratio, header, border) it now shows. */
	private static void setAdapter(EmpDaFreeFlowContainer container, EENLayoutPage page) {
		container.setAdapter(page);
		container.setFFLayout();
	}

	/** The panes are drawn again in all three grids. */
	public void notifyDataSetChanged() {
		_containerMain.notifyDataSetChanged();
		_containerLeft.notifyDataSetChanged();
		_containerRight.notifyDataSetChanged();
	}

	/** The main page's settings changed: its layout is fitted again and its panes redrawn. */
	public void notifyDataSetChangedMain() {
		_containerMain.setFFLayout();
		_containerMain.notifyDataSetChanged();
	}

	/** The main page's panes were added, removed or replaced: they are placed again from scratch. */
	public void notifyDataSetInvalidatedMain() {
		_containerMain.setFFLayout();
		_containerMain.layoutInvalidated();
		_containerMain.notifyDataSetChanged();
	}
	//endregion

	//region Action mode and zoom
	public void actionModeOn() {
		_containerMain.actionModeOn();
	}

	public void actionModeOff() {
		_containerMain.actionModeOff();
	}

	public void zoomIn() {
		_containerMain.zoomIn();
	}

	public void zoomOut() {
		_containerMain.zoomOut();
	}
	//endregion

	/**
	 * The panes are sized from the width, so every grid is laid out again; once the width is
	 * known the neighbours are placed one width to each side.
	 */
	public void onConfigurationChanged() {
		_containerMain.setFFLayout();
		_containerLeft.setFFLayout();
		_containerRight.setFFLayout();
		getViewMain().post(() -> onScroll(0, true));
	}

	/**
	 * Slides the grids with the pager. Going forward the main grid moves left by the offset;
	 * going back (the pager reports the page before, its offset falling from the width to 0) it
	 * moves right. The neighbours stay one width to each side of it. Example, width 1000: forward
	 * at 300 puts main at -300 and the right grid at 700.
	 */
	public void onScroll(int offsetPixel, boolean isSwipeForward) {
		int width = getViewMain().getWidth();
		int x = isSwipeForward ? -offsetPixel : width - offsetPixel;
		_containerMain.setX(x);
		_containerLeft.setX(x - width);
		_containerRight.setX(x + width);
	}
}
