/*
 * Static screen titled 限制: it only configures the shared header by hiding the right button, giving
 * the left button the dark back icon and setting the title, and all page content comes from the
 * activity_limit layout.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class LimitActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        initView();
    }

    private void initView() {
        initTitle();
        btn_right.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable,null,null,null);
        tx_title.setText("限制");
    }
}
