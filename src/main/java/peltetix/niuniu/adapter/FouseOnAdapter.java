/*
 * Lists people with their name, their total yield as a percentage, an avatar and a follow button.
 * Tapping the button shows a login prompt when no one is logged in. Otherwise it sends a follow or
 * unfollow request, chosen by the button's current label. On a success code, the callback flips
 * both the label and the bean's is_favorite, so later redraws of the row agree with the server.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CattlePeopleBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FouseOnAdapter extends BaseAdapter {

	/**
	 * The request callbacks change is_favorite on these beans in place, so this list also serves
	 * as the row state between redraws.
	 */
	List<CattlePeopleBean> beans;
	Context context;
	/**
	 * Shared by all rows; it holds the most recent login prompt so that its confirm listener can
	 * dismiss it.
	 */
	CustomDialogView dialog;

	public FouseOnAdapter(Context context, List<CattlePeopleBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CattlePeopleBean cattlePeopleBean = beans.get(position);
		CommonViewHolder holder = CommonViewHolder.get(context, convertView,
				R.layout.item_fouse_on, parent, position - 1);
		RoundImageView riv_head = holder.getViewID(R.id.riv_head);
		TextView tv_nickname = holder.getViewID(R.id.tv_nickname);
		TextView tv_total_yield = holder.getViewID(R.id.tv_total_yield);
		final TextView tv_fouces_on = holder.getViewID(R.id.tv_focus_on);
		tv_nickname.setText(cattlePeopleBean.user_name);
		// total_yield is a fraction held as a string and is scaled by 100 before formatting, so
		// "0.25" becomes 25.0 and then gets a "%" suffix. A null or non-numeric value makes
		// parseDouble throw.
		tv_total_yield.setText(DecimalUtil.dataDoubleFormation(Double.parseDouble(cattlePeopleBean.total_yield)*100) + "%");
		if(StringUtils.isNull(cattlePeopleBean.image_head))
			riv_head.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_person));
		else {
			// The image address is stored in the view's tag before display is called with only the
			// view.
			riv_head.setTag(cattlePeopleBean.image_head);
			ImageUtil util = new ImageUtil();
			util.display(riv_head);
		}
		// Only "0" counts as not followed; any other value shows the unfollow label.
		if(cattlePeopleBean.is_favorite.equals("0"))
			tv_fouces_on.setText("关注");
		else
			tv_fouces_on.setText("取消关注");
		
		// The tag records which position this reused view currently shows, so the request
		// callbacks can tell whether it still belongs to the same row.
		tv_fouces_on.setTag(position);
		tv_fouces_on.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		
				if(!BaseInfo.isLogin){
					dialog =new CustomDialogView(context, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
					dialog.show();
					dialog.btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
									Intent intent = new Intent(context,LoginActivity.class);
									context.startActivity(intent);
									dialog.dismiss();
							}
						});
				}else{
					// The action is chosen from the label text, so these strings must match the
					// ones set in getView and in the callbacks exactly.
					if(tv_fouces_on.getText().toString().equals("关注")){
						FoucesOn(cattlePeopleBean.favorite_customer_no,tv_fouces_on,position);
					}
					else{
						if(tv_fouces_on.getText().toString().equals("取消关注"))
							NoFoucesOn(cattlePeopleBean.favorite_customer_no,tv_fouces_on,position);
					}
				}
			}
		});
		return holder.getConvertView();
	}

	/**
	 * Sends the logged-in customer_no and the target's favorite_customer_no as JSON to the follow
	 * endpoint; the listener handles the reply.
	 */
	protected void FoucesOn(String favorite_customer_no, final TextView textView,final int position) {
		
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();	
		params.setUrl("/rest/customer/relationship/favorite");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("favorite_customer_no", favorite_customer_no);	
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" is treated as success; msg is toasted in both outcomes.
					if(code.equals("0000")){
						Toast.makeText(context, msg, 200).show();
						// The label changes only if the view still shows this position. The bean
						// is updated either way, so the next getView draws the right label.
						if(Integer.valueOf(position).equals(textView.getTag()))
							textView.setText("取消关注");
						beans.get(position).is_favorite = "1";
					}
					else
						Toast.makeText(context, msg, 200).show();
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks code or msg, only prints a trace;
					// neither the label nor the bean changes.
					e.printStackTrace();
				}
			}
		};
	
		new WebServiceTask(context).execute(params);
	}

	/**
	 * Mirror of FoucesOn: it posts the same two fields to the unfollow endpoint and on success
	 * sets is_favorite back to "0".
	 */
	protected void NoFoucesOn(String favorite_customer_no,final TextView textView,final int position) {	
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();	
		params.setUrl("/rest/customer/relationship/unFavorite");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("favorite_customer_no", favorite_customer_no);	
		Log.i("myTag", ""+map);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if(code.equals("0000")){
						Toast.makeText(context, msg, 200).show();
						if(Integer.valueOf(position).equals(textView.getTag()))
							textView.setText("关注");
						beans.get(position).is_favorite = "0";
					}
					else
						Toast.makeText(context, msg, 200).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	
		new WebServiceTask(context).execute(params);
	}
	
}
