package com.velmetec.mobileapp.activity.dashboard;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.pager.AdapterPagerMockWithPageTitles;
import com.velmetec.mobileapp.fragment.FragmentMock;
import com.velmetec.mobileapp.view.android.ViewPager_WithPassThrough;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

/** This class is responsible for holding the ViewPager and all its stuff.
 * Mainly, some accessor methods, and another controller/handler.
 * This class is also responsible for holding the ViewPagerIndicator.*/
public class HolderDaViewPager extends HolderDa_Base
        implements
            ListenerOfDaActionBar__I {

    private static final String TAG =
            "HolderDaViewPager";

    private ActivityDashboard.ActivityDashboardHandler _handler;



    private ViewPager_WithPassThrough   _viewPager;
    private AdapterPagerMockWithPageTitles    _adapter;



    private TitlePageIndicator      _viewPagerIndicator;



    /**
     * Only onPageSelected() updates this, so it stays at 0 until the first page change the pager
     * reports.
     */
    private int _currentIndex =
            0;




    // when we enter an action mode, this keeps the page titles so they can be
    // restored when the action mode ends.
    private List<String> _timeCapsulePageTitles =
            new ArrayList<>();



    /** The listeners that want to be notified about this data.*/
    private List<ListenerOfDaViewPager__I>  _listeners =
            new ArrayList<>();


    public HolderDaViewPager(
            ActivityDashboard.ActivityDashboardHandler h) {

        super(h);

        _handler = h;


        ////////////////////////////////////////////////////////////////////////
        _viewPager        =
                (ViewPager_WithPassThrough) h.findViewById(
                R.id.activity_dashboard_viewpager);

        _adapter     =
                new AdapterPagerMockWithPageTitles(
                        h,
                        h.getSupportFragmentManager());

        // The adapter must be set before the indicator is attached, because
        // TitlePageIndicator.setViewPager() rejects a pager that has no adapter.
        _viewPager.setAdapter(_adapter);

        ////////////////////////////////////////////////////////////////////////
        _viewPagerIndicator =
                (TitlePageIndicator) h.findViewById(
                R.id.activity_dashboard_viewpager_indicator);

        _viewPagerIndicator.setViewPager(_viewPager);

        // The indicator registers itself as the pager's page change listener and forwards events,
        // so the listener goes here; setting it on the pager directly would replace the
        // indicator's own listener.
        _viewPagerIndicator.setOnPageChangeListener(_onPageChangeListener);
    }

    public void onConfigurationChanged() {

    }




    ////////////////////////////////////////////////////////////////////////////
    public int getCurrentIndex() {
        return _currentIndex;
    }


    public int getCount() {
        return _adapter.getCount();
    }


    public void setViewBehind(View v) {
        _viewPager.setPassthroughView(v);
    }


    /** Set the pages for the dashboard.*/
    public void setPages(List<String> pageTitles) {

        // Each title gets one FragmentMock, so the fragment count and the title count stay equal.
        // An empty list leaves the pager with no pages.
        int howManyPages =
                pageTitles.size();

        List fragments =
                new ArrayList<>();

        for (int i = 0; i < howManyPages; ++i) {
            fragments.add(new FragmentMock());
        }

        _adapter.setFragments(fragments);
        _adapter.setPageTitles(pageTitles);

        _adapter.notifyDataSetChanged();

        // The indicator does not observe the adapter, so it needs its own notify to redraw the
        // titles.
        _viewPagerIndicator.notifyDataSetChanged();
    }



    /** Add a page with the given title to the dashboard.*/
    public void addPage(String title) {
        _adapter.addFragment(title);
        _adapter.notifyDataSetChanged();
        _viewPagerIndicator.notifyDataSetChanged();
    }



    /** Remove the page at the given index. */
    public void removePage(int pageIndex) {
        _adapter.removeFragment(pageIndex);
        _adapter.notifyDataSetChanged();
        _viewPagerIndicator.notifyDataSetChanged();
    }


    /** Update the title of the page at index "pageIndex". */
    public void updatePageTitleAt(
            int pageIndex, String pageTitle) {

        // nothing to update
        if (pageIndex < 0 ||
            pageIndex >= _adapter.getCount()) {
            // An index outside 0 to count-1 is ignored without any error. For example, with 3
            // pages, index 3 does nothing.
            return;
        }

        _adapter.updatePageTitleAt(pageIndex, pageTitle);

        _adapter.notifyDataSetChanged();
        _viewPagerIndicator.notifyDataSetChanged();
    }





    /** Change pageIndex to the given index.*/
    public void changePageIndex(int index) {
        // _currentIndex is not set here. It follows later through onPageSelected(), and only if
        // the page really changes.
        _viewPager.setCurrentItem(index);
    }








    /** Put the ViewPager into "action mode". This means that all of the page
     * indicators, except for page indicator at "index", should have no labels.
     */
    public void actionModeOn(int index) {

        if (index < 0) {
            Log.w(TAG, "actionModeOn()::Negative page index");
            return;
        }



        // 0. set it so that all the other pages have blank titles (get rid of
        // the other labels)

        _adapter.notifyDataSetChanged();

        // save the current page titles so they can be restored in
        // actionModeOff().

        _timeCapsulePageTitles =
                _adapter.getPageTitles();

        // something went wrong
        if (_timeCapsulePageTitles.size() == 0) {
            // An empty title list is treated as a failure. A toast is shown and the titles
            // currently on screen stay as they are.
            _handler.showToast(
                    R.string.error_fetching_page_titles);
            return;
        }

        // an index past the last page (say, of a removed page) has no title to keep
        if (index >= _timeCapsulePageTitles.size()) {
            return;
        }

        // The blank list keeps one entry per page, so the indicator still has a title for every
        // page. For example, titles ["A","B","C"] with index 1 become ["","B",""].
        List<String> actionModePageTitles =
                new ArrayList<>();

        for (int i = 0; i < _timeCapsulePageTitles.size(); ++i) {
            actionModePageTitles.add("");
        }

        // display the title of the page at "index" only.
        actionModePageTitles.set(
                index,
                _timeCapsulePageTitles.get(index));

        // A new list is installed and the saved list is never modified here, so actionModeOff()
        // can put the saved titles back.
        _adapter.setPageTitles(actionModePageTitles);

        _adapter.notifyDataSetChanged();

        _viewPagerIndicator.notifyDataSetChanged();
    }



    /** Remove the weird blank labels, all pages should show labels again.*/
    public void actionModeOff() {


        // remove the blank titles by inserting the previously saved page
        // titles.
        _adapter.setPageTitles(_timeCapsulePageTitles);

        _adapter.notifyDataSetChanged();

        _viewPagerIndicator.notifyDataSetChanged();
    }






    ////////////////////////////////////////////////////////////////////////////
    public void registerListener(ListenerOfDaViewPager__I listener) {
        // There is no unregister, and adding the same listener twice makes it receive every event
        // twice.
        _listeners.add(listener);
    }





    ////////////////////////////////////////////////////////////////////////////
    // ListenerOfDaActionBar__I callback methods.

    @Override
    public boolean onNavigationItemSelected(int itemPosition) {
        // Returning true marks the navigation item as handled. The resulting page change then
        // reaches listeners through onPageSelected().
        _viewPager.setCurrentItem(itemPosition);
        return true;
    }






    ////////////////////////////////////////////////////////////////////////////


    private ViewPager.OnPageChangeListener _onPageChangeListener =
            new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // _currentIndex is updated before listeners run, so getCurrentIndex() already returns
            // the new page inside the callback. For example, a swipe from page 0 to page 2 reports
            // (0, 2).
            int from =
                    _currentIndex;

            int to =
                    position;

            _currentIndex =
                    to;

            listeners_onNewPageSelected(from, to);
        }


        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {

            listeners_onScroll(position, positionOffset, positionOffsetPixels);
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            // SCROLL_STATE_SETTLING raises no event. A scroll that starts without a drag, such as
            // a smooth setCurrentItem(), can therefore end with onScrollEnd() and no
            // onScrollBegin() before it.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                listeners_onScrollEnd();
            }
            else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                listeners_onScrollBegin();
            }
        }
    };










    ////////////////////////////////////////////////////////////////////////////
    // Below are the listener callback methods.

    private void listeners_onScrollBegin() {
        // Listeners are called in registration order, on the thread that delivered the pager
        // callback.
        for (ListenerOfDaViewPager__I listener : _listeners) {
            listener.onScrollBegin();
        }
    }

    private void listeners_onScroll(
            int position, float positionOffset, int positionOffsetPixels) {

        for (ListenerOfDaViewPager__I listener : _listeners) {
            listener.onScroll(
                    position,
                    positionOffset,
                    positionOffsetPixels);
        }
    }

    private void listeners_onScrollEnd() {
        for (ListenerOfDaViewPager__I listener : _listeners) {
            listener.onScrollEnd();
        }
    }

    private void listeners_onNewPageSelected(int from, int to) {
        for (ListenerOfDaViewPager__I listener : _listeners) {
            listener.onNewPageSelected(from, to);
        }
    }




}
