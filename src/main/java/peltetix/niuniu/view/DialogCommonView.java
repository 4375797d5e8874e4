/*
 * Shows a centered confirmation dialog whose message and optional close button are fixed at
 * construction, and whose affirm button runs a caller-supplied callback before closing. onCreate
 * inflates the layout and sets the window width from the display width. It then looks up the
 * views, wires the clicks and fills in the text, in that order, because the listeners and the text
 * both need the views found first. The callback may be set at any time before the affirm click,
 * since the click handler reads the field only when it fires.
 */
package peltetix.niuniu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;

/**
 * 公共的，自定义dialog
 * <p/>
 * 三个参数（Context 上下文, String  提示内容, Boolean  是否显示btn2）
 * 获取到btn_cusdialog_affirm实例，可以用来写btn_cusdialog_affirm的点击事件
 */
public class DialogCommonView extends Dialog {
    /**
     * Public so callers can reach the affirm button directly, but it is null until onCreate has
     * run initView.
     */
    public Button btn_cusdialog_affirm;
    private Context context;
    private String content;
    private boolean isBtn2;
    private TextView tv_cusdialog_content;
    private Button btn_cusdialog_close;
    private OnAffirmClickListener listener;
    private ImageView iv_selector;

    /**
     * Only this constructor stores the context, message and button flag. onCreate casts context to
     * Activity to read the display metrics, so it must be an Activity.
     */
    public DialogCommonView(Context context, String content, boolean isBtn2) {
        this(context, R.style.SecurityQuitdialog);
        this.context = context;
        this.content = content;
        this.isBtn2 = isBtn2;
    }

    public DialogCommonView(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view2);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Example: on a 1080-pixel-wide display the dialog is 1080 * 0.7 = 756 pixels wide; the
        // int cast drops any fraction.
        params.width = (int) (dm.widthPixels * 0.7);

        dialogWindow.setGravity(Gravity.CENTER);
        initView();
        setListener();
        setData();
    }

    private void initView() {
        tv_cusdialog_content = (TextView) findViewById(R.id.tv_cusdialog_content);
        btn_cusdialog_close = (Button) findViewById(R.id.btn_cusdialog_close);
        btn_cusdialog_affirm = (Button) findViewById(R.id.btn_cusdialog_affirm);
        iv_selector = (ImageView) findViewById(R.id.iv_selector);
        // When isBtn2 is false, the close button and the selector image are set to GONE so they
        // take no layout space, which leaves only the affirm button.
        if (!isBtn2) {
            btn_cusdialog_close.setVisibility(View.GONE);
            iv_selector.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        btn_cusdialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The affirm button dismisses in both branches; when a callback is set it runs
                // first, while the dialog is still showing.
                if (listener != null){
                    listener.clickAffirmButton();
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });
    }

    private void setData() {
        tv_cusdialog_content.setText(content);
    }

    public void setOnAffirmClickListener(OnAffirmClickListener listener) {
        this.listener = listener;
    }

    public interface OnAffirmClickListener {
        void clickAffirmButton();
    }
}
