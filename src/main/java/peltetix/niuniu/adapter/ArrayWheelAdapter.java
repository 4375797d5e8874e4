/*
 * Wheel adapter over a fixed array. getItem reuses the view given to it, or builds a styled,
 * centred TextView through getEmptyItem, then fills it with the item's toString. The observer
 * methods do nothing, because the array never signals changes.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的数组adapter，每项是一个居中的TextView；数组内容不变
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A convertView passed in must be a TextView, such as one built by getEmptyItem; otherwise
		// the cast fails.
		TextView view = (TextView) getEmptyItem(convertView, parent);
		// A null item throws here, and so does an index outside 0..length-1.
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// The one-argument setTextSize reads the value in sp.
		view.setTextSize(18);
		view.setTextColor(Color.parseColor("#333333"));
		// Ten density-independent pixels turned into pixels: at density 2.0 this is 20 px above
		// and below the text.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	// 数组不变，无需通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
