/*
 * Menu of three order-instruction screens: tapping the limit, stop-price or ceiling-price row
 * starts LimitActivity, StopPriceActivity or CeilingPriceActivity in turn. initView binds the
 * header and rows before setListener registers this activity as the single click handler for all
 * three, so that call order must be kept.
 */
package peltetix.niuniu.activity.del;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rl_limit;
    RelativeLayout rl_stop_price;
    RelativeLayout rl_ceiling_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        setListener();
    }

    private void setListener() {
        rl_limit.setOnClickListener(this);
        rl_stop_price.setOnClickListener(this);
        rl_ceiling_price.setOnClickListener(this);
    }

    private void initView() {
        initTitle();
        btn_right.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable,null,null,null);
        tx_title.setText("指令");
        rl_limit = (RelativeLayout) findViewById(R.id.rl_limit);
        rl_stop_price = (RelativeLayout) findViewById(R.id.rl_stop_price);
        rl_ceiling_price = (RelativeLayout) findViewById(R.id.rl_ceiling_price);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view id and any other id is ignored. No extras go to the started
        // screens, and this menu stays on the back stack beneath them.
        switch (v.getId()){
            case R.id.rl_limit:
                Intent intent = new Intent(this,LimitActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_stop_price:
                Intent intent1 = new Intent(this,StopPriceActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_ceiling_price:
                Intent intent2 = new Intent(this,CeilingPriceActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
