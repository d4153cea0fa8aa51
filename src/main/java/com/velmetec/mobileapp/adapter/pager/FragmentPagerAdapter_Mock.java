/*
 * Serves pager pages from a plain list of Fragment_BasePageTitle instances, each of which supplies
 * its own tab title. add and reset change the list without notifying the pager.
 */
package com.velmetec.mobileapp.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class FragmentPagerAdapter_Mock
    extends FragmentPagerAdapter
{
  private List<Fragment_BasePageTitle> _fragments = new ArrayList<>();
  
  public FragmentPagerAdapter_Mock(FragmentManager fragmentManager)
  {
    super(fragmentManager);
  }
  
  public void add(Fragment_BasePageTitle fragment)
  {
    _fragments.add(fragment);
  }
  
  public void reset()
  {
    _fragments.clear();
  }
  
  @Override
  public Fragment getItem(int position)
  {
    // There is no bounds check, so an out-of-range position makes the list throw
    // IndexOutOfBoundsException.
    return _fragments.get(position);
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  {
    // The title comes from the fragment at that position, so a bad position throws here too.
    return _fragments.get(position).getPageTitle();
  }
  
  @Override
  public int getCount()
  {
    return _fragments.size();
  }
}
