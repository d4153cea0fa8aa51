/*
 * Wraps a FreeFlowContainer found by resource id, binds it to an AdapterFFPane over a
 * caller-supplied Realm, and picks one of five metro layouts from the adapter's current scale
 * factor. The constructor does all the wiring once: it turns off edge effects and cell animations,
 * builds every layout object up front and installs the adapter. Callers change the content through
 * setAdapter or the adapter's scale, then call setFFLayout followed by layoutInvalidated or a
 * notify method. The handler given to the adapter runs that invalidate-then-notify pair after a
 * drop.
 */
package com.velmetec.mobileapp.activity.dashboard.employees;

import android.content.Context;

import com.comcast.freeflow.animations.DefaultLayoutAnimator;
import com.comcast.freeflow.core.FreeFlowContainer;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.freeflow.FFLayoutMetroDefault;
import com.velmetec.mobileapp.freeflow.FFLayoutMetroZoomIn1;
import com.velmetec.mobileapp.freeflow.FFLayoutMetroZoomIn2;
import com.velmetec.mobileapp.pocu.EENLayoutPage;

import io.realm.Realm;

/** This class is here to satisfy some of the More of the OO needs I have.
 * This is used to abstract away the main FreeFlowContainer and the
 * mini FreeFlowContainers.*/
public class EmpDaFreeFlowContainer {


    private final static String TAG =
            "EmpDaFreeFlowContainer";




    protected ActivityDashboard.ActivityDashboardHandler _handlerActivity;


    protected final Context _context;
    /**
     * Stored and handed to the adapter but never opened or closed here, so its lifetime belongs to
     * the caller.
     */
    protected final Realm _realm;





    // Holds all the FreeFlow stuff: layout, and adapter.
    protected FreeFlowContainer     _freeFlowContainer;



    // The metro layouts.
    private FFLayoutMetroZoomIn2   _layoutZoomIn2;
    private FFLayoutMetroZoomIn1    _layoutZoomIn1;
    private FFLayoutMetroDefault    _layoutDefault;
    private FFLayoutMetroDefault    _layoutZoomOut1;
    private FFLayoutMetroDefault    _layoutZoomOut2;



    // The adapter of the FreeFlowContainer.
    protected AdapterFFPane _adapter;






    protected EmpDaFreeFlowContainer(
            ActivityDashboard.ActivityDashboardHandler handler,
            int freeFlowContainerResourceId,
            Realm realm) {


        _handlerActivity =
                handler;

        _context =
                handler.getContext();

        _realm =
                realm;

        _freeFlowContainer =
                (FreeFlowContainer) handler.findViewById(freeFlowContainerResourceId);

        _freeFlowContainer.setEdgeEffectsEnabled(false);

        // no cell addition or removal animations
        DefaultLayoutAnimator animator =
                (DefaultLayoutAnimator) _freeFlowContainer.getLayoutAnimator();

        // Both durations are zeroed on the container's own animator instance, so the setting holds
        // for every later data change and layout switch, not just the first.
        animator.newCellsAdditionAnimationDurationPerCell =
                0;

        animator.oldCellsRemovalAnimationDuration =
                0;


        // Each layout is created once and reused; setFFLayout only refreshes its parameters before
        // installing it. The two zoom-out slots are separate instances of the default metro layout
        // class, each keeping its own parameters.
        _layoutZoomIn2 =
                new FFLayoutMetroZoomIn2();

        _layoutZoomIn1 =
                new FFLayoutMetroZoomIn1(_context);

        _layoutDefault =
                new FFLayoutMetroDefault(_context);

        _layoutZoomOut1 =
                new FFLayoutMetroDefault(_context);

        _layoutZoomOut2 =
                new FFLayoutMetroDefault(_context);


        // The inner handler is bound to this container, which gives the adapter a way back to
        // layoutInvalidated and notifyDataSetChanged.
        _adapter =
                new AdapterFFPane(
                        handler.getContext(),
                        new EmpFreeFlowContainerHandler(),
                        realm);

        _freeFlowContainer.setAdapter(_adapter);
    }



    public class EmpFreeFlowContainerHandler {

        /**
         * The layout is invalidated before the notify, so after a drop the container recomputes
         * cell frames rather than reusing the old ones.
         */
        public void onActionDrop() {
            EmpDaFreeFlowContainer.this.layoutInvalidated();
            EmpDaFreeFlowContainer.this.notifyDataSetChanged();
        }

    }







    /**
     * Only hands the page to the adapter; no layout or notify call is made here, so callers follow
     * with setFFLayout and a notify.
     */
    public void setAdapter(EENLayoutPage pageOfPanes) {


        ////////////////////////////////////////////////////////////////////////
        _adapter.setPageOfPanes(pageOfPanes);

    }





    ////////////////////////////////////////////////////////////////////////////
    public void notifyDataSetChanged_Sandbox() {
        _freeFlowContainer.notifyDataSetChanged_Sandbox();
    }


    public void notifyDataSetChanged(){
        _freeFlowContainer.notifyDataSetChanged();
    }


    public void layoutInvalidated() {
        _freeFlowContainer.layoutInvalidated();
    }


    public void setX(int x) {
        _freeFlowContainer.setX(x);
    }





    ////////////////////////////////////////////////////////////////////////////
    public void setFFLayout() {


        ////////////////////////////////////////////////////////////////////////
        if (_adapter == null) {
            // With no adapter there is no scale to read, so the current layout is left untouched.
            return;
        }



        ////////////////////////////////////////////////////////////////////////
        E_ScaleFactorMobile scaleFactor =
                _adapter.getScaleFactorMobile();

        EENLayoutPage page =
                _adapter.getPageOfPanes();



        ////////////////////////////////////////////////////////////////////////
        switch (scaleFactor) {

            // Only this level's layout takes the context and page alone; every other level also
            // passes the adapter.
            case ZOOMIN_2:
                _layoutZoomIn2.updateLayoutParams(_context, page);
                _freeFlowContainer.setLayout(_layoutZoomIn2);
                break;

            case ZOOMIN_1:
                _layoutZoomIn1.updateLayoutParams(_context, page, _adapter);
                _freeFlowContainer.setLayout(_layoutZoomIn1);
                break;

            case DEFAULT:
                _layoutDefault.updateLayoutParams(_context, page, _adapter);
                _freeFlowContainer.setLayout(_layoutDefault);
                break;

            case ZOOMOUT_1:
                _layoutZoomOut1.updateLayoutParams(_context, page, _adapter);
                _freeFlowContainer.setLayout(_layoutZoomOut1);
                break;

            case ZOOMOUT_2:
                _layoutZoomOut2.updateLayoutParams(_context, page, _adapter);
                _freeFlowContainer.setLayout(_layoutZoomOut2);
                break;

            // Any other scale value keeps whatever layout the container already has.
            default:
                break;
        }
    }





    public void debug() {


    }













}
