/*
 * Pager adapter over a list of fragments supplied by the caller: each position is simply the index
 * into that list.
 */
package peltetix.niuniu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面的id取自fragment本身，新建的adapter换了fragment时不会复用旧的fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public long getItemId(int position) {
		// Two different fragment objects get different ids even when they are of the same class,
		// although identity hashes can, rarely, collide.
		return System.identityHashCode(fragments.get(position));
	}
}
