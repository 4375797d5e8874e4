/*
 * Shows a paged ranking list of users with pull-to-refresh and load-more. onResume and onRefresh
 * reset mPage to 1, clear beans, and call getCattlePeoplelist for the first page. onLoad calls
 * getMoreCattlePeoplelist for the next page only while the last non-empty page had at least 20
 * rows. Both loaders append parsed rows to beans, which the adapter shares, and record the
 * response array in array, which onLoad later checks. A header view sits above the rows, so list
 * positions are one ahead of bean indexes.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.CattlePeopleAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CattlePeopleBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CattlePeopleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
    ListView lv_cattle_people;
    private RefreshLayout swipe_container;
    /**
     * The adapter shares this list. The loaders append to it, and refresh and resume clear it in
     * place.
     */
    List<CattlePeopleBean> beans;
    CattlePeopleAdapter adapter;
    ImageUtil imgUtil;
    /**
     * The 1-based page number sent as "page". The loaders read it when the request is built.
     */
    int mPage = 1;
    View header;
    boolean bottomFlag = false;
    /**
     * Starts empty, so an onLoad before any response only clears the loading state. An empty page
     * leaves it unchanged, so onLoad goes by the last page that had rows.
     */
    JSONArray array = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cattlepeople_list);
        initView();
        setListener();
    }
    private void initView(){
        imgUtil = new ImageUtil();
        beans = new ArrayList<>();
        initTitle();
        tx_title.setText("牛人榜");
        btn_left.setText("返回");
        btn_right.setText("");
        Drawable drawable = getResources().getDrawable(
                R.drawable.iv_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Show the back icon left of the text
        btn_left.setCompoundDrawables(drawable, null, null, null);

        lv_cattle_people = (ListView) findViewById(R.id.lv_cattle_people);
        adapter = new CattlePeopleAdapter(this,beans);
        // The header is inflated with no parent and added before setAdapter. It takes position 0
        // of the ListView.
        header = getLayoutInflater().inflate(R.layout.head_empty, null);
        lv_cattle_people.addHeaderView(header);
        lv_cattle_people.setAdapter(adapter);

        swipe_container = (RefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);

    }

    private void setListener(){
        lv_cattle_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position < 1 || position > beans.size()){
                    return;
                }
                Intent intent = new Intent(CattlePeopleListActivity.this,PersonDetailActivity.class);
                intent.putExtra("user_name",beans.get(position-1).user_name);
                intent.putExtra("image_head",beans.get(position-1).image_head);
                intent.putExtra("customer_no",beans.get(position-1).favorite_customer_no);
                intent.putExtra("is_favorite",beans.get(position-1).is_favorite);
                startActivity(intent);
            }
        });
        swipe_container.setRefreshing(false);
    }
    //牛人榜
    private void getCattlePeoplelist() {
        final WebServiceParams params = new WebServiceParams();
        final Gson gson = new Gson();
        params.setUrl("/rest/customer/relationship/rankingList");
        Map<String,String> map = new HashMap<>();
        // The page size of 20 matches the threshold in onLoad, so the two must change together.
        map.put("rows","20");
        map.put("page",mPage+"");
        // A signed-out user sends an empty customer_no, not the stored one.
        if(BaseInfo.isLogin){
            map.put("customer_no",BaseInfo.customer_no);
        }else {
            map.put("customer_no","");
        }
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0000")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<String> imgs = new ArrayList<>();
                        if(jsonArray.length()>0){
                            // array is replaced only when the page has rows.
                            array = jsonArray;
                            for(int i=0;i<jsonArray.length();i++){
                                CattlePeopleBean bean = new CattlePeopleBean();
                                // org.json getString throws on a missing key. One bad row ends the
                                // loop, and the rows already appended stay in beans.
                                JSONObject temp = (JSONObject) jsonArray.get(i);
                                bean.user_name = temp.getString("user_name");
                                bean.image_head = temp.getString("image");
                                bean.total_yield = temp.getString("pl_rate");
                                bean.favorite_customer_no = temp.getString("customer_no");
                                bean.is_favorite = temp.getString("is_favorite");
                                imgs.add(temp.getString("image"));
                                beans.add(bean);
                            }
                        }
                        // Stops the pull spinner whether or not the page had rows.
                        swipe_container.setRefreshing(false);
                        if(bottomFlag){
                            bottomFlag = false;
                            swipe_container.setLoading(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        swipe_container.setRefreshing(false);
                        new CustomDialogView(CattlePeopleListActivity.this, "提示", msg, null, false, 1).show();
                    }
                } catch (JSONException e) {
                    swipe_container.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        };
        new WebServiceTask(CattlePeopleListActivity.this).execute(params);
    }

    /**
     * Same request and parsing as getCattlePeoplelist, but it drives only the loading indicator
     * and steps mPage back on failure.
     */
    private void getMoreCattlePeoplelist() {
        final WebServiceParams params = new WebServiceParams();
        final Gson gson = new Gson();
        params.setUrl("/rest/customer/relationship/rankingList");
        Map<String,String> map = new HashMap<>();
        map.put("rows","20");
        map.put("page",mPage+"");
        if(BaseInfo.isLogin){
            map.put("customer_no",BaseInfo.customer_no);
        }else {
            map.put("customer_no","");
        }
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0000")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<String> imgs = new ArrayList<>();
                        if(jsonArray.length()>0){
                            array = jsonArray;
                            for(int i=0;i<jsonArray.length();i++){
                                CattlePeopleBean bean = new CattlePeopleBean();
                                JSONObject temp = (JSONObject) jsonArray.get(i);
                                bean.user_name = temp.getString("user_name");
                                bean.image_head = temp.getString("image");
                                bean.total_yield = temp.getString("pl_rate");
                                bean.favorite_customer_no = temp.getString("customer_no");
                                bean.is_favorite = temp.getString("is_favorite");
                                imgs.add(temp.getString("image"));
                                beans.add(bean);
                            }
                        }
                        // The list is notified even for an empty page, and mPage keeps the value
                        // that was requested.
                        swipe_container.setLoading(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Stepping back means the next onLoad requests this same page number
                        // again. For example, a failed page 3 leaves mPage at 2, and the next load
                        // asks for 3 again.
                        mPage--;
                        swipe_container.setLoading(false);
                        new CustomDialogView(CattlePeopleListActivity.this, "提示", msg, null, false, 1).show();
                    }
                } catch (JSONException e) {
                    mPage--;
                    swipe_container.setLoading(false);
                    e.printStackTrace();
                }
            }
        };
        new WebServiceTask(CattlePeopleListActivity.this).execute(params);
    }

    @Override
    public void onLoad() {
        // a full page of 20 rows means more may follow
        if(array.length()>=20){
            // A delay of 0 still queues the runnable, so it runs after onLoad returns.
            swipe_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mPage is advanced before the request. A failed request steps it
                    // back.
                    mPage++;
                    getMoreCattlePeoplelist();
                }
            }, 0);
        }else {
            // Fewer than 20 rows means no more pages, so no request is made. The indicator is
            // cleared and the layout's isLoading field is set.
            swipe_container.setLoading(false);
            swipe_container.isLoading = true;
        }

    }

    @Override
    public void onRefresh() {
        swipe_container.postDelayed(new Runnable() {
            @Override
            public void run() {//刷新先清空数据，供加载时从第1页开始
                // The list is cleared and notified before the request, so the old rows vanish at
                // once and the response appends page 1 to an empty list.
                beans.clear();
                mPage = 1;
                adapter.notifyDataSetChanged();
                getCattlePeoplelist();
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imgUtil.cancelAllTask = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the list and fetches again from page 1.
        mPage = 1;
        beans.clear();
        adapter.notifyDataSetChanged();
        getCattlePeoplelist();
    }
}
