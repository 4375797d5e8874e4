/*
 * Menu screen for history queries: each of four rows opens its own activity when tapped, and no
 * extras are passed. onCreate binds the header and rows in initView before setListener registers
 * this activity as their shared click handler, because attaching listeners needs the bound views.
 */
package peltetix.niuniu.activity.del;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class HistoricalInquiryActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rl_day_turnover;
    RelativeLayout rl_day_of_day;
    RelativeLayout rl_historical_turnover;
    RelativeLayout rl_historical_ommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_inquiry);
        initView();
        setListener();
    }

    private void setListener() {
        rl_day_turnover.setOnClickListener(this);
        rl_day_of_day.setOnClickListener(this);
        rl_historical_turnover.setOnClickListener(this);
        rl_historical_ommission.setOnClickListener(this);
    }

    private void initView() {
        initTitle();
        btn_right.setVisibility(View.GONE);
        // This uses the dark back icon, not the white one the detail screens use. Its bounds must
        // be set or setCompoundDrawables draws nothing.
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);
        btn_left.setText("交易");
        tx_title.setText("历史查询");
        rl_day_turnover = (RelativeLayout) findViewById(R.id.rl_day_turnover);
        rl_day_of_day = (RelativeLayout) findViewById(R.id.rl_day_of_day);
        rl_historical_turnover = (RelativeLayout) findViewById(R.id.rl_historical_turnover);
        rl_historical_ommission = (RelativeLayout) findViewById(R.id.rl_historical_ommission);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, and any other id does nothing. Each branch starts a new
        // activity while this one stays on the back stack, so the back button returns here.
        switch (v.getId()) {
            case R.id.rl_day_turnover:
                Intent intent = new Intent(this, DayTurnoverActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_day_of_day:
                Intent intent1 = new Intent(this, DayOfDayActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_historical_turnover:
                Intent intent2 = new Intent(this, HistoricalTurnoverActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_historical_ommission:
                Intent intent3 = new Intent(this, HistoricalCommissionActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
