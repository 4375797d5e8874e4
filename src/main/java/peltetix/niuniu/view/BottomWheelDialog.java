/*
 * A bottom-anchored, full-width dialog holding one wheel of strings. Callers fill it with
 * setChooseInfo and receive picks through OnWheelItemChoose, tagged with the caller's id in
 * mTextViewId. setChooseInfo works before or after onCreate: before, the values are only stored
 * and initView applies them; after, the adapter is rebuilt at once. Every wheel change reports the
 * new item, and a click reports the clicked item and then closes the dialog.
 */
package peltetix.niuniu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.ArrayWheelAdapter;
import peltetix.niuniu.view.WheelView.OnWheelChangedListener;
import peltetix.niuniu.view.WheelView.OnWheelClickedListener;
import peltetix.niuniu.view.WheelView.WheelView;

public class BottomWheelDialog extends Dialog implements OnWheelClickedListener,
		OnWheelChangedListener {

	private Context mContext;
	/**
	 * 外添加监听
	 */
	private OnWheelItemChoose mListener;
	/**
	 * 滚轮
	 */
	private WheelView mWheelView;
	/**
	 * 数据
	 */
	private String[] mChooseInfo = { "" };
	/**
	 * View id
	 */
	private int mTextViewId = 0;
	/**
	 * 当前选定的数据
	 */
	private int mCurrentId = 0;

	public BottomWheelDialog(Context context) {
		super(context, R.style.SecurityQuitdialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottomwheel);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dm.widthPixels; // 宽度设置为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		initView();
		setListener();
	}

	/**
	 * 添加监听器
	 */
	private void setListener() {
		mWheelView.addClickingListener(this);
		mWheelView.addChangingListener(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mWheelView = (WheelView) findViewById(R.id.mWheelView);
		mWheelView
				.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
						mChooseInfo));
		// mCurrentId is not range-checked here; it must be a valid index into mChooseInfo.
		mWheelView.setCurrentItem(mCurrentId);
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// 确定
		if (mListener != null)
			mListener.itemChoose(mTextViewId, mChooseInfo[itemIndex]);
		// Dismisses even when no listener is set; itemIndex indexes mChooseInfo directly, so it
		// must lie inside the array.
		dismiss();
	}

	/**
	 * 设置选择框数据
	 * 
	 * @param textViewId
	 * @param currentId
	 * @param chooseInfo
	 */
	public void setChooseInfo(int textViewId, int currentId, String[] chooseInfo) {
		// A null array becomes one empty-string entry, so the wheel and the index lookups always
		// have at least one item.
		if (chooseInfo != null)
			this.mChooseInfo = chooseInfo;
		else
			this.mChooseInfo = new String[] { "" };
		this.mTextViewId = textViewId;
		this.mCurrentId = currentId;
		// mWheelView stays null until onCreate, so before that the values are only stored and
		// initView later applies them.
		if (mWheelView != null) {
			mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
					mChooseInfo));
			mWheelView.setCurrentItem(mCurrentId);
		}
	}

	/**
	 * 设置控件ID
	 * 
	 * @param id
	 */
	public void setId(int id) {
		// Changes only the tag sent to the listener; wheel data and selection stay as they are.
		this.mTextViewId = id;
	}

	/**
	 * 监听器的设置
	 * 
	 * @param Listener
	 *            the mListener to set
	 */
	public void setOnWheelItemChooseListener(OnWheelItemChoose Listener) {
		this.mListener = Listener;
	}

	/**
	 * Reports on every change the wheel signals, without dismissing, so the listener can be called
	 * many times before a click closes the dialog.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// 选着变化
		if (mListener != null)
			mListener.itemChoose(mTextViewId, mChooseInfo[newValue]);
	}

	/**
	 * 滚轮选择后接口
	 * 
	 */
	public interface OnWheelItemChoose {
		public void itemChoose(int id, String info);
	}

}
