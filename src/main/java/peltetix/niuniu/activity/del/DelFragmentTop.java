/*
 * Runs a simulated stock buy form. Typing in the name field searches stocks through StockUtil and
 * lists up to four matches. Picking a match stores stockcode, stocktype and stockname and fetches
 * a live price over a socket into the price field. The price and quantity watchers keep the total
 * in tv_all_money current. The buy button validates the inputs, then checkCalendar asks the server
 * whether trading is allowed, and only a "0000" reply calls buy, which posts the order and reports
 * to buyListener. Login state and balances come from static BaseInfo values.
 */
package peltetix.niuniu.activity.del;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.CustomDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelFragmentTop extends BaseFragment implements OnClickListener {

	TextView tv_total_account, tv_profitandloss, tv_cur_stock;
	TextView tv_all_money;
	EditText et_stock_price;// 股票价格
	Button btn_buy;
	CustomDialogView dialog;
	public EditText et_stock_name, et_buy_number;
	public TextView tv_available_balance;
	public ListView lst_stock;
	/**
	 * Replaced on every search. The adapter and the item-click handler both index into it by row
	 * position, so both always see the latest result set.
	 */
	public List<StockBean> list = new ArrayList<StockBean>();
	/**
	 * When false, the next name edit hides the list instead of searching. afterTextChanged resets
	 * it to true after every edit.
	 */
	boolean lst_stockFlag = true;
	private boolean isDel = false;
	/**
	 * Public and assigned from outside. buy's reply handler calls it with "1" on success and "2"
	 * otherwise, so it must be set before an order reply arrives.
	 */
	public BuyListener buyListener;
	ImageView rb;

	/**
	 * A new window is created on each showPop call and is kept only in this field.
	 */
	private PopupWindow mPopupWindow;
	private LayoutInflater inflater = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_delfragmenttop,
				container, false);

		// initView must run first because setDate and setListener use the views it finds. setDate
		// runs before setListener, so its prefilled name does not trigger the search watcher,
		// which would clear stockcode and stocktype.
		initView(view);
		setDate();
		setListener();
		return view;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called on pager visibility changes. This can happen before onCreateView, which is why
		// onVisible null-checks the view.
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	@Override
	protected void onVisible() {
		// Refreshes the balance from BaseInfo each time the fragment becomes visible, skipping it
		// when the shared value is empty.
		if (!StringUtils.isNull(BaseInfo.available_balance)
				&& tv_available_balance != null)
			tv_available_balance.setText(BaseInfo.available_balance);
	}

	protected void onInvisible() {
	}

	// 标记为1时填入当前个股信息
	private void setDate() {
		// A one-shot flag: it is reset to "0" right away, so the current stock is prefilled only
		// once per setting.
		if (PreferencesUtil.getHomePage("ChoiceFragment").equals("1")) {
			PreferencesUtil.setHomePage("ChoiceFragment", "0");
			et_stock_name.setText(BaseInfo.stockInfo.stockname);
			et_stock_price.setText(BaseInfo.stockInfo.lasted);
			// Setting code, type and name here lets the buy checks pass without picking from the
			// search list.
			stocktype = BaseInfo.stockInfo.getMarketTxt();
			stockcode = BaseInfo.stockInfo.stockcode;
			stockname = BaseInfo.stockInfo.stockname;
		}
	}

	// 取股票实时价格
	public void getRealTime(String code, byte market) {
		// Builds the request bytes and runs a CSocket on the app thread pool. The reply is parsed
		// into a RealTime, and its formatted lasted price is written into the price field, which
		// fires the price watcher and recomputes the total.
		byte[] sendData = RealTimeReqPackage.getRealTimeRequest(code, market);
		CSocket rSocket = new CSocket(sendData,
				new SocketResponseHandler() {
					@Override
					public void onSuccess(byte[] is) {
						super.onSuccess(is);
						try {
							RealTime realTime = RealTimeRespPackage.doResponse(is);
							et_stock_price.setText(DecimalUtil
									.dataDoubleFormation(realTime.lasted));
						} catch (Exception e) {
							// A response that fails to parse is only printed, and the price field
							// keeps its old text.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(mActivity, "请求失败，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mApp.getThreadPool().execute(rSocket);
	}
	
	/**
	 * Holds the last "msg" from either server reply. checkCalendar shows it in a toast when
	 * trading is refused.
	 */
	public String msg;

	private void setListener() {
		btn_buy.setOnClickListener(this);
		// While the field has focus its hint is parked in the view tag and cleared, and on blur it
		// is restored from the tag. Blur relies on a prior focus having set the tag.
		et_stock_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText textView = (EditText) v;
				String hint;
				if (hasFocus) {
					hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});

		et_buy_number.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText textView = (EditText) v;
				String hint;
				if (hasFocus) {
					hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});

		lst_stock.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here are at most 3, because SearchAdapter shows no more than four
				// rows.
				StockBean bean = list.get(position);
				stockname = bean.stockname;
				// stockname is set before this setText, so the name watcher sees a match and does
				// not clear the selection. The watcher does re-run the search and show the list,
				// which is why the list is hidden after this line.
				et_stock_name.setText(bean.stockname);
				stockcode = bean.stockcode;
				stocktype = bean.getMarketTxt();
				lst_stock.setVisibility(View.GONE);
				// The market text is parsed as an int and narrowed to a byte for the socket
				// request.
				int market = Integer.parseInt(bean.getMarket());
				getRealTime(bean.stockcode, (byte) market);
				et_buy_number.requestFocus();
			}
		});

		// 查询股票
		et_stock_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String condition = et_stock_name.getText().toString();
				// Any edit that moves the text away from the picked name drops the selection. For
				// example, after picking "ABC", typing "ABCD" nulls code and type, so buying then
				// asks to pick from the list.
				if (!condition.equals(stockname)) {
					stockcode = null;
					stocktype = null;
				}
				if (condition.length() > 0 && lst_stockFlag) {
					lst_stock.setVisibility(View.VISIBLE);
					// 调用查询方法
					list = StockUtil.getStockBySearch2(condition);
					lst_stock.setAdapter(new SearchAdapter());
				} else {
					lst_stock.setVisibility(View.GONE);
				}
				lst_stockFlag = true;
			}
		});

		// 价格精度两位小数
		et_stock_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					// Truncates to two decimals. For "12.345", the length is 6 and the dot is at
					// 2; 6-1-2=3 is more than 2, so the text is cut to substring(0,5), giving
					// "12.34", with the cursor at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_stock_price.setText(s);
						et_stock_price.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_stock_price.setText(s);
					et_stock_price.setSelection(2);
				}

				// A leading zero followed by anything but a dot collapses to "0". For example,
				// "05" becomes "0", and the method returns early.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_stock_price.setText(s.subSequence(0, 1));
						et_stock_price.setSelection(1);
						return;
					}
				}
				// Looks for a second dot after the first. For "1.2.", the second search finds
				// index 3, so a toast is shown and the final character is removed.
				if (et_stock_price.getText().toString().indexOf(".") >= 0) {
					if (et_stock_price.getText().toString()
							.indexOf(".", et_stock_price.getText()
									.toString().indexOf(".") + 1) > 0) {
						Toast.makeText(getActivity(),
								"已经输入\".\"不能重复输入", Toast.LENGTH_SHORT).show();
						et_stock_price
								.setText(et_stock_price
										.getText()
										.toString()
										.substring(
												0,
												et_stock_price.getText()
														.toString()
														.length() - 1));
						et_stock_price.setSelection(et_stock_price.getText()
								.toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The total is recomputed from both fields, and the same code runs in the quantity
				// watcher, so editing either field updates it. For example, 200 × 10.50 shows 2100
				// formatted by DecimalUtil. An empty field shows "0.00".
				String buyNum = et_buy_number.getText().toString();
				String buyPrice = et_stock_price.getText().toString();
				if (StringUtils.isNull(buyNum)) {
					tv_all_money.setText("0.00");
				} else {
					if (StringUtils.isNull(buyPrice)) {
						tv_all_money.setText("0.00");
					} else {
						double allMoney = Double.parseDouble(buyNum)
								* Double.parseDouble(buyPrice);
						tv_all_money.setText(DecimalUtil
								.dataDoubleFormation(allMoney));
					}
				}
			}
		});

		// 买入数量
		et_buy_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Same leading-zero rule as the price field. "07" collapses to "0".
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_buy_number.setText(s.subSequence(0, 1));
						et_buy_number.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the price watcher's total calculation so a quantity edit also refreshes
				// tv_all_money.
				String buyNum = et_buy_number.getText().toString();
				String buyPrice = et_stock_price.getText().toString();
				if (StringUtils.isNull(buyNum)) {
					tv_all_money.setText("0.00");
				} else {
					if (StringUtils.isNull(buyPrice)) {
						tv_all_money.setText("0.00");
					} else {
						double allMoney = Double.parseDouble(buyNum)
								* Double.parseDouble(buyPrice);
						tv_all_money.setText(DecimalUtil
								.dataDoubleFormation(allMoney));
					}
				}
			}

		});
	}

	private void initView(View view) {
		et_stock_name = (EditText) view.findViewById(R.id.et_stock_name);
		et_stock_price = (EditText) view.findViewById(R.id.et_stock_price);
		lst_stock = (ListView) view.findViewById(R.id.lst_stock);
		tv_available_balance = (TextView) view
				.findViewById(R.id.tv_available_balance);
		tv_total_account = (TextView) view.findViewById(R.id.tv_total_account);
		et_buy_number = (EditText) view.findViewById(R.id.et_buy_number);
		btn_buy = (Button) view.findViewById(R.id.btn_buy);
		// The total-amount view is found under the id tv_fans.
		tv_all_money = (TextView) view.findViewById(R.id.tv_fans);

		// The balance is written only when logged in, formatted to two decimals, or "0.00" when
		// empty. Otherwise the layout's own text stays.
		if (BaseInfo.isLogin) {
			if (!StringUtils.isNull(BaseInfo.available_money)) {
				tv_available_balance.setText(DecimalUtil.decDigits(
						BaseInfo.available_money, 2));
			} else
				tv_available_balance.setText("0.00");
		}

		rb = (ImageView) view.findViewById(R.id.rb);
        rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPop();
			}
		});
	}

	protected void showPop() {
	    // Inflates the popup layout fresh on every click. It re-points tv_total_account from the
	    // form's view to the popup's view.
	    inflater = getActivity().getLayoutInflater();
	    View mMenuView = inflater.inflate(R.layout.toast_del_info,
	            null);
	            
	    tv_total_account = (TextView) mMenuView.findViewById(R.id.tv_total_account);
	    tv_profitandloss = (TextView) mMenuView.findViewById(R.id.tv_profitandloss);
	    tv_cur_stock = (TextView) mMenuView.findViewById(R.id.tv_cur_stock);
	    
	    // Each of the three BaseInfo values is shown to two decimals. It falls back to "0.00" when
	    // the value is empty or the user is logged out.
	    if (BaseInfo.isLogin) {
			if (!StringUtils.isNull(BaseInfo.total_trader)) {
				tv_total_account.setText(DecimalUtil.decDigits(BaseInfo.total_trader, 2));
			} else {
				tv_total_account.setText("0.00");
			}
			
			if (!StringUtils.isNull(BaseInfo.last_profit)) {
				tv_profitandloss.setText(DecimalUtil.decDigits(BaseInfo.last_profit, 2));
			} else {
				tv_profitandloss.setText("0.00");
			}
			
			if (!StringUtils.isNull(BaseInfo.cur_stock)) {
				tv_cur_stock.setText(DecimalUtil.decDigits(BaseInfo.cur_stock,2));
			} else {
				tv_cur_stock.setText("0.00");
			}
		} else {
			tv_profitandloss.setText("0.00");
			tv_total_account.setText("0.00");
			tv_cur_stock.setText("0.00");
		}
	              
	    // Sizes the window at 168 × 230 dp, converted to pixels.
	    mPopupWindow = new PopupWindow(mMenuView, Utils.Dp2Px(mActivity, 168),
	            Utils.Dp2Px(mActivity, 230));
	            
	    // Outside-touchable, focusable and a background drawable together let a tap outside the
	    // popup close it.
	    mPopupWindow.setOutsideTouchable(true); 
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setContentView(mMenuView);
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    // Anchors the popup under the rb icon, offset 5 dp downward.
	    mPopupWindow.showAsDropDown(getActivity().findViewById(R.id.rb), -Utils.Dp2Px(mActivity, 0),
	            Utils.Dp2Px(mActivity, 5));            
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			if (BaseInfo.isLogin) {
				// Only an empty ename goes on to the order checks. Any other value opens
				// ImitateActivity instead.
				if ("".equals(BaseInfo.ename)) {
					// The checks run in order, and the first failure shows its toast and stops.
					// Only when all pass is the server asked whether trading is allowed.
					if (StringUtils.isNull(et_stock_name.getText().toString())) {
						Toast.makeText(getActivity(), "股票名称或编号不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isNull(et_stock_price.getText()
							.toString())) {
						Toast.makeText(getActivity(), "股票价格不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isNull(et_buy_number.getText()
							.toString())) {
						Toast.makeText(getActivity(), "股票数量不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (Integer.valueOf(et_buy_number.getText()
							.toString()) % 100 != 0) {
						Toast.makeText(getActivity(), "购买数量必须为100的整数倍！",
								Toast.LENGTH_SHORT).show();
					} else if (stockcode == null || stocktype == null) {
						Toast.makeText(getActivity(), "请从列表中选择股票！",
								Toast.LENGTH_SHORT).show();
					} else if (Double.parseDouble(tv_available_balance.getText().toString())
							- Double.parseDouble(et_buy_number.getText()
									.toString())
							* Double.parseDouble(et_stock_price.getText()
									.toString()) < 0) {
						Toast.makeText(getActivity(), "可用余额不足!",
								Toast.LENGTH_SHORT).show();
					} else {
						// 先由服务端校验当前是否允许交易
						checkCalendar();
					}
				} else {
					Intent intent = new Intent(getActivity(),
							ImitateActivity.class);
					startActivity(intent);
					break;
				}
			} else {
				// Not logged in: opens login with "where" set to "DelFragment".
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("where", "DelFragment");
				startActivity(intent);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a request to the trade-allow endpoint with no JSON body. A "0000" code continues to
	 * buy, and any other code shows the server's msg. Malformed JSON is only printed, and nothing
	 * is bought.
	 */
	private void checkCalendar() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/mimic/trade/allow");

		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					msg = object.getString("msg");
					if (code.equals("0000")) {
						buy();
					} else {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		WebServiceTask task1 = new WebServiceTask(getActivity(), false);
		task1.execute(params);
	}

	// 买入接口参数
	public String stocktype, stockcode, stockname;

	/**
	 * Implemented outside this fragment to react to an order result.
	 */
	public interface BuyListener {
		public void buyAnimation(String str);
	}

	/**
	 * Builds the order from BaseInfo identity fields and the form's price and quantity, serializes
	 * it with Gson into jsonDatas, and posts it.
	 */
	public void buy() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/mimic/trade/submit");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		map.put("ename", BaseInfo.ename);
		// "SH" is sent as market "1" and "SZ" as "0". Any other type leaves the market key out of
		// the map.
		if ("SH".equals(stocktype)) {
			map.put("market", "1");
		} else if ("SZ".equals(stocktype)) {
			map.put("market", "0");
		}
		map.put("symbol", stockcode);
		map.put("direct", "1");
		map.put("type", "1");
		map.put("price", et_stock_price.getText().toString());
		map.put("vol", et_buy_number.getText().toString());
		map.put("lastp", "0.0");
		// HTML escaping is disabled so characters such as "=" or "<" in the values are written
		// as-is.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					msg = object.getString("msg");
					if (code.equals("0000")) {
						// On success the form is cleared. Clearing the name fires its watcher,
						// which hides the list and nulls code and type because "" no longer
						// matches stockname.
						buyListener.buyAnimation("1");
						et_stock_name.setText("");
						et_stock_price.setText("");
						et_buy_number.setText("");
						tv_all_money.setText("0.00");
						et_stock_name.requestFocus();
					} else {
						// Any non-"0000" code reports "2" and leaves the form as it was.
						buyListener.buyAnimation("2");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		WebServiceTask task1 = new WebServiceTask(getActivity());
		task1.execute(params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 搜索适配器
	public class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Caps the visible rows at four, whatever the search returned.
			return list.size() > 4 ? 4 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// CommonViewHolder reuses convertView when one is passed in, so every row field is
			// rebound below.
			CommonViewHolder holder = CommonViewHolder.get(mActivity,
					convertView, R.layout.item_search, parent, position);

			TextView tx_stockname = (TextView) holder
					.getViewID(R.id.tx_stockname);
			TextView tx_stockcode = (TextView) holder
					.getViewID(R.id.tx_stockcode);
			// 自选标记
			final ImageView img_operate = (ImageView) holder
					.getViewID(R.id.img_operate);

			tx_stockname.setText(list.get(position).stockname);
			tx_stockcode.setText(list.get(position).stockcode);

			// An isfavor of "1" shows the check icon, and anything else shows the add icon.
			if (list.get(position).isfavor.equals("1")) {
				img_operate.setImageResource(R.drawable.ico_check);
			} else {
				img_operate.setImageResource(R.drawable.ico_add);
			}

			// The row position is stored in the tag and read at click time, so a recycled view
			// acts on the row it currently shows.
			img_operate.setTag(position);
			img_operate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					String isfavor = list.get(position).isfavor;
					ImageView img = (ImageView) v;

					// Toggles between "1" and "0", swaps the icon, and writes the new value both
					// to the in-memory bean and through StockUtil by the bean's _id.
					if (isfavor.equals("1")) {
						img.setImageResource(R.drawable.ico_add);
						isfavor = "0";
					} else {
						img.setImageResource(R.drawable.ico_check);
						isfavor = "1";
					}
					list.get(position).isfavor = isfavor;
					StockUtil.updateIsfavor(list.get(position)._id, isfavor);
				}
			});
			return holder.getConvertView();
		}
	}
}
