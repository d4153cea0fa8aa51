/*
 * Builds the drawer's groups once in the constructor and keeps references to Layouts, Cameras and
 * back-to-master, so later calls find those groups by identity rather than by index. Child lists
 * are copies set through setGroupLayouts and setGroupCameras; getChildren maps a group to its
 * list, and every other group gets an empty one. updateData adds or removes back-to-master at the
 * end and redraws, while setSelectedIndex and the child setters leave redrawing to the caller.
 */
package com.velmetec.mobileapp.adapter.miscellaneous;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.enum_ee.E_DeploymentType;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.pojo.slidingmenu.PojoGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the dashboard's navigation drawer: Dashboard, Layouts (children: the layout names),
 * Cameras (children: the names given), Users, Map, Downloads, Settings, Debug in a development
 * build, and "back to master" while a master user is inside a sub-account. The selected group is
 * highlighted; Layouts is selected at first.
 */
public class AdapterSlidingMenu extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private static final String TAG = "AdapterSlidingMenu";

    private final Context _context;

    /**
     * The order here is the display order and the group position the list view reports: Layouts is
     * at 1 and Cameras at 2, which the starting value of _selectedIndex relies on.
     */
    private final List<PojoGroup> _groups = new ArrayList<>();
    private final PojoGroup _groupLayouts;
    private final PojoGroup _groupCameras;
    private final PojoGroup _groupBackToMaster;

    private List<String> _layoutNames = new ArrayList<>();
    private List<String> _cameraNames = new ArrayList<>();

    /**
     * Stores a position, not a group, so it points at a different group if the list changes;
     * getGroupView compares it with groupPosition.
     */
    private int _selectedIndex = 1;

    public AdapterSlidingMenu(Context context) {
        _context = context;

        _groupLayouts = new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_layouts));
        _groupCameras = new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_cameras));
        _groupBackToMaster = new PojoGroup(context.getString(R.string.back_to_master));

        _groups.add(new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_dashboard)));
        _groups.add(_groupLayouts);
        _groups.add(_groupCameras);
        _groups.add(new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_users)));
        _groups.add(new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_map)));
        _groups.add(new PojoGroup(context.getString(R.string.downloads)));
        _groups.add(new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_settings)));
        if (Constants.DEPLOYMENT_TYPE == E_DeploymentType.DEVELOPMENT) {
            _groups.add(new PojoGroup(context.getString(R.string.dashboard_programmatic_nav_debug)));
        }
    }

    public void setSelectedIndex(int index) {
        _selectedIndex = index;
    }

    public void setGroupLayouts(List<String> layoutNames) {
        // Copied, so later edits to the caller's list reach the drawer only when this method is
        // called again.
        _layoutNames = new ArrayList<>(layoutNames);
    }

    public void setGroupCameras(List<String> cameraNames) {
        _cameraNames = new ArrayList<>(cameraNames);
    }

    /** Shows "back to master" only for a master user whose active account is not their own. */
    public void updateData(EENUser user) {
        // Removing first stops the group being added twice when updateData runs more than once;
        // removing an absent element changes nothing.
        _groups.remove(_groupBackToMaster);
        // Needs a non-null user, is_master equal to 1 and differing owner and active account ids.
        // When all hold, the group is appended last, after Debug if that group exists.
        if (user != null
                && user.realmGet$is_master() == 1
                && !user.realmGet$owner_account_id().equals(user.realmGet$active_account_id())) {
            _groups.add(_groupBackToMaster);
        }
        notifyDataSetChanged();
    }

    //region Adapter Overrides
    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    /** Null for a position outside the groups. */
    @Override
    public PojoGroup getGroup(int groupPosition) {
        // With eight groups, position 8 gives null instead of throwing.
        return groupPosition < 0 || groupPosition >= _groups.size() ? null : _groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Only Layouts and Cameras can report children; every other group reports 0.
        return getChildren(groupPosition).size();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group; hasStableIds returns false, so they are not treated
        // as lasting.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.listitem_slidingmenu_group, parent, false);
        }
        tv.setText(getGroup(groupPosition).label);
        // Only the group at _selectedIndex gets the selected colour; every other group gets the
        // plain background.
        tv.setBackgroundResource(groupPosition == _selectedIndex ? R.color.adapters_selected : R.color.adapters_background);
        return tv;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.listitem_slidingmenu_child, parent, false);
        }
        tv.setText(getChild(groupPosition, childPosition));
        return tv;
    }
    //endregion

    private List<String> getChildren(int groupPosition) {
        PojoGroup group = getGroup(groupPosition);
        // Identity comparison against the kept references, so another group with the same label
        // never matches.
        if (group == _groupLayouts) {
            return _layoutNames;
        }
        if (group == _groupCameras) {
            return _cameraNames;
        }
        // Every other group, including the null returned for an out-of-range position, gets a new
        // empty list, so getChild there throws IndexOutOfBoundsException.
        return new ArrayList<>();
    }
}
