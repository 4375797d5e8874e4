/*
 * A popup that lists the given strings and reports the tapped string to a listener along with the
 * id of the view it was shown for. The constructor sizes the window from a dp width and the item
 * count and then builds the list. showPop stores the view id before showing the popup. The click
 * handler passes that id and strs[position] on, then dismisses the window.
 */
package peltetix.niuniu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.StringListAdapter;
import peltetix.niuniu.inter.OnPopItemClickListener;
import peltetix.niuniu.util.Utils;

/**
 * 菜单popwindow
 */
public class StringListPopWindow extends PopupWindow {

	private Context mContext;
	private StringListAdapter mAdapter;
	private ListView lv_stringlist;
	private int viewId = 0;
	private OnPopItemClickListener mListener;
	
	private String[] strs;
	/**
	 * Kept in dp and reused by showPop as a negative x offset, which shifts the popup left by its
	 * own width from the anchor.
	 */
	private int popWidth;
	public StringListPopWindow(Context context, int width, String[] strings) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_stringlist, null);
		mContext = context;
		strs = strings;
		popWidth = width;
		// 设置pop窗口内容
		setContentView(contentView);
		// 设置pop窗口宽和高
		setWidth(Utils.Dp2Px(mContext, width));
		// One 41 dp row per item, capped at six: 3 items give 123 dp, and 10 items give 246 dp
		// with the rest reached by scrolling.
		if (strs.length <= 6) {
			setHeight(strs.length * Utils.Dp2Px(mContext, 41));
		} else {
			setHeight(Utils.Dp2Px(mContext, 41) * 6);
		}
		// 让pop获得焦点
		setFocusable(true);
		// Together with the transparent background set below, this lets a touch outside the window
		// dismiss it.
		setOutsideTouchable(true);
		// 刷新pop状态
		update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置popWindow背景
		setBackgroundDrawable(dw);
		// 初始化视图并设置监听
		initViewAndSetListener(contentView);
	}

	private void initViewAndSetListener(View contentView)
	{
		lv_stringlist = (ListView) contentView.findViewById(R.id.lv_stringlist);
		mAdapter = new StringListAdapter(mContext, strs);
		lv_stringlist.setAdapter(mAdapter);
		if (strs.length <= 8) {
			lv_stringlist.setVerticalScrollBarEnabled(true);
		}
		
		//设置点击监听器
		lv_stringlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener is optional; the popup closes after a click either way.
				if(mListener != null)
				{
					mListener.onPopItemClick( viewId, strs[position]);
					
				}
				dismiss();
			}
		});
		
	}
	
	public void showPop(View anchor, View txtView) {
		// The click handler reads viewId, so a click reports the id from the last showPop call, or
		// 0 before any.
		viewId = txtView.getId(); 
		showAsDropDown(anchor, -Utils.Dp2Px(mContext, popWidth), Utils.Dp2Px(mContext, 8) );
	}
	
	public void setOnPopItemClickListener(OnPopItemClickListener listener) {
		mListener = listener;
	}
}
