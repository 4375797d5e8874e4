/*
 * Posts a comment on an article when the title bar's right button is tapped. The request carries
 * the article id from the intent's "id" extra, the stored customer number, and the text field's
 * content. On success the activity shows the server message, returns result code 1 and finishes.
 * Otherwise it shows the message in a dialog and stays open.
 */
package peltetix.niuniu.activity.find;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    EditText et_comment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
        setData();
        setListener();
    }

    private void setListener() {
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request with whatever the field holds, including empty
                // text.
                addComment();
            }
        });

    }

    private void addComment() {
        final WebServiceParams params = new WebServiceParams();
        final Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/app/article/addComment");
        Map<String,String> map = new HashMap<>();
        // The article id is read from the intent each time a request is built.
        map.put("article_id",getIntent().getStringExtra("id"));
        map.put("customer_no",BaseInfo.customer_no);
        map.put("content",et_comment.getText().toString());
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0000")) {
                        Toast.makeText(CommentActivity.this,msg,200).show();
                        // The result is set before finish, so the calling screen receives result
                        // code 1 only after a successful post.
                        setResult(1);
                        finish();
                    } else {
                        // The screen stays open with the typed text, so the user can tap again to
                        // resend it.
                        new CustomDialogView(CommentActivity.this, "提示", msg, null, false, 1).show();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is only logged. The screen stays open and
                    // nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        };
        new WebServiceTask(CommentActivity.this).execute(params);
    }

    private void setData(){

    }
    private void initViews(){
        initTitle();
        tx_title.setText("评论");
        btn_left.setText("  财经资讯");
        btn_right.setText("发布");
        Drawable drawable = getResources().getDrawable(
                R.drawable.iv_back);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Show the back icon left of the text
        btn_left.setCompoundDrawables(drawable, null, null, null);

        et_comment = (EditText) findViewById(R.id.et_comment);
    }
}
