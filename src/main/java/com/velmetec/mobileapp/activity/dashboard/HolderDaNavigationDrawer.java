/*
 * Builds and drives the dashboard's side navigation drawer. It is an expandable list whose groups
 * either switch the dashboard between layout and camera display, open other activities, or switch
 * back to the master account; a child under a group picks a page. The constructor wires everything
 * once and reads the group labels from resources up front, because group clicks are dispatched by
 * comparing the group's label text. Each time the drawer opens, layout names are read from Realm
 * on an IO thread and pushed into the adapter on the main thread. That subscription is held in the
 * shared CompositeDisposable. The owning activity forwards options-item, state-sync and
 * configuration-change calls to the drawer toggle through the small delegating methods.
 */
package com.velmetec.mobileapp.activity.dashboard;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.ActivityGlobalSettings;
import com.velmetec.mobileapp.ActivityMasterAccount;
import com.velmetec.mobileapp.ActivityUsers;
import com.velmetec.mobileapp.EENResponseHandler;
import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityAddCameraPreview;
import com.velmetec.mobileapp.activity.ActivityMap;
import com.velmetec.mobileapp.activity.ActivityNotifications;
import com.velmetec.mobileapp.adapter.miscellaneous.AdapterSlidingMenu;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.pojo.slidingmenu.PojoGroup;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.idunnololz.widgets.AnimatedExpandableListView;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HolderDaNavigationDrawer extends HolderDa_Base implements ListenerOfDaActionBar__I {

	/**
	 * Supplied by the caller; disposing it cancels layout-name loads that are still pending.
	 */
	private final CompositeDisposable _compositeDisposable;

	private final DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;

	private AdapterSlidingMenu _adapter;

	/**
	 * The group-click listener matches on these strings. A group whose label equals none of them,
	 * and is not the master-account label, only moves the highlight.
	 */
	private String _labelGroupDashboard;
	private String _labelGroupLayouts;
	private String _labelGroupCameras;
	private String _labelGroupUsers;
	private String _labelGroupMap;
	private String _labelGroupNotifications;
	private String _labelGroupSettings;
	private String _labelGroupDebug;

	public HolderDaNavigationDrawer(ActivityDashboard.ActivityDashboardHandler handler, CompositeDisposable compositeDisposable)
	{
		super(handler);

		_compositeDisposable = compositeDisposable;

		_labelGroupDashboard = handler.getResourceString(R.string.dashboard_programmatic_nav_dashboard);
		_labelGroupLayouts = handler.getResourceString(R.string.dashboard_programmatic_nav_layouts);
		_labelGroupCameras = handler.getResourceString(R.string.dashboard_programmatic_nav_cameras);
		_labelGroupUsers = handler.getResourceString(R.string.dashboard_programmatic_nav_users);
		_labelGroupMap = handler.getResourceString(R.string.dashboard_programmatic_nav_map);
		_labelGroupNotifications = handler.getResourceString(R.string.downloads);
		_labelGroupSettings = handler.getResourceString(R.string.dashboard_programmatic_nav_settings);
		_labelGroupDebug = handler.getResourceString(R.string.dashboard_programmatic_nav_debug);

		_drawerLayout = (DrawerLayout) handler.findViewById(R.id.activity_dashboard_drawerlayout);

		// no dimming of the content behind the open drawer
		_drawerLayout.setScrimColor(Color.TRANSPARENT);

		_adapter = new AdapterSlidingMenu(handler.getActivity());
		// Outside layouts mode, group index 2 starts highlighted; otherwise the adapter's own
		// initial selection stands.
		if (handler.getDisplayInfo().isLayoutsMode() == false) {
			_adapter.setSelectedIndex(2);
		}
		AnimatedExpandableListView navList = (AnimatedExpandableListView) handler.findViewById(R.id.activity_dashboard_drawerlayout_lv);
		navList.setAdapter(_adapter);
		// Layouts and Cameras list their pages; they stay open, as every group click is consumed.
		navList.expandGroup(1);
		navList.expandGroup(2);

		navList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

			// Child coordinates are turned into a flat row index, because checking works on flat
			// rows and expanded groups shift them.
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			int pos = parent.getFlatListPosition(packedPositionForChild);

			parent.setItemChecked(pos, true);

			// A page opens in its group's mode, which a click on the group switches to first.
			parent.performItemClick(v, parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), groupPosition);
			// The page index is the child's position within its group. It is applied after the
			// group click, so it lands in the mode that click selects. In search mode that click
			// switches nothing, but the page index still changes.
			handler.changePageIndex(childPosition);

			_drawerLayout.closeDrawers();

			// Returning true marks the click as handled.
			return true;
		});

		navList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
			PojoGroup group = _adapter.getGroup(groupPosition);
			if (group == null) {
				// A position with no group is consumed without changing the highlight.
				return true;
			}

			// The highlight follows the group (open groups move the flat rows), and it is set even
			// when search mode later stops the switch.
			_adapter.setSelectedIndex(groupPosition);
			_adapter.notifyDataSetInvalidated();

			if (group.label.equals(_labelGroupDashboard)) {
				_drawerLayout.closeDrawers();

				Intent intent = new Intent(handler.getActivity(), ActivityDashboardSecondary.class);
				handler.getActivity().startActivity(intent);
			} else if (group.label.equals(_labelGroupLayouts)) {
				_drawerLayout.closeDrawers();

				// In search mode the drawer closes and the highlight moves, but the display is not
				// switched.
				if (handler.getDisplayInfo().isSearchMode()) {
					return true;
				}

				EagleEyeApplication.isLayoutMode = true;
				EagleEyeApplication.lastLayout = 0;

				handler.switchDisplayToLayouts();
			} else if (group.label.equals(_labelGroupCameras)) {
				_drawerLayout.closeDrawers();

				if (handler.getDisplayInfo().isSearchMode()) {
					return true;
				}

				EagleEyeApplication.isLayoutMode = false;
				EagleEyeApplication.lastLayout = 0;

				handler.switchDisplayToTags();
			} else if (group.label.equals(_labelGroupUsers)) {
				_drawerLayout.closeDrawers();
				Intent intent = new Intent(handler.getActivity(), ActivityUsers.class);
				handler.getActivity().startActivity(intent);

			} else if (group.label.equals(_labelGroupMap)) {
				_drawerLayout.closeDrawers();

				// The map activity starts 400 ms later through a Handler on the listener's thread,
				// after the drawer has begun closing.
				new Handler().postDelayed(() -> {
					Intent map = new Intent(handler.getActivity(), ActivityMap.class);
					handler.getActivity().startActivity(map);
				}, 400);
			}
			else if (group.label.equals(_labelGroupNotifications)) {
				_drawerLayout.closeDrawers();
				Intent notifications = new Intent(handler.getActivity(), ActivityNotifications.class);
				handler.getActivity().startActivity(notifications);

			} else if (group.label.equals(_labelGroupSettings)) {
				_drawerLayout.closeDrawers();
				Intent settings = new Intent(handler.getActivity(), ActivityGlobalSettings.class);
				handler.getActivity().startActivity(settings);

			} else if (group.label.equals(_labelGroupDebug)) {
				_drawerLayout.closeDrawers();
				Intent addCameraPreview = new Intent(handler.getActivity(), ActivityAddCameraPreview.class);
				handler.getActivity().startActivity(addCameraPreview);
			} else if (group.label.equals(handler.getActivity().getString(R.string.back_to_master))) {
				// The master-account label is read from resources on each click. This branch
				// leaves the drawer open and sends the switch request with no extra data.
				UtilHttpAaa.switchAccountPost(handler.getContext(), null, new EENResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						Intent intent = new Intent();
						intent.setClass(handler.getActivity(), ActivityMasterAccount.class);
						// Together these flags start the master-account screen as the only
						// activity in a fresh task, and this dashboard then finishes.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						handler.getActivity().startActivity(intent);
						handler.getActivity().finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed switch is ignored and the user stays on this dashboard.
						return;
					}
				});
			}

			// Every group click is consumed, so a tap never collapses or expands a group.
			return true;
		});

		_drawerToggle = new ActionBarDrawerToggle(
			handler.getActivity(),
			_drawerLayout,
			R.drawable.ic_action_hamburger,
			R.string.dashboard_programmatic_drawerOpen,
			R.string.dashboard_programmatic_drawerClose) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				// Layout names are reloaded on every open, in Realm's findAll order. The result is
				// dropped if the subscription was disposed before the query finished.
				_compositeDisposable.add(Single.create((SingleOnSubscribe<List<String>>) emitter -> {
					List<String> list = new ArrayList<>();
					try (Realm realm = Realm.getDefaultInstance()) {
						for (EENLayout layout : realm.where(EENLayout.class).findAll()) {
							list.add(layout.realmGet$name());
						}
					}
					if (!emitter.isDisposed()) {
						emitter.onSuccess(list);
					}
				}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(layoutNames -> setGroupLayouts(layoutNames)));
			}
		};
		// Registers the toggle as the drawer's listener so the overrides above receive open and
		// close events.
		_drawerLayout.setDrawerListener(_drawerToggle);

		ActionBar actionBar = handler.getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// allow the Up ("icon") button to be tapped
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Returns true when the toggle handled the tap on the home button, which opens or closes the
	 * drawer.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return _drawerToggle.onOptionsItemSelected(item);
	}

	/**
	 * Brings the toggle's indicator in line with whether the drawer is currently open.
	 */
	public void syncState() {
		_drawerToggle.syncState();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onNavigationItemSelected(int position) {
		_drawerLayout.closeDrawers();
		return true;
	}

	public void setGroupLayouts(List<String> layoutNames) {
		_adapter.setGroupLayouts(layoutNames);
		// notifyDataSetChanged keeps the list's rows and state, whereas the group click uses
		// notifyDataSetInvalidated.
		_adapter.notifyDataSetChanged();
	}

	public void setGroupCameras(List<String> cameraNames) {
		_adapter.setGroupCameras(cameraNames);
		_adapter.notifyDataSetChanged();
	}

	public void closeDrawers() {
		_drawerLayout.closeDrawers();
	}

	public boolean isOpen() {
		// Only the drawer on the start edge is checked.
		return _drawerLayout.isDrawerOpen(Gravity.START);
	}

	public void updateData(EENUser user) {
		// Hands the user to the adapter; the list is not notified here.
		_adapter.updateData(user);
	}
}
