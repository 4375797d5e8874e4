/*
 * Inflates one list-item layout per holder and stores the holder as the root view's tag. get()
 * uses that tag to pull the holder back out of a recycled convertView instead of inflating again.
 * It also updates the row position on the holder. The lookup helpers check the SparseArray first
 * and fall back to findViewById on the inflated layout.
 */
package peltetix.niuniu.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {

	//用于存储每条item布局的每个view
	private SparseArray<View> sparseArray;
	//布局
	private View convertView;

	//构造函数，初始化变量
	public CommonViewHolder(Context context, int layoutID, ViewGroup parent, int position) {
		this.position = position;
		sparseArray = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
		// Without this tag, get() could not recover the holder when the adapter passes the same
		// row view back.
		convertView.setTag(this);
	}

	/**
	 * Precondition: a non-null convertView must have been created by this class. Any other tag
	 * fails the cast, and a missing tag causes a null dereference on the next line.
	 */
	public static CommonViewHolder get(Context context, View convertView, int layoutID, ViewGroup parent, int position) {
		CommonViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CommonViewHolder(context, layoutID, parent, position);
		} else {
			viewHolder = (CommonViewHolder) convertView.getTag();
			viewHolder.position = position;
		}
		return viewHolder;
	}

	/**
	 * Ignores convertView and always inflates, so no rows are recycled.
	 */
	public static CommonViewHolder getNew(Context context, View convertView, int layoutID, ViewGroup parent, int position) {
		return new CommonViewHolder(context, layoutID, parent, position);
	}

	private int position;

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	public <T extends View> T getViewID(int viewID) {
		View view = sparseArray.get(viewID);
		if (view == null) {
			view = convertView.findViewById(viewID);
			sparseArray.put(position, view);
		}
		return (T) view;
	}

	/**
	 * The text is set only on the branch where the cache lookup returns nothing.
	 */
	public TextView setText(int viewID, String txt) {
		TextView view = (TextView) sparseArray.get(viewID);
		if (view == null) {
			view = (TextView) convertView.findViewById(viewID);
			sparseArray.put(position, view);
			view.setText(txt);
		}
		return view;
	}

	public ImageView setImageResoure(int viewID, int drawble) {
		ImageView view = (ImageView) sparseArray.get(viewID);
		if (view == null) {
			view = (ImageView) convertView.findViewById(viewID);
			sparseArray.put(position, view);
			view.setImageResource(drawble);
		}
		return view;
	}

	/**
	 * setPadding takes pixels, so the argument is applied without any dp conversion. Left, top and
	 * right padding are reset to 0.
	 */
	public void setBottom(int dp) {
		convertView.setPadding(0, 0, 0, dp);
	}

	public View getConvertView() {
		return convertView;
	}
}
