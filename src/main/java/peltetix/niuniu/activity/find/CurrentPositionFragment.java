/*
 * A fragment that lists the current stock holdings of the person whose detail screen is open.
 * onCreateView inflates the view, creates a fresh beans list shared with the adapter, and calls
 * getCurrentPosition. It posts the app sign, PersonDetailActivity's static favorite_customer_no
 * and BaseInfo.ename. The callback parses each holding into a bean, appends it, and notifies the
 * adapter.
 */
package peltetix.niuniu.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.CurrentPositionAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CurrentPositionBeans;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPositionFragment extends BaseFragment {
    ListViewInScrollView lv_current_position;
    View view;
    CurrentPositionAdapter adapter;
    /**
     * Created anew in initView on each onCreateView, so a rebuilt view starts with no rows.
     */
    List<CurrentPositionBeans> beans;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_current_position, container, false);
        initView(view);
        setDate();
        setListener();
        // The request starts only after the adapter is attached, so the callback's notify updates
        // a list that is already bound.
        getCurrentPosition();
        return view;
    }
    private void initView(View view){
        beans = new ArrayList<>();
        lv_current_position = (ListViewInScrollView) view.findViewById(R.id.lv_current_position);
        adapter = new CurrentPositionAdapter(getActivity(),beans);
        lv_current_position.setAdapter(adapter);
    }
    private void setDate(){

    }
    private void setListener(){

    }
    //当前持仓 人-股
    public void getCurrentPosition() {
        WebServiceParams params = new WebServiceParams();
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/customer/mimic/hold");
        Map<String,String> map = new HashMap<>();
        map.put("app_sign",BaseInfo.app_sign);
        // The customer number comes from a static field on PersonDetailActivity. It is read when
        // the request is built, not when the response arrives.
        map.put("customer_no",PersonDetailActivity.favorite_customer_no);
        map.put("product_code",BaseInfo.ename);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // For any code other than "0000" nothing is added, and no message is shown.
                    if (object.getString("code").equals("0000")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            CurrentPositionBeans bean = new CurrentPositionBeans();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each row's own "code" field is the stock code. It is separate from
                            // the response-level "code" checked above.
                            bean.stock_code = jsonObject.getString("code");
                            bean.stock_name = jsonObject.getString("name");
                            bean.prolost = jsonObject.getString("prolost");
                            bean.prolost_rate = jsonObject.getString("prolost_rate");
                            bean.hold_cost = jsonObject.getString("hold_cost");
                            bean.hold_price = jsonObject.getString("hold_price");
                            bean.price = jsonObject.getString("price");
                            bean.hold_num = jsonObject.getString("hold_num");
                            bean.able_num = jsonObject.getString("able_num");
                            beans.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try in every case. If a row fails to parse, the rows
                // appended before it are still shown.
                adapter.notifyDataSetChanged();
            }
        };
        new WebServiceTask(getActivity(),false).execute(params);
    }
    private void listBuy(HashMap<String,String> itemMap){

    }
    private void listSell(HashMap<String,String> itemMap){

    }
}
