/*
 * Starts the app: shows three guide pages on the first launch, otherwise goes straight to
 * MainActivity. With the extra where="about" the pages are always shown and the final button just
 * closes the screen. enter() records that the guide was seen and opens MainActivity only on the
 * launch path.
 */
package peltetix.niuniu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. Shows the guide pages on the first start, then MainActivity. With where="about"
 * (MyAboutActivity) the guide is shown again and the last page goes back instead.
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewpager;
	private List<View> pages = new ArrayList<View>();
	/**
	 * True only when the "where" extra equals "about"; it decides both whether the guide is forced
	 * and what enter() does.
	 */
	private boolean fromAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromAbout = "about".equals(getIntent().getStringExtra("where"));
		// On the launch path a stored isFirstGuide value that StringUtils.isNull rejects means the
		// guide was seen; the return skips setContentView, so no layout is built.
		if (!fromAbout && !StringUtils.isNull(PreferencesUtil.getPref("isFirstGuide"))) {
			enter();
			return;
		}
		setContentView(R.layout.activity_guide);
		// Inflating with a null parent gives detached views that the pager attaches and detaches
		// itself.
		pages.add(getLayoutInflater().inflate(R.layout.guide_one, null));
		pages.add(getLayoutInflater().inflate(R.layout.guide_two, null));
		View last = getLayoutInflater().inflate(R.layout.guide_three, null);
		pages.add(last);
		last.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The pages are built up front; instantiateItem returns the view itself as the key, which
		// is why isViewFromObject compares by identity.
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void enter() {
		// From the about screen no flag is written and no new screen starts; finish() returns to
		// the caller.
		if (!fromAbout) {
			PreferencesUtil.setPref("isFirstGuide", "false");
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
