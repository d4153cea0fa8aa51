/*
 * Builds a sectioned dashboard list from Realm device records: bridges with their attached cameras
 * indented beneath them, any remaining cameras, managed switches (optionally followed by their
 * ports), shared cameras, and available cameras. setBackingData resolves GUID lists into model
 * objects kept in one list per kind, then flattens them into DashboardRowData rows whose
 * sublistPosition indexes back into the matching list. getView uses that index to fetch the live
 * model again and draw its status icon. In port mode, each port row finds its switch by walking
 * back to the nearest earlier switch row, and the power toggle forwards changes to a weakly held
 * listener, tagged with the switch guid and port index. Row building, getCount and the model
 * lookups all lock on the adapter itself.
 */
package com.velmetec.mobileapp.adapter.miscellaneous;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.models.EENManagedSwitchPort;
import com.velmetec.mobileapp.pocu.DashboardRowData;
import com.velmetec.mobileapp.util.eagleeye.UtilEEBitmaskDeviceStatus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows are rebuilt only through setBackingData; getView reads the models live from Realm each
 * time, so a status change shows on the next redraw without a rebuild.
 */
public class AdapterListDashboardSecondary extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = "AdapterListDashboardSec";

    /**
     * Flat row list in display order; a row's index here is the position passed to getItem,
     * getView and getItemViewType.
     */
    private final List<DashboardRowData> _items = new ArrayList<>();
    /**
     * Section counter, raised after each populated section and also inside populateSwitches for
     * every ports header; populateAttachedCameras leaves it unchanged.
     */
    private int _sectionPosition = 0;
    /**
     * Running row counter given to each new row and raised once per row added, so after a rebuild
     * it equals the next index in _items.
     */
    private int _listPosition = 0;
    /**
     * Ids of cameras already placed in the list; populateBridges fills it so
     * populateAttachedCameras can skip cameras already shown under a bridge.
     */
    private final Set<String> _usedCameras = new HashSet<>();

    private Context _context;
    private Realm _realm;

    /**
     * Set only by the port constructor; when true, populateSwitches adds a ports header and one
     * row per port after each switch.
     */
    private boolean _showSwitchPorts;

    /**
     * One list per device kind; each row's sublistPosition is an index into the list matching its
     * type, so a rebuild that reorders these lists must also rebuild _items.
     */
    private final List<EENCamera> _attachedCameras = new ArrayList<>();
    private final List<EENCamera> _sharedCameras = new ArrayList<>();
    private final List<EENListDevice> _availableCameras = new ArrayList<>();
    private final List<EENBridge> _bridges = new ArrayList<>();
    private final List<EENManagedSwitch> _managedSwitches = new ArrayList<>();

    /**
     * Held weakly so the adapter does not keep the caller's listener alive; stays null when the
     * first constructor is used.
     */
    private WeakReference<CompoundButton.OnCheckedChangeListener> _weakToggleListener;
    /**
     * The listener actually attached to each toggle; it drops the event when no listener was given
     * or the given one has been collected.
     */
    private CompoundButton.OnCheckedChangeListener _toggleListener = (buttonView, isChecked) -> {
        if (_weakToggleListener == null) return;
        CompoundButton.OnCheckedChangeListener listener = _weakToggleListener.get();
        if (listener == null) return;
        listener.onCheckedChanged(buttonView, isChecked);
    };

    //region Constructor
    public AdapterListDashboardSecondary(Context context, Realm realm,
                                         List<String> cameraGuids, List<String> availableCameraGuids, List<String> bridgeGuids, List<String> managedSwitchGuids) {
        // _context and _realm must be assigned before setBackingData, because it inflates
        // resources and queries Realm through them.
        super();

        _context = context;
        _realm = realm;
        setBackingData(cameraGuids, availableCameraGuids, bridgeGuids, managedSwitchGuids);
    }

    //Shows the ports of each switch, with a power toggle per port
    public AdapterListDashboardSecondary(Context context, Realm realm, List<String> managedSwitchGuids, CompoundButton.OnCheckedChangeListener toggleListener) {
        super();

        _context = context;
        _realm = realm;
        _showSwitchPorts = true;
        _weakToggleListener = new WeakReference<>(toggleListener);
        // Only switches are passed; the set methods return early on null, so the camera and bridge
        // lists stay empty and only switch sections appear.
        setBackingData(null, null, null, managedSwitchGuids);
    }
    //endregion

    public void setBackingData(List<String> cameraGuids, List<String> availableCameraGuids, List<String> bridgeGuids, List<String> managedSwitchGuids) {
        // A null GUID list leaves that kind's earlier list in place, because each set method
        // returns before clearing; for example, calling with null cameraGuids keeps the old
        // cameras but rebuilds every row.
        synchronized (this) {
            //Initialize the lightning drawables once
            initColors();

            //Load the backing data
            setSharedAndAttachedCameras(_realm, cameraGuids);
            setAvailableCameras(_realm, availableCameraGuids);
            setBridges(_realm, bridgeGuids);
            setManagedSwitches(_realm, managedSwitchGuids);

            //Data is processed and ready for UI setup
            _items.clear();

            //Set the section and list counter to 0
            _sectionPosition = 0;
            _listPosition = 0;

            //Populate the lists
            _usedCameras.clear();

            // Bridges go first because populateBridges fills _usedCameras, which
            // populateAttachedCameras then uses to skip cameras already shown under a bridge.
            if (!_bridges.isEmpty()) {
                populateBridges(_realm);
                _sectionPosition++;
            }

            // The standalone camera section lists the cameras no bridge listed; it gets no header
            // when every camera sits under a bridge.
            if (!_attachedCameras.isEmpty()) {
                // The counter is not raised here, so a standalone camera section shares its
                // section number with the next section.
                populateAttachedCameras();
            }

            if (!_managedSwitches.isEmpty()) {
                populateSwitches(_realm);
                _sectionPosition++;
            }

            if (!_sharedCameras.isEmpty()) {
                populateSharedCameras();
                _sectionPosition++;
            }

            // The permission is read fresh from the stored user on every rebuild, so losing it
            // removes the available section at the next call.
            boolean can_addRemoveDevice = EENUser.get(_realm).can_addRemoveDevice();
            //Available cameras are only listed if the user has permission to add/remove devices
            if (!_availableCameras.isEmpty() && can_addRemoveDevice) {
                populateAvailableCameras();
                _sectionPosition++;
            }

            // Called inside the lock, after _items is complete, so the list never redraws from a
            // half-built row set.
            notifyDataSetChanged();
        }
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        synchronized (this) {
            return _items.size();
        }
    }

    @Override
    public DashboardRowData getItem(int i) {
        // Out-of-range indexes give null instead of throwing.
        return i < 0 || i >= _items.size() ? null : _items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are rebuilt.
        return position;
    }

    /**
     * Returns the camera only when the row type matches, the index is inside the list, and the
     * Realm object is still valid; otherwise null, which getView treats as a missing device.
     */
    public EENCamera getAttachedCamera(DashboardRowData item) {
        synchronized (this) {
            EENCamera camera = item.isCameraAttached() && item.sublistPosition < _attachedCameras.size() ?
                    _attachedCameras.get(item.sublistPosition) : null;
            return camera != null && camera.isValid() ? camera : null;
        }
    }

    /**
     * Same checks as getAttachedCamera, against the shared list.
     */
    public EENCamera getSharedCamera(DashboardRowData item) {
        synchronized (this) {
            EENCamera camera = item.isCameraShared() && item.sublistPosition < _sharedCameras.size() ?
                    _sharedCameras.get(item.sublistPosition) : null;
            return camera != null && camera.isValid() ? camera : null;
        }
    }

    /**
     * Same checks as getAttachedCamera, against the available list, which holds EENListDevice
     * records.
     */
    public EENListDevice getAvailableCamera(DashboardRowData item) {
        synchronized (this) {
            EENListDevice camera = item.isCameraAvailable() && item.sublistPosition < _availableCameras.size() ?
                    _availableCameras.get(item.sublistPosition) : null;
            return camera != null && camera.isValid() ? camera : null;
        }
    }

    /**
     * Same checks as getAttachedCamera, against the bridge list.
     */
    public EENBridge getBridge(DashboardRowData item) {
        synchronized (this) {
            EENBridge bridge = item.isBridge() && item.sublistPosition < _bridges.size() ?
                    _bridges.get(item.sublistPosition) : null;
            return bridge != null && bridge.isValid() ? bridge : null;
        }
    }

    /**
     * Same checks as getAttachedCamera, against the switch list; initManagedSwitchPortItemView
     * uses it to resolve a port's parent switch.
     */
    public EENManagedSwitch getManagedSwitch(DashboardRowData item) {
        synchronized (this) {
            EENManagedSwitch managedSwitch = item.isSwitch() && item.sublistPosition < _managedSwitches.size() ?
                    _managedSwitches.get(item.sublistPosition) : null;
            return managedSwitch != null && managedSwitch.isValid() ? managedSwitch : null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get and inflate the view
        DashboardRowData item;
        final DsItemViewHolder holder;
        // A new view gets its holder and the shared toggle listener once; reused views keep both
        // through the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView = inflater.inflate(R.layout.listitem_pocudsitem, parent, false);
            holder = new DsItemViewHolder(convertView);
            convertView.setTag(holder); //Keep the holder with the view for reuse
            holder.toggleSwitch.setOnCheckedChangeListener(_toggleListener);

        } else {
            holder = (DsItemViewHolder) convertView.getTag();
        }

        //No items: show the "no results found" row
        if (_items.isEmpty()) {
            holder.viewHeader.setVisibility(View.GONE);
            holder.viewItem.setVisibility(View.VISIBLE);
            holder.viewTopDivider.setVisibility(View.VISIBLE);

            holder.tvItemName.setText(_context.getString(R.string.no_results_found));
            holder.tvItemName.setEnabled(true);
            holder.tvItemName.setCompoundDrawables(null, null, null, null);
            return convertView; //***** EARLY METHOD TERMINATION: The other inflations won't show on screen since content is empty
        }

        //Set the data to the item
        EENBridge bridge;
        EENCamera camera;
        item = getItem(position);

        // set all the views to GONE by default
        holder.tvItemLeftLabel.setVisibility(View.GONE);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.sublabel.setVisibility(View.GONE);

        //If the item is a header
        if (item.isHeader()) {
            initHeaderItemView(holder, item);

        } //If the item is an attached or a shared camera
        else if (item.isCameraAttached() || item.isCameraShared()) {
            camera = item.isCameraAttached() ? getAttachedCamera(item) : getSharedCamera(item);
            // An early return leaves whatever content the recycled view last showed.
            if (camera == null) return convertView; //***** EARLY METHOD TERMINATION: Camera missing or no longer valid
            initCameraItemView(holder, camera);

        } //If the item is a bridge
        else if (item.isBridge()) {
            bridge = getBridge(item);
            if (bridge == null) return convertView; //***** EARLY METHOD TERMINATION: Bridge missing or no longer valid
            initBridgeItemView(holder, bridge);

        } //If the item is an available camera
        else if (item.isCameraAvailable()) {
            initAvailableCameraItemView(holder, item);

        } else if (item.isSwitch()) {
            // False means the switch index was past the end of the list; the row is left as it
            // was.
            if (!initManagedSwitchItemView(holder, item)) {
                return convertView;
            }

        } else if (item.isSwitchPort()) {
            // False means no switch row precedes this port row.
            if (!initManagedSwitchPortItemView(position, holder, item)) {
                return convertView;
            }
        }

        //Set the sub-list indentation
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvItemName.getLayoutParams();
        // Indented rows get a 10dp left margin converted to pixels; at a density of 2.0 that is
        // 20px, and every other row is reset to 0.
        params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (item.indented ? 10 : 0), _context.getResources().getDisplayMetrics()), 0, 0, 0);
        holder.tvItemName.setLayoutParams(params);

        View line = convertView.findViewById(R.id.hierarchy_line);
        if (item.indented) {
            line.setVisibility(View.VISIBLE);
        }
        else {
            line.setVisibility(View.GONE);
        }

        //Return the view
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 to this count minus one;
        // getItemViewType returns the Type ordinal, so this must be at least the number of Type
        // constants.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.ordinal();
    }
    //endregion


    private Drawable _grayLightning;
    private Drawable _greenLightning;
    private Drawable _redLightning;
    /**
     * Runs its body once per adapter because of the null check; the green and red icons are
     * mutated copies from the constant state, so tinting one does not change the others or the
     * gray original.
     */
    private void initColors() {
        //Switch port lightning colors
        if (_grayLightning == null) {
            _grayLightning = _context.getResources().getDrawable(R.drawable.lightning);
            _greenLightning = _grayLightning.getConstantState().newDrawable().mutate();
            _redLightning = _grayLightning.getConstantState().newDrawable().mutate();
            DrawableCompat.setTint(_redLightning, 0xff75140c);
            DrawableCompat.setTint(_greenLightning, 0xff377d22);
            DrawableCompat.setTint(_grayLightning, 0xff555555);
        }
    }

    private void setSharedAndAttachedCameras(Realm realm, List<String> cameraGuids) {
        // Null returns before the clear, keeping the current lists.
        if (cameraGuids == null) return;

        _attachedCameras.clear();
        _sharedCameras.clear();

        EENCamera camera;

        for (String guid : cameraGuids) {
            camera = EENCamera.get(realm, guid);

            // Each camera goes to exactly one list, chosen by its is_shared flag.
            if (camera.realmGet$is_shared()) {
                _sharedCameras.add(camera);
            }
            else {
                _attachedCameras.add(camera);
            }
        }
    }

    private void setAvailableCameras(Realm realm, List<String> availableCameraGuids) {
        if (availableCameraGuids == null) return;

        _availableCameras.clear();

        EENListDevice camera;

        for (String guid : availableCameraGuids) {
            // This lookup takes the guid first and the realm second, unlike EENCamera.get.
            camera = EENListDevice.get(guid, realm);
            _availableCameras.add(camera);
        }
    }

    private void setBridges(Realm realm, List<String> bridgeGuids) {
        if (bridgeGuids == null) return;

        _bridges.clear();

        EENBridge bridge;

        for (String guid : bridgeGuids) {
            // Bridges keep the order of bridgeGuids, which populateBridges uses as their
            // sublistPosition.
            bridge = EENBridge.get(guid, realm);
            _bridges.add(bridge);
        }
    }

    private void setManagedSwitches(Realm realm, List<String> switchGuids) {
        if (switchGuids == null) return;

        _managedSwitches.clear();

        for (String guid : switchGuids) {
            // Switches are added even if the lookup returns null; populateSwitches skips null
            // entries but keeps their indexes.
            EENManagedSwitch managedSwitch = EENManagedSwitch.get(guid, realm);
            _managedSwitches.add(managedSwitch);
        }
    }

    /**
     * Adds the header, then for each bridge a row whose sublistPosition is its index, followed by
     * every attached camera listing that bridge id (compared ignoring case) as an indented row
     * indexed into _attachedCameras. A camera linked to two bridges appears under both; the cost
     * grows with bridges times cameras times each camera's bridges.
     */
    private void populateBridges(Realm realm) {
        final String headerName = _context.getResources().getString(R.string.dashboardsecondary_programmatic_lv_bridges);
        
        DashboardRowData item = new DashboardRowData(DashboardRowData.Type.HEADER, headerName, _sectionPosition, _listPosition++, _sectionPosition);
        _items.add(item);

        EENBridge bridge;
        for (int x=0; x < _bridges.size(); x++) {
            bridge = _bridges.get(x);
            DashboardRowData bridgeHeader = new DashboardRowData(DashboardRowData.Type.BRIDGE, bridge.realmGet$name(), _sectionPosition, _listPosition++, x);
            _items.add(bridgeHeader);
            EENCamera camera;
            List<EENBridge> bridgeList;

            //List the attached cameras of this bridge beneath it
            for (int y=0; y < _attachedCameras.size(); y++) {
                camera = _attachedCameras.get(y);
                bridgeList = camera.getBridges(realm);
                for (EENBridge currentBridge: bridgeList) {
                    if (currentBridge.realmGet$id().equalsIgnoreCase(bridge.realmGet$id())) {
                        item = new DashboardRowData(DashboardRowData.Type.CAMERA_ATTACHED, camera.realmGet$name(), _sectionPosition, _listPosition++, y, true);
                        _items.add(item);
                        //populate _usedCameras
                        _usedCameras.add(camera.realmGet$id());
                    }
                }
            }
        }
    }

    /**
     * cameraCount rises for skipped and added cameras alike, so it tracks the index in
     * _attachedCameras; with cameras [A already used, B], B gets sublistPosition 1. The header is
     * added only before the first camera not already placed, so the section disappears when every
     * camera sits under a bridge.
     */
    private void populateAttachedCameras() {
        final String headerName = _context.getResources().getString(R.string.dashboardsecondary_programmatic_lv_cameras);
        boolean isHeaderAdded = false;
        int cameraCount = 0;
        DashboardRowData item;

        for (EENCamera camera: _attachedCameras) {
            if (_usedCameras.contains(camera.realmGet$id())) {
                cameraCount++;
                continue;
            }

            if (!isHeaderAdded) {
                //Add header
                item = new DashboardRowData(DashboardRowData.Type.HEADER, headerName, _sectionPosition, _listPosition++, _sectionPosition);
                _items.add(item);
                isHeaderAdded = true;
            }

            //Add the items to the backing data
            item = new DashboardRowData(DashboardRowData.Type.CAMERA_ATTACHED, camera.realmGet$name(), _sectionPosition, _listPosition++, cameraCount++, false);
            _items.add(item);

            //populate _usedCameras
            _usedCameras.add(camera.realmGet$id());
        }
    }

    /**
     * Each switch row gets its list index even when earlier entries are null, because x advances
     * on every pass. In port mode, ports sorted by portNumber follow each switch; each port row's
     * text is the no_device_brackets string unless its camera exists and has bridges, when it
     * becomes "camera (first bridge)".
     */
    private void populateSwitches(Realm realm) {
        final String headerName = _context.getString(R.string.managed_switches);
        
        DashboardRowData item = new DashboardRowData(DashboardRowData.Type.HEADER, headerName, _sectionPosition, _listPosition++, _sectionPosition);
        _items.add(item);

        for (int x=0; x < _managedSwitches.size(); x++) {
            EENManagedSwitch mSwitch = _managedSwitches.get(x);
            if (mSwitch == null)
                continue;
            DashboardRowData switchRow = new DashboardRowData(DashboardRowData.Type.MANAGED_SWITCH, mSwitch.realmGet$name(),  _sectionPosition, _listPosition++, x, false);
            _items.add(switchRow);

            if (!_showSwitchPorts) continue;

            // if there are ports on this switch, let's add those too
            RealmResults<EENManagedSwitchPort> ports = mSwitch.realmGet$ports().sort("portNumber");

            if (!ports.isEmpty()) {
                // Java evaluates arguments left to right, so ++_sectionPosition runs before the
                // last argument and the header's sublistPosition equals the new section number.
                DashboardRowData portItem = new DashboardRowData(DashboardRowData.Type.HEADER, _context.getString(R.string.ports), ++_sectionPosition, _listPosition++, _sectionPosition);
                _items.add(portItem);
                for (int y = 0; y < ports.size(); y++ ) {
                    EENManagedSwitchPort port = ports.get(y);

                    EENCamera camera = EENCamera.get(realm, port.realmGet$cameraESN());
                    String extra = _context.getString(R.string.no_device_brackets);

                    if (camera != null) {
                        List<EENBridge> bridges = camera.getBridges(realm);

                        if (bridges != null && bridges.size() > 0) {
                            extra = String.format("%s (%s)", camera.realmGet$name(), bridges.get(0).realmGet$name());
                        }
                    }

                    // y is the port's index in the portNumber sort; initManagedSwitchPortItemView
                    // sorts the same way to find the port again.
                    DashboardRowData rowData = new DashboardRowData(DashboardRowData.Type.MANAGED_SWITCH_PORT,
                            extra, _sectionPosition, _listPosition++, y, false);

                    _items.add(rowData);
                }
            }
        }

    }
    /**
     * One header, then one row per shared camera in list order, with sublistPosition equal to its
     * index.
     */
    private void populateSharedCameras() {
        final String headerName = _context.getResources().getString(R.string.dashboardsecondary_programmatic_lv_sharedCameras);
        DashboardRowData item = new DashboardRowData(DashboardRowData.Type.HEADER, headerName, _sectionPosition, _listPosition++, _sectionPosition);
        _items.add(item);
        EENCamera camera;
        for (int x=0; x < _sharedCameras.size(); x++) {
            camera = _sharedCameras.get(x);

            //Add the items to the backing data
            item = new DashboardRowData(DashboardRowData.Type.CAMERA_SHARED, camera.realmGet$name(), _sectionPosition, _listPosition++, x);
            _items.add(item);
        }
    }

    /**
     * Like populateSharedCameras, but each row also carries the owner account name as subtext for
     * the sublabel.
     */
    private void populateAvailableCameras() {
        final String headerName = _context.getResources().getString(R.string.dashboardsecondary_programmatic_lv_availableCameras);
        DashboardRowData item = new DashboardRowData(DashboardRowData.Type.HEADER, headerName, _sectionPosition, _listPosition++, _sectionPosition);
        _items.add(item);

        EENListDevice camera;
        for (int x=0; x < _availableCameras.size(); x++) {
            camera = _availableCameras.get(x);

            //Add the items to the backing data
            item = new DashboardRowData(DashboardRowData.Type.CAMERA_AVAILABLE, camera.realmGet$name(), camera.realmGet$owner_account_name(), _sectionPosition, _listPosition++, x);
            _items.add(item);
        }
    }

    //region Holder Init methods
    private class DsItemViewHolder {
        View viewHeader;
        View viewItem;
        View viewTopDivider;
        View hierarchyLine;
        TextView sublabel; //Attached account text
        Switch toggleSwitch; //Port power toggle

        TextView tvItemLeftLabel; //Port number on left side of list
        TextView tvItemName;
        TextView tvHeaderName;

        DsItemViewHolder(View view) {
            viewHeader = view.findViewById(R.id.listitem_pocudsitem_header);
            viewItem = view.findViewById(R.id.listitem_pocudsitem_item);
            viewTopDivider = view.findViewById(R.id.listitem_pocudsitem_topDivider);
            tvItemName = view.findViewById(R.id.listitem_pocudsitem_item_tv);
            tvHeaderName = view.findViewById(R.id.listitem_pocudsitem_header_tv);
            tvItemLeftLabel = view.findViewById(R.id.left_label);
            hierarchyLine = view.findViewById(R.id.hierarchy_line);
            toggleSwitch = view.findViewById(R.id.toggle_switch);
            sublabel = view.findViewById(R.id.sublabel);
        }
    }

    /**
     * Shows only the header part of the layout, with the row text as the title.
     */
    private void initHeaderItemView(DsItemViewHolder holder, DashboardRowData item) {
        holder.viewHeader.setVisibility(View.VISIBLE);
        holder.viewItem.setVisibility(View.GONE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);
        //Show the header name
        holder.tvHeaderName.setText(item.text);
    }

    /**
     * The first matching status wins, in the order off, internet offline, password needed,
     * offline, online; if none match, the icon the recycled view had before stays.
     */
    private void initCameraItemView(DsItemViewHolder holder, EENCamera camera) {
        holder.viewHeader.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.VISIBLE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);
        //Show the name and online status
        holder.tvItemName.setText(camera.realmGet$name());
        holder.tvItemName.setEnabled(true);

        boolean is_off = UtilEEBitmaskDeviceStatus.isOff(camera.realmGet$device_status());
        boolean is_internet_offline = UtilEEBitmaskDeviceStatus.isInternetOffline(camera.realmGet$device_status());
        boolean is_password_needed = UtilEEBitmaskDeviceStatus.isPasswordNeeded(camera.realmGet$device_status());
        boolean is_offline = UtilEEBitmaskDeviceStatus.isOffline(camera.realmGet$device_status());
        boolean is_online = UtilEEBitmaskDeviceStatus.isOnline(camera.realmGet$device_status());

        if(is_off) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_off, 0, 0, 0);
        }
        else if (is_internet_offline) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_internetoffline, 0, 0, 0);
        }
        else if (is_password_needed) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_passwordneeded, 0, 0, 0);
        }
        else if (is_offline) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_offline, 0, 0, 0);
        }
        else if (is_online) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_online, 0, 0, 0);
        }
    }

    /**
     * A registered bridge shows the online icon; an unregistered one shows the offline icon if
     * online, otherwise the internet offline icon.
     */
    private void initBridgeItemView(DsItemViewHolder holder, EENBridge bridge) {
        holder.viewHeader.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.VISIBLE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);



        //Show the name and online status
        holder.tvItemName.setText(bridge.realmGet$name());
        holder.tvItemName.setEnabled(true);

        boolean is_online = UtilEEBitmaskDeviceStatus.isOnline(bridge.realmGet$device_status());
        boolean is_registered = UtilEEBitmaskDeviceStatus.isRegistered(bridge.realmGet$device_status());

        if(is_registered) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_online, 0, 0, 0);
        }
        else {
            if (is_online) {
                holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_offline, 0, 0, 0);
            }
            else{
                holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_internetoffline, 0, 0, 0);
            }
        }

    }


    /**
     * A row text of "||" is shown as the unknown_camera string. Unsupported devices get disabled
     * text; if the device lookup returns null, the enabled state from the recycled view stays.
     */
    private void initAvailableCameraItemView(DsItemViewHolder holder, DashboardRowData item) {
        holder.viewHeader.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.VISIBLE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);
        //Show the name and the account it is attached to

        if (item.text.equalsIgnoreCase("||"))
            holder.tvItemName.setText(_context.getString(R.string.unknown_camera));
        else
            holder.tvItemName.setText(item.text);

        // The sublabel was hidden in getView, so it only appears when an owner account name
        // exists.
        if (item.subtext != null && item.subtext.length() > 0) {
            holder.sublabel.setText(String.format(_context.getString(R.string.attached_to_account),
                    item.subtext));
            holder.sublabel.setVisibility(View.VISIBLE);
        }

        holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_available, 0, 0, 0);

        EENListDevice camera = getAvailableCamera(item);
        if (camera != null) {
            if (camera.realmGet$is_unsupported() != 0) {
                holder.tvItemName.setEnabled(false);
            }
            else {
                holder.tvItemName.setEnabled(true);
            }
        }
    }

    /**
     * Draws a switch row and returns false when its index lies past the switch list, after asking
     * the list to refresh.
     */
    private boolean initManagedSwitchItemView(DsItemViewHolder holder, DashboardRowData item) {
        holder.viewHeader.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.VISIBLE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);

        holder.tvItemName.setText(item.text);
        holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera_available, 0, 0, 0);

        int switchPosition = item.sublistPosition;

        if(switchPosition >= _managedSwitches.size()){
            notifyDataSetChanged();
            return false;
        }

        EENManagedSwitch mSwitch = _managedSwitches.get(switchPosition);
        holder.tvItemName.setText(item.text);
        // deviceStatus is used directly as an ordinal of SWITCH_STATE.
        EENManagedSwitch.SWITCH_STATE deviceState = EENManagedSwitch.SWITCH_STATE.values()[mSwitch.realmGet$deviceStatus()];

        int icon = 0;

        // States not listed leave icon at 0, which clears the icon below.
        switch (deviceState) {

            case OFFLINE: {
                icon = R.drawable.icon_camera_off;
                break;
            }

            case ONLINE: {
                icon = R.drawable.icon_camera_online;
                break;
            }

            case CONNECTING: {
                icon = R.drawable.icon_camera_internetoffline;
                break;
            }

            case AUTH_NEEDED: {
                icon = R.drawable.icon_camera_passwordneeded;
                break;
            }
        }

        if (icon != 0) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        else {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        return true;
    }

    /**
     * Walks back from the row just above position down to index 0 and stops at the nearest switch
     * row; this works because populateSwitches puts each switch's ports right after it. With rows
     * [header, switchA, portsHeader, p0, p1], p1 at 4 checks 3, 2, then 1 and finds switchA.
     */
    private boolean initManagedSwitchPortItemView(int position, DsItemViewHolder holder, DashboardRowData item) {

        int portPosition = item.sublistPosition;
        EENManagedSwitch mSwitch = null;

        int pos = position;

        //Walk back to the switch row this port belongs to
        while (pos > 0) {
            pos--;

            if (getItem(pos).isSwitch()) {
                mSwitch = getManagedSwitch(getItem(pos));
                break;
            }
        }

        if (mSwitch == null)
            return false;

        // Sorting again by portNumber matches the order used when the rows were built, so
        // sublistPosition picks the same port.
        EENManagedSwitchPort port = mSwitch.realmGet$ports().sort("portNumber").get(item.sublistPosition);

        holder.viewHeader.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.VISIBLE);
        holder.viewTopDivider.setVisibility(View.VISIBLE);

        holder.tvItemName.setText(item.text);

        // A port counts as having a device unless its cameraGUID equals the text "null", ignoring
        // case.
        boolean guidIsVisible = !port.realmGet$cameraGUID().equalsIgnoreCase("null");

        // Red marks a disabled port, green an enabled port with a device, gray an enabled port
        // without one.
        if (!port.realmGet$enabled()) {
                holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(_redLightning, null, null, null);
        }
        else if (guidIsVisible) {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(_greenLightning, null, null, null);
        }
        else {
            holder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(_grayLightning, null, null, null);
        }

        holder.tvItemName.setText(item.text);

        // The left label is 1-based; sublistPosition 0 shows "1.".
        holder.tvItemLeftLabel.setText(String.format(Locale.getDefault(), "%d.", item.sublistPosition + 1));
        holder.tvItemLeftLabel.setVisibility(View.VISIBLE);

        if (guidIsVisible) {
            holder.toggleSwitch.setVisibility(View.VISIBLE);

            // Power at or below 0.01 counts as off, so the toggle is checked only above that.
            boolean powerIsZero = port.realmGet$power() <= .01;
            boolean toggleIsChecked = holder.toggleSwitch.isChecked();
            boolean isEnabled = !powerIsZero;

            //Update the toggle without notifying the listener
            if (toggleIsChecked != isEnabled) {
                holder.toggleSwitch.setOnCheckedChangeListener(null);
                holder.toggleSwitch.setChecked(!powerIsZero);
                holder.toggleSwitch.setOnCheckedChangeListener(_toggleListener);
            }

            // The tag carries the switch guid and port index so the caller's listener can tell
            // which port was toggled; it is set only when the toggle is shown.
            holder.toggleSwitch.setTag(new Pair<String, Integer>(mSwitch.realmGet$guid(), portPosition));
        }
        else {
            holder.toggleSwitch.setVisibility(View.GONE);
        }

        return true;
    }
    //endregion
}
