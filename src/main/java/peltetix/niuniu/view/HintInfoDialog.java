/*
 * Shows a centered, content-wrapped info popup that closes on a touch outside or a tap on its root
 * layout. The currency symbol passed in decides whether the extra text line appears: "$" hides it
 * and "￥" shows it.
 */
package peltetix.niuniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;

public class HintInfoDialog extends Dialog {
	private Context context;

	private LinearLayout ll_hintinfo;
	private String symbol;
	private TextView tv_zrsy_text;

	public HintInfoDialog(Context context,String symbol) {
		super(context, R.style.SecurityQuitdialog);
		this.context = context;
		this.symbol = symbol;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_accountdetail);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setCanceledOnTouchOutside(true);
		dialogWindow.setGravity(Gravity.CENTER);

		initViews();
	}

	private void initViews() {
		ll_hintinfo = (LinearLayout) findViewById(R.id.ll_hintinfo);
		tv_zrsy_text = (TextView) findViewById(R.id.tv_zrsy_text);
		// equals is called on the literal, so a null symbol does not throw; any other symbol
		// leaves the text at the visibility the layout declares.
		if("$".equals(symbol)){
			tv_zrsy_text.setVisibility(View.GONE);
		}else if("￥".equals(symbol)){
			tv_zrsy_text.setVisibility(View.VISIBLE);
		}
		ll_hintinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
