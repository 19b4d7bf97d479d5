/*
 * Keeps an action bar's tabs and a ViewPager on the same page. addTab appends a TabInfo to the
 * list and adds an action bar tab tagged with that TabInfo, so a TabInfo's list index is its page
 * position; getItem builds a fragment from the TabInfo at that index. The constructor sets this
 * object neither as the pager's adapter nor as its page change listener, so the caller must do
 * both. After that, a swipe selects the matching tab through onPageSelected, and a tab click moves
 * the pager through onTabSelected. When a tab is left, onTabUnselected finishes the action mode of
 * its fragment.
 */
package com.zensadex.android.voicecontrolcommons.d.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.ActionModeProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	private final ActionBarActivity activity;
	private final ActionBar actionBar;
	private List<TabInfo> tabs = new ArrayList<TabInfo> ();
	private final ViewPager viewPager;

	public TabPagerAdapter (final ActionBarActivity activity, final ViewPager viewPager) {
		// Fragments are managed by the activity's support fragment manager.
		super (activity.getSupportFragmentManager ());
		this.activity = activity;
		actionBar = activity.getSupportActionBar ();
		this.viewPager = viewPager;
	}

	public final void addTab (final CharSequence name, final Class<? extends Fragment> fragmentClass) {
		final TabInfo info = new TabInfo (fragmentClass);
		final ActionBar.Tab tab = actionBar.newTab ();
		tab.setText (name);
		tab.setTabListener (this);
		tab.setTag (info);
		tabs.add (info);
		actionBar.addTab (tab);
		// Notifying after each add makes the pager read the new page count from getCount.
		notifyDataSetChanged ();
	}

	// Creates the fragment for the given page.
	@Override
	public final Fragment getItem (final int position) {
		final TabInfo info = tabs.get (position);
		return Fragment.instantiate (
				activity, info.fragmentClass.getName (), info.arguments);
	}

	// Number of pages.
	@Override
	public final int getCount () {
		return tabs.size ();
	}

	// Keeps the selected action bar tab (and its drop-down spinner, if shown) in step with the page.
	@Override
	public final void onPageSelected (final int position) {
		actionBar.setSelectedNavigationItem (position);
		// If any reflection step fails, only the spinner stays out of step; the tab selection
		// above has already been made.
		try {
			// The bar view is looked up by the app's own id first; if the layout has no such view,
			// the platform's android:id/action_bar is resolved by name.
			View tab_host = activity.findViewById (R.id.action_bar);
			if (tab_host == null) {
				final String pkg = "android";
				final String str_id = "action_bar";
				final String asset = "id";
				final int id = activity.getResources ().getIdentifier (str_id, asset, pkg);
				tab_host = activity.findViewById (id);
			}
			// Reflection reaches the bar's private tab scroll view and then its tab spinner, the
			// drop-down shown when the tabs are collapsed; either may be null, and then nothing
			// more is done.
			final Field tabScrollViewFld = tab_host.getClass ().getDeclaredField ("mTabScrollView");
			tabScrollViewFld.setAccessible (true);
			final Object tabScrollView = tabScrollViewFld.get (tab_host);
			if (tabScrollView != null) {
				final Field tabSpinnerFld = tabScrollView.getClass ().getDeclaredField ("mTabSpinner");
				tabSpinnerFld.setAccessible (true);
				final Object tabSpinner = tabSpinnerFld.get (tabScrollView);
				if (tabSpinner != null) {
					// getSuperclass is needed because setSelection(int, boolean) and requestLayout
					// are looked up on the spinner's parent class, and getDeclaredMethod searches
					// only the class it is called on; passing false selects without animation.
					final Method setSelectionMeth = tabSpinner.getClass ().getSuperclass ().getDeclaredMethod ("setSelection", int.class, boolean.class);
					setSelectionMeth.invoke (tabSpinner, position, false);
					final Method requestLayoutMeth = tabSpinner.getClass ().getSuperclass ().getDeclaredMethod ("requestLayout");
					requestLayoutMeth.invoke (tabSpinner);
				}
			}
		} catch (final IllegalArgumentException e) {
			// ignore
		} catch (final IllegalAccessException e) {
			// ignore
		} catch (final NoSuchFieldException e) {
			// ignore
		} catch (final NoSuchMethodException e) {
			// ignore
		} catch (final InvocationTargetException e) {
			// ignore
		}
	}

	@Override
	public final void onTabSelected (final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
		final TabInfo tabInfo = (TabInfo) tab.getTag ();
		// Identity comparison works because each tab's tag is the same TabInfo instance stored in
		// tabs.
		for (int i = 0; i < tabs.size (); i++) {
			if (tabs.get (i) == tabInfo) {
				viewPager.setCurrentItem (i);
				return;
			}
		}
	}

	@Override
	public final void onTabUnselected (final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
		final TabInfo tabInfo = (TabInfo) tab.getTag ();

		for (int i = 0; i < tabs.size (); i++) {
			if (tabs.get (i) == tabInfo) {
				// instantiateItem returns the fragment the fragment manager already holds for this
				// position, or creates one; finishing its action mode keeps a contextual bar from
				// staying open after the user switches tabs.
				final Fragment fragment = (Fragment) instantiateItem (viewPager, i);
				if (fragment != null && (fragment instanceof ActionModeProvider)) {
					final ActionMode mode = ((ActionModeProvider) fragment).getActionMode ();
					if (mode != null) {
						mode.finish ();
					}
				}
			}
		}
	}

	@Override
	public final void onTabReselected (final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
		return;
	}

	@Override
	public final void onPageScrolled (final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged (final int state) {
	}
}
