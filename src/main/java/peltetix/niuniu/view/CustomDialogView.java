/*
 * A centered message dialog, 90% of screen width, with a title, content, an optional hint and one
 * or two buttons. Constructors only store text and flags. onCreate inflates the layout, then runs
 * initView (visibility, button label, content alignment), setListener and setData in that order,
 * because the last two need the views initView finds. setBtnText, setContextSize and setBtnSize
 * touch those views directly, so they work only after onCreate, that is, after the first show.
 * Cancelability follows isBtn2 at show time.
 */
package peltetix.niuniu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import peltetix.niuniu.R;

public class CustomDialogView extends Dialog {
	private Context context;
	private Button btn_cusdialog_close;
	public Button btn_cusdialog_affirm;
	private TextView tv_cusdialog_hint, tv_cusdialog_title,
			tv_cusdialog_content;
	private String hint, title, content, ButtonText;
	/**
	 * mGravity picks the content alignment: 0 is left, 1 is horizontally centered, and any other
	 * value keeps the layout's own. btn_text is 1 only when the seven-argument constructor
	 * supplied ButtonText.
	 */
	private int mGravity, btn_text;
	private OnAffirmClickListener listener;
	private boolean isBtn2;

	public CustomDialogView(Context context, String title, String content,
			String hint, boolean isBtn2, int gravity) {
		// The theme constructor does not set context; only these outer constructors do, and
		// onCreate and show both cast it to Activity.
		this(context, R.style.SecurityQuitdialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.hint = hint;
		this.isBtn2 = isBtn2;
		this.mGravity = gravity;
	}

	public CustomDialogView(Context context, String title, String content,
			String hint, boolean isBtn2, int gravity, String ButtonText) {
		this(context, R.style.SecurityQuitdialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.hint = hint;
		this.isBtn2 = isBtn2;
		this.mGravity = gravity;
		this.ButtonText = ButtonText;
		btn_text = 1;
	}

	public CustomDialogView(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_customview);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 90% of the screen width, truncated; e.g. a 1080-pixel-wide screen gives 972.
		lp.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setGravity(Gravity.CENTER); // 显示在中间
		initView();
		setListener();
		setData();
	}

	public interface OnAffirmClickListener {
		/**
		 * 点击确定按钮后的回调
		 */
		public void clickAffirmButton();
	}

	private void initView() {
		tv_cusdialog_title = (TextView) findViewById(R.id.tv_cusdialog_title);
		tv_cusdialog_hint = (TextView) findViewById(R.id.tv_cusdialog_hint);
		tv_cusdialog_content = (TextView) findViewById(R.id.tv_cusdialog_content);
		btn_cusdialog_close = (Button) findViewById(R.id.btn_cusdialog_close);
		btn_cusdialog_affirm = (Button) findViewById(R.id.btn_cusdialog_affirm);
		// Without a second button only the affirm button remains.
		if (!isBtn2) {
			btn_cusdialog_close.setVisibility(View.GONE);
		}
		// Only null hides the hint line; an empty string still keeps it visible.
		if (hint == null) {
			tv_cusdialog_hint.setVisibility(View.GONE);
		}
		// The custom label replaces the layout's affirm text only when the seven-argument
		// constructor was used.
		if(btn_text == 1){
			btn_cusdialog_affirm.setText(ButtonText);
		}
		switch (mGravity) {
		case 0:
			tv_cusdialog_content.setGravity(Gravity.LEFT);
			break;
		case 1:
			tv_cusdialog_content.setGravity(Gravity.CENTER_HORIZONTAL);
			break;

		default:
			break;
		}
	}

	public void show() {
		if (!((Activity) context).isFinishing()) {
			// A one-button dialog is made non-cancelable, so the back key can't close it and only
			// the affirm button does.
			setCancelable(isBtn2);
			super.show();
		}
	}

	private void setListener() {
		btn_cusdialog_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismisses first, then calls the optional listener, so the callback runs with the
				// dialog already closing.
				dismiss();
				if ("此账号已在其他手机登录".equals(tv_cusdialog_content.getText()
						.toString())) {

				}
				if(listener != null){
					listener.clickAffirmButton();
				}
			}
		});
	}

	/**
	 * 设置标题、内容和提示信息
	 */
	private void setData() {
		tv_cusdialog_title.setText(title);
		tv_cusdialog_content.setText(content);
		tv_cusdialog_hint.setText(hint);
	}

	/**
	 * 设置确定按钮的回调
	 * 
	 * @param listener
	 */
	public void setOnAffirmClickListener(OnAffirmClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置按钮的显示名字
	 * 
	 * @param closeText
	 *            关闭按钮
	 * @param affirmText
	 *            确认按钮
	 */
	public void setBtnText(String closeText, String affirmText) {
		// Null or empty text keeps the current label, which is the layout's text or ButtonText for
		// affirm.
		if (closeText != null && !closeText.equals("")) {
			btn_cusdialog_close.setText(closeText);
		}
		if (affirmText != null && !affirmText.equals("")) {
			btn_cusdialog_affirm.setText(affirmText);
		}
	}

	/**
	 * 设置显示信息字体大小
	 * 
	 * @param size
	 */
	public void setContextSize(int size) {
		// Size is in scaled pixels, so it also follows the user's font-scale setting.
		tv_cusdialog_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 设置按钮字体大小
	 * 
	 * @param size
	 */
	public void setBtnSize(int size) {
		btn_cusdialog_affirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		btn_cusdialog_close.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

}
