/*
 * Serves pager pages from a list of FragmentMock instances, with tab titles in a separate list
 * matched to pages by index. setFragments replaces the pages and notifies the pager. setPageTitles
 * replaces the titles on their own. addFragment and removeFragment change both lists together but
 * do not notify. A position with no title falls back to a string resource fetched through the
 * dashboard handler.
 */
package com.velmetec.mobileapp.adapter.pager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.FragmentMock;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AdapterPagerMockWithPageTitles
  extends FragmentPagerAdapter
{
  private static final String TAG = "AdapterPagerMockWithPag";
  
  private ActivityDashboard.ActivityDashboardHandler _handler;
  private final List<FragmentMock> _fragments = new ArrayList<>();
  private final List<String> _pageTitles = new ArrayList<>();
  
  public AdapterPagerMockWithPageTitles(
    ActivityDashboard.ActivityDashboardHandler handler,
    FragmentManager fragmentManager)
  {
    super(fragmentManager);
    _handler = handler;
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  {
    // A position past the title list gets the shared no-title string, for example when
    // setFragments gave three pages but setPageTitles gave two titles.
    if(position >= 0 && position < _pageTitles.size())
      return _pageTitles.get(position);
    else
      return _handler.getResourceString(R.string.dashboard_programmatic_noTitle);
  }
  
  public List<String> getPageTitles()
  {
    // Returns a copy, so callers can edit it without changing the adapter's titles.
    return new ArrayList<>(_pageTitles);
  }
  
  public void setPageTitles(List<String> pageTitles)
  {
    _pageTitles.clear();
    _pageTitles.addAll(pageTitles);
  }
  
  public void updatePageTitleAt(int index, String pageTitle)
  {
    if(index >= 0 && index < _pageTitles.size())
      _pageTitles.set(index, pageTitle);
  }
  
  @Override
  public FragmentMock getItem(int position)
  {
    // An out-of-range position returns null instead of throwing.
    if(position >= 0 && position < getCount())
      return _fragments.get(position);
    else
      return null;
  }
  
  @Override
  public int getCount()
  {
    return _fragments.size();
  }
  
  public void setFragments(List<? extends FragmentMock> fragments)
  {
    _fragments.clear();
    _fragments.addAll(fragments);
    // addFragment and removeFragment do not call this.
    notifyDataSetChanged();
  }
  
  public void addFragment(String pageTitle)
  {
    _fragments.add(new FragmentMock());
    _pageTitles.add(pageTitle);
  }
  
  public void removeFragment(int position)
  {
    // Each list is bounds-checked on its own, so a position valid for only one list removes from
    // that list alone.
    if(position >= 0 && position < getCount())
      _fragments.remove(position);
    
    if(position >= 0 && position < _pageTitles.size())
      _pageTitles.remove(position);
  }
}
