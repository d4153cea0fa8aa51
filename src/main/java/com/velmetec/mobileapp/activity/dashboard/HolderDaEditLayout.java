package com.velmetec.mobileapp.activity.dashboard;

import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The action mode of layout editing: its menu opens the layout settings, adds cameras or deletes
 * the layout, and a pane dragged onto the remove bar leaves the layout. It remembers the page as
 * it was, so the activity can tell whether it was edited and undo the edits.
 */
public class HolderDaEditLayout extends HolderDa_Base {

	private static final String TAG = "HolderDaEditLayout";

	/** The label of the clip a dragged pane carries (EmpDaFreeFlowContainerMain); its second item is the camera id. */
	private static final String CLIP_LABEL = "positionInSection";

	private final View _viewRemove;
	private String _layoutId;

	/** The panes as they were when the action mode started, and their sizes. */
	private final List<EENLayoutPane> _originalPanes = new ArrayList<>();
	private final List<Integer> _originalSizes = new ArrayList<>();

	/** Set by the first settings change, with the name and settings from before it. */
	private boolean _hasSettingsChanged;
	private String _originalName;
	private E_AspectRatio _originalAspectRatio;
	private boolean _originalShowHeader;
	private boolean _originalShowBorder;

	private final ActionMode.Callback _actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_dashboard_actionmode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_dashboard_actionMode_settings:
					_handlerActivity.actionModeLayoutSettings();
					return true;
				case R.id.menu_dashboard_actionMode_addCamera:
					_handlerActivity.actionModeLayoutAddCamera();
					return true;
				case R.id.menu_dashboard_actionMode_delete:
					confirmDelete(mode);
					return true;
				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			_handlerActivity.actionModeOff();
		}
	};

	public HolderDaEditLayout(ActivityDashboard.ActivityDashboardHandler handler) {
		super(handler);

		_viewRemove = handler.findViewById(R.id.activity_dashboard_actionmode_remove);
		_viewRemove.setOnDragListener(this::onDragToRemove);
	}

	/** Remembers the page's panes and starts the action mode, titled with the page's name. */
	public void actionModeOn(EENLayoutPage page) {
		_layoutId = page.layoutId;
		_originalPanes.clear();
		_originalSizes.clear();
		for (EENLayoutPane pane : page.getPanes()) {
			_originalPanes.add(pane);
			_originalSizes.add(pane.getSize());
		}
		_hasSettingsChanged = false;

		_viewRemove.setVisibility(View.VISIBLE);
		ActionMode actionMode = _handlerActivity.startActionMode(_actionModeCallback);
		if (actionMode != null) {
			actionMode.setTitle(page.getName());
		}
	}

	/** The action mode has ended. */
	public void actionModeOff() {
		_viewRemove.setVisibility(View.GONE);
	}

	/** Takes the name and settings from before a change; only the first change's are kept. */
	public void onChangedLayoutSettings(String name, E_AspectRatio aspectRatio, boolean showHeader, boolean showBorder) {
		if (_hasSettingsChanged) {
			return;
		}
		_hasSettingsChanged = true;
		_originalName = name;
		_originalAspectRatio = aspectRatio;
		_originalShowHeader = showHeader;
		_originalShowBorder = showBorder;
	}

	/** The layout edited is no longer stored (the delete removes it once the server has). */
	public boolean hasLayoutBeenDeleted() {
		try (Realm realm = Realm.getDefaultInstance()) {
			return EENLayout.get(realm, _layoutId) == null;
		}
	}

	/** A different name or setting, or panes added, removed, moved or resized. */
	public boolean hasLayoutBeenEdited(EENLayoutPage page) {
		EENPageSettings settings = page.getSettings();
		if (_hasSettingsChanged && (!TextUtils.equals(_originalName, page.getName())
				|| _originalAspectRatio != settings.getAspectRatio()
				|| _originalShowHeader != settings.getShowHeader()
				|| _originalShowBorder != settings.getShowBorder())) {
			return true;
		}

		List<EENLayoutPane> panes = page.getPanes();
		if (!panes.equals(_originalPanes)) {
			return true;
		}
		for (int i = 0; i < panes.size(); i++) {
			if (panes.get(i).getSize() != _originalSizes.get(i)) {
				return true;
			}
		}
		return false;
	}

	/** Gives the page back its name, settings and panes from before the edits. */
	public void revertLayout(EENLayoutPage page) {
		if (_hasSettingsChanged) {
			EENPageSettings settings = page.getSettings();
			page.setName(_originalName);
			settings.setAspectRatio(_originalAspectRatio);
			settings.setShowHeader(_originalShowHeader);
			settings.setShowBorder(_originalShowBorder);
		}

		for (int i = 0; i < _originalPanes.size(); i++) {
			_originalPanes.get(i).setSize(_originalSizes.get(i));
		}
		page.removeAllPanes();
		page.addPanes(_originalPanes);
	}

	private void confirmDelete(final ActionMode mode) {
		final DialogTextAdvanced d = new DialogTextAdvanced(_handlerActivity.getActivity(), "", _handlerActivity.getResourceString(R.string.dashboard_programmatic_dialogDeleteLayout));
		d.hideHeader();
		d.setOkButtonText(_handlerActivity.getResourceString(R.string.global_yes));
		d.setCancelButtonText(_handlerActivity.getResourceString(R.string.global_no));
		d.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
			@Override
			public void onOk() {
				d.dismiss();
				_handlerActivity.actionModeLayoutDelete(mode);
			}

			@Override
			public void onCancel() {
				d.dismiss();
			}
		});
		d.show();
	}

	/** Takes the panes dragged in action mode; a drop removes that camera from the layout. */
	private boolean onDragToRemove(View view, DragEvent event) {
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				return event.getClipDescription() != null && CLIP_LABEL.contentEquals(event.getClipDescription().getLabel());
			case DragEvent.ACTION_DROP:
				_handlerActivity.removeCameraFromLayout(event.getClipData().getItemAt(1).getText().toString());
				return true;
			default:
				return true;
		}
	}
}
