/*
 * Lets a ViewPager put off creating Laziable pages. Each page change runs startUpdate, then
 * instantiateItem, destroyItem and setPrimaryItem, then finishUpdate. All fragment operations of
 * one round go into one transaction, which finishUpdate commits at once. A pending page lives only
 * in mLazyItems until setPrimaryItem or showLazyItem adds it under a tag built from the container
 * id and the item id, and instantiateItem later finds that tag to attach the page again.
 */
package com.selredex.gamecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment pager adapter that adds a {@link Laziable} fragment to the FragmentManager only when its
 * page is first shown: when it becomes the pager's current page, or when LazyViewPager scrolls it
 * into view. Until then the page is held as a pending fragment with no view. Other fragments are
 * added at once, as with a FragmentPagerAdapter. Pages that leave the pager are detached, not
 * destroyed, and are attached again when they come back.
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

	/**
	 * Marks a fragment whose creation waits until its page is shown.
	 */
	public interface Laziable {
	}

	private final FragmentManager mFragmentManager;
	/**
	 * The transaction shared by one update round; it is null between rounds.
	 */
	private FragmentTransaction mCurTransaction = null;
	/**
	 * The page whose menu and user-visible hint are on; all other pages have them off.
	 */
	private Fragment mCurrentPrimaryItem = null;
	/**
	 * Laziable fragments handed to the pager but not added yet, by position.
	 */
	private final SparseArray<Fragment> mLazyItems = new SparseArray<Fragment>();

	public LazyFragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * The fragment for a position; called once per position unless the FragmentManager already
	 * holds it.
	 */
	public abstract Fragment getItem(int position);

	public long getItemId(int position) {
		// The id goes into the fragment tag, so with the position as id a page is found again only
		// while it stays at the same position.
		return position;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// The tag includes the container id, so a pager without an id could not find its fragments
		// again.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String name = makeFragmentName(container.getId(), getItemId(position));
		// The tag finds fragments the manager kept through a detach, as well as fragments restored
		// with the activity's state.
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			// Shown before: only its view was taken down, so it comes back at once.
			beginTransaction().attach(fragment);
		} else {
			fragment = getItem(position);
			if (fragment instanceof Laziable) {
				// The pending fragment is returned as the page object with no view yet, so
				// isViewFromObject matches no view until it is added.
				mLazyItems.put(position, fragment);
			} else {
				beginTransaction().add(container.getId(), fragment, name);
			}
		}
		// Pages other than the current one start hidden, with their menu and user-visible hint
		// off.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	/**
	 * Whether the page at this position waits to be shown for the first time.
	 */
	public boolean isLazyItem(int position) {
		return mLazyItems.get(position) != null;
	}

	/**
	 * Adds the pending fragment of this position, if any, so its page gets a view. Call between
	 * startUpdate and finishUpdate.
	 */
	public void showLazyItem(ViewGroup container, int position) {
		Fragment fragment = mLazyItems.get(position);
		if (fragment != null) {
			// The fragment leaves the pending set before it is added, so a second call for the
			// same position does nothing.
			mLazyItems.remove(position);
			beginTransaction().add(container.getId(), fragment,
					makeFragmentName(container.getId(), getItemId(position)));
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// This is an identity check; a pending fragment was never added, and detach works only on
		// added fragments.
		if (mLazyItems.get(position) == fragment) {
			// Never shown, so never added: nothing to take down.
			mLazyItems.remove(position);
			return;
		}
		// Detach keeps the fragment in the manager under its tag and drops only its view, so
		// instantiateItem can attach it again.
		beginTransaction().detach(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// The current page is shown, so a pending fragment is created now.
		showLazyItem(container, position);
		// The hints are swapped only when the page changes, so repeated calls for the same page do
		// nothing beyond showLazyItem.
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Committing now makes the added views exist before the ViewPager lays them out;
			// allowing state loss keeps a commit after onSaveInstanceState from throwing, but that
			// change is then lost on restore.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's object is its fragment, and its view is the fragment's view; a pending fragment
		// has none, so it matches no view.
		return ((Fragment) object).getView() == view;
	}

	private FragmentTransaction beginTransaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}

	private static String makeFragmentName(int viewId, long id) {
		// For container id 7 and position 2 this gives "lazy:switcher:7:2".
		return "lazy:switcher:" + viewId + ":" + id;
	}
}
