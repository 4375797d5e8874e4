/*
 * Shows the ceiling price screen: it sets the layout, then configures the shared title bar from
 * BaseActivity with a back icon, a hidden right button and the title text.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 上限价格
 */

public class CeilingPriceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceiling_price);
        initView();
    }

    private void initView() {
        initTitle();
        btn_right.setVisibility(View.GONE);
        // Bounds are set to the minimum size because setCompoundDrawables draws with the bounds
        // the drawable already has.
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);
        tx_title.setText("上限价格");
    }
}
