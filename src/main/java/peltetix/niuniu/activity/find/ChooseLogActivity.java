/*
 * A screen that shows the dialog_choose_stock layout and closes when its iv_esc icon is tapped.
 * onPause sets fade animations for the transition away from it.
 */
package peltetix.niuniu.activity.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class ChooseLogActivity extends BaseActivity {
    ImageView iv_esc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_stock);
        initView();
        setData();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called in onPause, so the fade applies to the transition that is leaving this screen,
        // however it is closed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setListener(){
        iv_esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void setData(){

    }
    private void initView(){
        iv_esc = (ImageView) findViewById(R.id.iv_esc);
    }

}
