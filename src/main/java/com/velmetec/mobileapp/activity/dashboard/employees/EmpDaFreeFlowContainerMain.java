/*
 * Turns the base container into the dashboard's main grid by adding touch behaviour on top of the
 * layout and adapter that the base constructor sets up. It keeps two pairs of item listeners. In
 * normal mode, a tap opens a camera's history or live video, and a long press opens a popup of
 * camera actions. In action mode, a tap cycles the pane's size, and a long press starts a drag
 * carrying the pane's position and camera id. actionModeOn and actionModeOff swap the pairs, while
 * a pinch listener accumulates scale over one gesture and ends it with at most one zoomIn or
 * zoomOut.
 */
package com.velmetec.mobileapp.activity.dashboard.employees;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListPopupWindow;

import com.comcast.freeflow.core.AbsLayoutContainer;
import com.comcast.freeflow.core.FreeFlowContainer;
import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.adapter.AdapterListTextWithKeys;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.enum_ee.E_DeploymentType;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.eagleeye.UtilEELiveVideo;
import com.velmetec.mobileapp.view.ViewPane;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class EmpDaFreeFlowContainerMain extends EmpDaFreeFlowContainer {

    private final static String TAG =
            "EmpDaFreeFlowContainerM";





    ////////////////////////////////////////////////////////////////////////////
    //
    // Beginning of the interface that is passed to FreeFlow.
    //
    
    /** We've tapped a pane. */
    private final AbsLayoutContainer.OnItemClickListener _onItemClickListener =

        (parent, item) -> {

            EENLayoutPane cameraPane =
                    (EENLayoutPane) item.data;

            if (cameraPane == null) {
                return;
            }

            // A Realm is opened per tap and closed by try-with-resources when the handler returns;
            // the camera and user are read only while it is open.
            try (Realm realm = Realm.getDefaultInstance()) {


                EENCamera camera =
                        cameraPane.getCamera(realm);

                if (camera == null) {
                    return;
                }

                Activity activity = _handlerActivity.getActivity();

                EENUser user =
                        EENUser.get(realm);

                // History wins when both the user and the camera's device permissions allow it;
                // otherwise live video opens if the user may see it, and with neither the tap does
                // nothing.
                if (user.can_accessHistory() &&
                        camera.realmGet$device_permissions().can_viewHistory()) {

                    Intent i =
                            new Intent(activity, ActivityCameraHistory.class);

                    // The two activities receive the camera id under different extra keys, so each
                    // branch must keep its own key.
                    i.putExtra("KEY_CAMERAID", camera.realmGet$id());

                    activity.startActivity(i);
                }
                else if (user.can_showLiveVideo()){

                    Intent i =
                            new Intent(activity, ActivityLiveVideo.class);

                    i.putExtra("extra.CAMERA_ID", camera.realmGet$id());

                    activity.startActivity(i);
                }
            }
        };

    /**
     * The Realm here is used only to check that the pane's camera still exists, and it is closed
     * before the pane is resized.
     */
    private final AbsLayoutContainer.OnItemClickListener _onItemClickListenerActionMode =

        (parent, item) -> {

            EENLayoutPane paneEenModel =
                    (EENLayoutPane) item.data;

            if (paneEenModel == null) {
                return;
            }

            try (Realm realm = Realm.getDefaultInstance()) {

                EENCamera camera =
                        paneEenModel.getCamera(realm);

                if (camera == null) {
                    return;
                }
            }



            // cycle the pane
            int paneIndex =
                    item.itemIndex;

            // The size changes in the adapter's data first; the three calls below then rebuild
            // layout parameters from it, mark the layout stale and redraw, in that order, so the
            // grid shows the new size.
            _adapter.cyclePaneSize(paneIndex);


            // we must reapply the layout
            setFFLayout();
            layoutInvalidated();
            notifyDataSetChanged();
        };

    /**
     * Returns true on every path, reporting the long press as handled even when there is no pane
     * or camera.
     */
    private final AbsLayoutContainer.OnItemLongClickListener _onItemLongClickListenerPowerUser =

        (parent, view, index, position, id) -> {


            // First, get the camera at the long clicked position in the grid
            EENLayoutPane paneAtPositionEenModel =
                    _adapter.getItem(position);

            if (paneAtPositionEenModel == null) {
                return true;
            }

            try (Realm realm = Realm.getDefaultInstance()) {

                EENCamera camera =
                        paneAtPositionEenModel.getCamera(realm);

                if (camera != null) {

                    // Only plain values are passed on: the id string and two permission booleans,
                    // read while this Realm is open. The popup's later click handler relies on
                    // these copies, not on the managed camera.
                    showPopup(
                            view,
                            camera.realmGet$id(),
                            camera.realmGet$device_permissions().can_accessSettings(),
                            EENUser.get(realm).can_showLiveVideo());
                }
            }

            return true;
        };


    /** Drag and drop, for action mode.*/
    private final AbsLayoutContainer.OnItemLongClickListener _onItemLongClickListenerActionMode =

            (parent, view, index, position, id) -> {

                EENLayoutPane pane =
                        _adapter.getItem(position);

                if (pane == null) {
                    return true;
                }

                try (Realm realm = Realm.getDefaultInstance()){

                    EENCamera camera =
                            pane.getCamera(realm);

                    // a pane whose camera is no longer stored is not dragged
                    if (camera == null) {
                        return true;
                    }

                    // Example: a long press at position 4 gives a clip whose first item text is
                    // "4" and whose second item is the camera id; the pressed view travels as the
                    // drag's local state.
                    ClipData.Item cameraIdItem =
                            new ClipData.Item(camera.realmGet$id());

                    // the first item holds the position, the second the camera id
                    ClipData clipData =
                            ClipData.newPlainText("positionInSection", "" + position);

                    clipData.addItem(cameraIdItem);

                    View.DragShadowBuilder dragShadowBuilder =
                            new View.DragShadowBuilder(view);

                    view.startDrag(clipData, dragShadowBuilder, view, 0);
                }

                return true;
            };
    //
    //
    //
    //
    ////////////////////////////////////////////////////////////////////////////





    public EmpDaFreeFlowContainerMain(
            ActivityDashboard.ActivityDashboardHandler handler,
            int freeFlowContainerResourceId,
            Realm realm) {

        // The base constructor must run first because it finds the container and builds the
        // adapter that the listener calls below use.
        super(handler, freeFlowContainerResourceId, realm);

        // Allow select from the parent level
        // Although this action mode gets moved into the Activity level
        // Personally I like it down here so we know what is going on
        _freeFlowContainer.setChoiceMode(2);

        // Set listener
        _freeFlowContainer.setOnItemClickListener(_onItemClickListener);

        // Set listener
        _freeFlowContainer.setOnItemLongClickListener(_onItemLongClickListenerPowerUser);
    }






    ////////////////////////////////////////////////////////////////////////////
    public FreeFlowContainer getFreeFlowContainer() {
        return _freeFlowContainer;
    }


    public AdapterFFPane getAdapter() {
        return _adapter;
    }






    ////////////////////////////////////////////////////////////////////////////
    /** Put the GridViews into Action Mode, meaning that they will do something new.*/
    public void actionModeOn() {

        // Set listener
        _freeFlowContainer.setOnItemClickListener(_onItemClickListenerActionMode);

        // drag and drop
        _freeFlowContainer.setOnItemLongClickListener(_onItemLongClickListenerActionMode);
    }






    /** Take the GridViews out of Action Mode.*/
    public void actionModeOff() {

        // Restores the normal-mode pair, the same listeners the constructor installs.
        _freeFlowContainer.setOnItemClickListener(_onItemClickListener);

        _freeFlowContainer.setOnItemLongClickListener(_onItemLongClickListenerPowerUser);
    }











    ////////////////////////////////////////////////////////////////////////////
    private ScaleGestureDetector.SimpleOnScaleGestureListener _simpleOnScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // Per-gesture accumulator, reset at each gesture start so one pinch never carries over the
        // previous one's zoom.
        private float scaleFactor =
                Constants.SCALE_FACTOR_DEFAULT;



        @Override
        public boolean onScaleBegin(ScaleGestureDetector s) {
            scaleFactor =
                    Constants.SCALE_FACTOR_DEFAULT;
            return true;
        }



        @Override
        public boolean onScale(ScaleGestureDetector s) {
            // Scale steps multiply: starting from the default, two events of 1.2 and 1.5 give the
            // default times 1.8. That value is then clamped between SCALE_FACTOR_MIN and
            // SCALE_FACTOR_MAX before the next step.
            scaleFactor *= s.getScaleFactor();

            // don't let the object get too small or too large.
            scaleFactor =
                 Math.max(
                      Constants.SCALE_FACTOR_MIN,
                           Math.min(
                                  scaleFactor,
                                          Constants.SCALE_FACTOR_MAX));

            return true;
        }



        @Override
        public void onScaleEnd(ScaleGestureDetector s) {

            // Only the value left at the end of the gesture is tested; zoom-in is checked first,
            // and a value between the two thresholds changes nothing.
            if (scaleFactor >=
                    Constants.SCALE_FACTOR_THRESHOLD_ZOOM_IN) {

                zoomIn();
            }
            else if (scaleFactor <=
                    Constants.SCALE_FACTOR_THRESHOLD_ZOOM_OUT) {

                zoomOut();
            }
        }
    };






    /**
     * Order matters: the adapter's scale must change before setFFLayout reads it to choose a
     * layout, and the sandbox notify comes last so it draws with that layout.
     */
    public void zoomIn() {
        // set the data for the adapter
        _adapter.zoomIn();

        // set the FreeFlow layout
        setFFLayout();

        // this must be called after the adapter data has been set.
        notifyDataSetChanged_Sandbox();
    }






    /**
     * Same sequence as zoomIn, with the adapter stepping its scale the other way.
     */
    public void zoomOut() {
        _adapter.zoomOut();

        setFFLayout();

        // this must be called after the adapter data has been set.
        notifyDataSetChanged_Sandbox();
    }


















    ////////////////////////////////////////////////////////////////////////////
    /** Show the Popup Window, at the regular position.
     */
    private void showPopup(
            View anchor,
            final String cameraId,
            boolean canChangeSettings,
            boolean canLiveVideo) {

        // The two lists run in parallel, so label i belongs to key i, and the adapter maps a
        // tapped row back to its key. Example: with no live-video right, settings allowed and a
        // non-development build, the keys are 1, 2, 3; tapping the first row selects key 1, camera
        // settings.
        final List<String> listKeysValues =
                new ArrayList<>();

        final List<Integer> listKeys =
                new ArrayList<>();

        // keys: 0 live video, 1 settings, 2 hold, 3 save image, 10 motion settings
        if (canLiveVideo) {

            listKeys.
                    add(0);

            listKeysValues.
                    add(_handlerActivity.
                            getResourceString(R.string.livevideo_title));
        }


        
        if (canChangeSettings) {

            listKeys.
                    add(1);

            listKeysValues.
                    add(_handlerActivity.
                            getResourceString(R.string.dashboard_programmatic_cameraSettings));
        }

        listKeys.
                add(2);

        listKeysValues.
                add(_handlerActivity.getResourceString(R.string.dashboard_programmatic_hold));

        listKeys.
                add(3);

        listKeysValues.
                add(_handlerActivity.getResourceString(R.string.dashboard_programmatic_saveImage));

        // The motion-settings entry is offered only in development deployments.
        if (Constants.DEPLOYMENT_TYPE == E_DeploymentType.DEVELOPMENT) {
            listKeys.
                    add(10);

            listKeysValues.
                    add(_handlerActivity.getResourceString(R.string.motionsettings_title));
        }


        AdapterListTextWithKeys adapter =
                new AdapterListTextWithKeys(
                        _context,
                        listKeysValues,
                        listKeys);


        final ListPopupWindow listPopupWindow =
                new ListPopupWindow(_context);

        listPopupWindow.setBackgroundDrawable(
                new ColorDrawable(
                        ContextCompat.getColor(
                                _context,
                                R.color.white)));

        listPopupWindow.setAdapter(adapter);


        listPopupWindow.setAnchorView(anchor);

        listPopupWindow.setModal(true);


        listPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);


        // Set the size of the popup window
        final int lpw_width =
                UtilScreen.convertDpToPx(_context, 175);
        // The 175 dp width is converted to pixels for the current screen density.
        listPopupWindow.setWidth(lpw_width);


        listPopupWindow.setOnItemClickListener((parent, itemView, position, id) -> {


            // The popup is dismissed before any action runs, so it is gone whether the action
            // opens a new screen or updates in place.
            listPopupWindow.dismiss();

            int key =
                    adapter.getKey(position);
            
            final Activity activity =
                    _handlerActivity.getActivity();

            switch (key) {

                case 0:
                    // open the live video of the camera
                    UtilEELiveVideo.startActivityLiveVideo(
                            _handlerActivity.getActivity(),
                            cameraId);

                    break;

                case 2: {

                    // toggle the hold state of the camera
                    _handlerActivity.getActivity().runOnUiThread(() -> {

                        // The read and flip of isHold happen inside one write transaction, which
                        // commits before the Realm closes.
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.beginTransaction();

                            EENCamera cameraToUpdate =
                                    EENCamera.get(realm, cameraId);

                            cameraToUpdate.realmSet$isHold(
                                    !cameraToUpdate.realmGet$isHold());

                            realm.commitTransaction();
                        }

                        // update the view
                        AdapterFFPane mainAdapter =
                                ((ActivityDashboard) _handlerActivity.getActivity()).holderGrid.getMainContainer()._adapter;

                        // The refresh goes through the main container's adapter, reached from the
                        // dashboard activity; if it has no view for this camera, nothing is
                        // redrawn.
                        ViewPane vp =
                                mainAdapter.getViewForCameraId(cameraId);

                        if (vp != null) {
                            // updateView is given the Realm stored by the base class, not the one
                            // just closed, along with the page's settings.
                            vp.updateView(
                                    (EENLayoutPane) vp.getTag(),
                                    mainAdapter.getPageOfPanes().getSettings(),
                                    _realm);

                            vp.requestLayout();
                        }

                    });

                    // Nothing follows the switch, so returning here ends the handler just as break
                    // would.
                    return;
                }

                case 1:
                    UtilEEActivity.navigateToActivitySettings(
                            activity,
                            cameraId);
                    break;

                case 3: {

                    // Save an image of the camera
                    _handlerActivity.saveImage(cameraId);
                    break;

                }

                case 10:
                    Intent intent = new Intent(activity, ActivityMotionSettings.class);

                    intent.putExtra("KEY_CAMERAID", cameraId);

                    activity.startActivity(intent);

                    break;
            }


        });


        // Any Throwable from show is caught and its stack trace printed; the popup then stays
        // hidden, and the long press still counts as handled.
        try {
            listPopupWindow.show();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }












}
