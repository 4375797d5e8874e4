/*
 * Binds a list of news entries, each a string map, to list rows and opens a detail screen when a
 * row is tapped. getView reads the hosting Activity's "where" intent extra three times. It uses it
 * to choose between digest and publish time, to pass the same mode to InformationDetailsActivity
 * on click, and to switch rows to a big-image-only layout for stocklesson. The context must
 * therefore be an Activity, or the casts fail. Rows come from CommonViewHolder, and pictures are
 * handed to ImageUtil through the image views' tags.
 */
package peltetix.niuniu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;

import java.util.HashMap;
import java.util.List;

public class AllDailyNewsAdapter extends BaseAdapter {
	Context context;
	/**
	 * Each map is read by key: id, title, digest, publish_time, background_pic and sltapp_pic.
	 */
	private List<HashMap<String, String>> listNews;

	public AllDailyNewsAdapter(Context context, List<HashMap<String, String>> listNews) {
		this.context = context;
		this.listNews = listNews;
	}

	@Override
	public int getCount() {
		return listNews.size();
	}

	/**
	 * Returns the position itself rather than the map, so callers needing the entry must index
	 * listNews.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> oneNews = listNews.get(position);
		final CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_daily_news, parent, position);
		final LinearLayout ll_news_item = (LinearLayout) holder.getViewID(R.id.ll_news_item);
		LinearLayout ll_zhuoying_news = (LinearLayout) holder.getViewID(R.id.ll_zhuoying_news);
		LinearLayout ll_havetext = (LinearLayout) holder.getViewID(R.id.ll_havetext);
		final View v_underline = holder.getViewID(R.id.v_underline);
		// The first row has no separator above it; every other row shows one.
		if (position == 0) {
			v_underline.setVisibility(View.GONE);
		} else {
			v_underline.setVisibility(View.VISIBLE);
		}
		// Both containers are set on every bind, so a reused row shows ll_news_item and hides
		// ll_zhuoying_news whatever state it had before.
		ll_news_item.setVisibility(View.VISIBLE);
		ll_zhuoying_news.setVisibility(View.GONE);
		ImageView iv_news_big = (ImageView) holder.getViewID(R.id.iv_news_big);
		ImageView iv_news = (ImageView) holder.getViewID(R.id.iv_news);
		TextView tv_title = (TextView) holder.getViewID(R.id.tv_title);
		TextView tv_content = (TextView) holder.getViewID(R.id.tv_content);
		TextView tv_content_time = (TextView) holder.getViewID(R.id.tv_content_time);

		// Only background_pic decides the branch. When it is missing, both images get
		// placeholders; otherwise both tags are set (sltapp_pic may still be null) and display is
		// called on each view.
		if (StringUtils.isNull(oneNews.get("background_pic"))) {
			iv_news.setImageDrawable(context.getResources().getDrawable(R.drawable.news_empty));
			iv_news_big.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default));
		} else {
			iv_news.setTag(oneNews.get("sltapp_pic"));
			iv_news_big.setTag(oneNews.get("background_pic"));

			ImageUtil util = new ImageUtil();
			util.display(iv_news);
			util.display(iv_news_big);
		}
		tv_title.setText(oneNews.get("title"));
		tv_content.setText(oneNews.get("digest"));
		// In businessskill mode the row shows publish_time in place of the digest; with no extra
		// or any other value, the digest is shown.
		if (!StringUtils.isNull((((Activity) context).getIntent().getStringExtra("where")))
				&& ((Activity) context).getIntent().getStringExtra("where").equals("businessskill")) {
			tv_content_time.setText(oneNews.get("publish_time"));
			tv_content_time.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content_time.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
		}
		ll_news_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The detail screen gets the entry id and, only for the four recognised modes, the
				// same where value; any other value is dropped.
				Intent intent = new Intent(context, InformationDetailsActivity.class);
				intent.putExtra("id", oneNews.get("id"));
				if (!StringUtils.isNull((((Activity) context).getIntent().getStringExtra("where")))) {
					String intentStr = ((Activity) context).getIntent().getStringExtra("where");
					if (intentStr.equals("zhuoying")) {
						intent.putExtra("where", "zhuoying");
					} else if (intentStr.equals("stocklesson")) {
						intent.putExtra("where", "stocklesson");
					} else if (intentStr.equals("businessskill")) {
						intent.putExtra("where", "businessskill");
					} else if (intentStr.equals("jinritoutiao")) {
						intent.putExtra("where", "jinritoutiao");
					}
				}
				context.startActivity(intent);
			}
		});
		// 股市课堂
		if (!StringUtils.isNull((((Activity) context).getIntent().getStringExtra("where")))) {
			String intentStr = ((Activity) context).getIntent().getStringExtra("where");
			// Stock lesson rows show only the big image, 110dp tall and full width. These changes
			// are never undone for other modes. That stays consistent only because the extra
			// cannot change within one Activity. The big image's own layout params are resized
			// in place.
			if (intentStr.equals("stocklesson")) {
				ViewGroup.LayoutParams linearParams = iv_news_big.getLayoutParams();
				linearParams.height = Utils.Dp2Px(context, 110);
				linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				iv_news_big.setLayoutParams(linearParams);
				ll_havetext.setVisibility(View.GONE);
				iv_news_big.setVisibility(View.VISIBLE);
				v_underline.setVisibility(View.GONE);
			}
		}

		return holder.getConvertView();
	}
}
