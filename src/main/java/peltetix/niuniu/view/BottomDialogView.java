/*
 * A bottom-anchored dialog offering buy, sell and cancel for one stock row. Each button reports a
 * result code, the stock bean and its list position to the DialogClickListener given at
 * construction, then dismisses. onCreate stretches the window to the full screen width and pins it
 * to the bottom, then finds the buttons and attaches listeners, so initView must run before
 * setListener. The context must be an Activity, because it is cast both for the display metrics
 * and for the finishing check.
 */
package peltetix.niuniu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.StockBean;

/****
 * 
 * 
 *         自選股dialog
 */
public class BottomDialogView extends Dialog {
	private Context context;
	private Button btn_buy;
	public Button btn_cancle;
	public Button btn_sell;
	DialogClickListener dialogClickListener;
	StockBean bean;
	int position;

	/**
	 * Result codes passed as the first argument of onDialogClick; the cancel button reports
	 * RESULT_ATTENTION, not a separate cancel code.
	 */
	public static final int RESULT_BUY = 0;
	public static final int RESULT_SELL = 1;
	public static final int RESULT_ATTENTION = 2;

	public BottomDialogView(Context context, StockBean bean, int position,
			DialogClickListener dialogClickListener) {
		super(context, R.style.SecurityQuitdialog);
		this.context = context;
		this.dialogClickListener = dialogClickListener;
		this.bean = bean;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dm.widthPixels; // 宽度设置为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		initView();
		setListener();
	}

	private void initView() {
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_sell = (Button) findViewById(R.id.btn_sell);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		// Buy and sell stay enabled only when tradetype is "1", "11", "31" or "34"; any other
		// value disables both and greys their text. tradetype must not be null here.
		if (!bean.tradetype.equals("1") && !bean.tradetype.equals("11")
				&& !bean.tradetype.equals("31") && !bean.tradetype.equals("34")) {
			btn_buy.setEnabled(false);
			btn_buy.setTextColor(Color.parseColor("#d6d6d8"));
			btn_sell.setEnabled(false);
			btn_sell.setTextColor(Color.parseColor("#d6d6d8"));
		}
	}

	public void show() {
		// Skips showing when the owning Activity is finishing, so no window is added to an
		// Activity that is going away.
		if (!((Activity) context).isFinishing())
			super.show();
	}

	private void setListener() {
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener must be non-null and runs before dismiss, so it sees the dialog
				// still showing.
				dialogClickListener.onDialogClick(RESULT_BUY, bean, position);
				dismiss();
			}
		});
		btn_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogClickListener.onDialogClick(RESULT_SELL, bean, position);
				dismiss();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogClickListener
						.onDialogClick(RESULT_ATTENTION, bean, position);

				dismiss();
			}
		});

	}

	/**
	 * 自定义弹出框接口方法
	 * 
	 */
	public interface DialogClickListener {
		/**
		 * 
		 * @param result
		 *            用户选择的结果
		 * @param bean
		 *            股票数据
		 * @param position
		 *            当前位置
		 */
		public void onDialogClick(int result, StockBean bean, int position);
	}
}
