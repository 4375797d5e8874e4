/*
 * Shows an image hint in a content-wrapped dialog at a caller-chosen screen position, and closes
 * it on a touch outside or a tap on the hint layout. Callers construct it with a drawable resource
 * id and then call showAtLocation, which writes the window offsets before show so the dialog opens
 * already placed.
 */
package peltetix.niuniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import peltetix.niuniu.R;

public class HintDialogView extends Dialog {
	ImageView img_hint;
	int img;

	public HintDialogView(Context context, int img) {
		super(context, R.style.SecurityQuitdialog);
		this.img = img;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_hint);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setCanceledOnTouchOutside(true);
		// With TOP | LEFT gravity, the x and y set in showAtLocation act as offsets from the
		// screen's top-left corner.
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		img_hint = (ImageView) findViewById(R.id.img_hint);
		img_hint.setImageResource(img);

		LinearLayout ll_hint = (LinearLayout) findViewById(R.id.ll_hint);

		ll_hint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel is used rather than dismiss, so any cancel listener a caller has set also
				// fires.
				if (isShowing())
					cancel();

			}
		});
	}

	public void showAtLocation(int x, int y) // 设置显示对话框的位置
	{
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = x;
		lp.y = y;
		dialogWindow.setAttributes(lp);
		show();
	}
}
