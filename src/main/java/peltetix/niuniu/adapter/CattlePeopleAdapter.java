/*
 * Shows a ranked list of users with head image, yield and a follow toggle, and sends follow or
 * unfollow requests through WebServiceTask. Each toggle TextView carries its row position as a
 * tag. The click handler reads that position back, requires BaseInfo.isLogin (otherwise it offers
 * a login dialog) and picks FoucesOn or NoFoucesOn from the button's current label. On a success
 * code the callback updates the bean's is_favorite, so later binds show the new label. It changes
 * the button text only if that view still carries the same position.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import peltetix.niuniu.view.BadgeView;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CattlePeopleAdapter extends BaseAdapter {
	List<CattlePeopleBean> beans;
	Context context;
	/**
	 * Holds the most recent login prompt; the affirm listener dismisses whatever this field refers
	 * to at the moment of the tap.
	 */
	CustomDialogView dialog;
	boolean isFouse = true;
	public CattlePeopleAdapter(Context context,List<CattlePeopleBean> beans) {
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
		CattlePeopleBean cattlePeopleBean = beans.get(position);
		final CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_cattle_people, parent, position-1);
		
		RoundImageView riv_head = (RoundImageView) holder.getViewID(R.id.riv_head);
		
		TextView tv_nickname = (TextView) holder.getViewID(R.id.tv_nickname);
		TextView tv_total_yield = (TextView) holder.getViewID(R.id.tv_total_yield);
		TextView tv_fouces_on = (TextView) holder.getViewID(R.id.tv_focus_on);
		BadgeView bv_ranking = (BadgeView) holder.getViewID(R.id.bv_ranking);
		tv_nickname.setText(cattlePeopleBean.user_name);
		// The sign comes from the string's leading minus: a yield like -3.5 gets the first colour,
		// while 0 or 2.1 get the second. Both branches parse it as a double, so a non-numeric
		// value throws NumberFormatException.
		if(cattlePeopleBean.total_yield.startsWith("-")){
			tv_total_yield.setTextColor(Color.parseColor("#21ce99"));
			tv_total_yield.setText(DecimalUtil.dataDoubleFormation(Double.parseDouble(cattlePeopleBean.total_yield))+"%");
		}else{
			tv_total_yield.setTextColor(Color.parseColor("#f94a69"));
			tv_total_yield.setText(DecimalUtil.dataDoubleFormation(Double.parseDouble(cattlePeopleBean.total_yield))+"%");
		}
		if(StringUtils.isNull(cattlePeopleBean.image_head)){
			
			riv_head.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_person));
		} else {
			riv_head.setTag(cattlePeopleBean.image_head);
			ImageUtil util = new ImageUtil();
			util.display(riv_head);
		}
		// Ranks start at 1, so position 0 shows 1.
		bv_ranking.setText(position+1+"");
		// Any is_favorite other than 0 counts as followed; a null value throws.
		if(cattlePeopleBean.is_favorite.equals("0")){
			tv_fouces_on.setText("关注");
		}else{
			tv_fouces_on.setText("取消关注");
		}
		// The position stored here lets the click handler and the async result tell which row this
		// view currently belongs to.
		tv_fouces_on.setTag(position);
		tv_fouces_on.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final TextView tx = (TextView)v;
				
				final int position = Integer.parseInt(v.getTag().toString());
				final CattlePeopleBean cattlePeopleBean = beans.get(position);
				
				if(!BaseInfo.isLogin){
					dialog= new CustomDialogView(context, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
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
					// The action depends on the label text, so it must exactly match the strings
					// set in getView and in the result callbacks.
					if(tx.getText().toString().equals("关注")){
						FoucesOn(cattlePeopleBean.favorite_customer_no,tx,position);
					}else if(tx.getText().toString().equals("取消关注")){
						NoFoucesOn(cattlePeopleBean.favorite_customer_no,tx,position);
					}
				}
			}
		});
		return holder.getConvertView();
	}
	/**
	 * Sends a follow request whose JSON body holds the logged-in customer_no and the target's
	 * number. On code 0000 it shows msg, marks the bean as followed and relabels the button if its
	 * tag still equals position; otherwise it only shows msg. A reply without code or msg ends in
	 * a logged JSONException and no change.
	 */
	protected void FoucesOn(final String favorite_customer_no, final TextView textView, final int position) {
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
					if(code.equals("0000")){
						Toast.makeText(context, msg, 200).show();
						// Integer.valueOf boxes the position so equals can compare it with the
						// boxed tag. If the view has since been bound to another row, the tag
						// differs and only the bean is updated.
						if(Integer.valueOf(position).equals(textView.getTag())){
							textView.setText("取消关注");
						}
						beans.get(position).is_favorite = "1";
					}else{
						Toast.makeText(context, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(context).execute(params);
	}
	/**
	 * Mirrors FoucesOn against the unFavorite path, setting is_favorite back to 0 and the label to
	 * the follow text on success.
	 */
	protected void NoFoucesOn(final String favorite_customer_no, final TextView textView, final int position) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();
		params.setUrl("/rest/customer/relationship/unFavorite");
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
					if(code.equals("0000")){
						Toast.makeText(context, msg, 200).show();
						if(Integer.valueOf(position).equals(textView.getTag())){
							textView.setText("关注");
						}
						beans.get(position).is_favorite = "0";
					}else{
						Toast.makeText(context, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(context).execute(params);
	}
}
