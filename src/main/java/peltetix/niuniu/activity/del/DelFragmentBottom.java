/*
 * A sell-order form for stocks. The user types a name, picks one of up to four search matches, and
 * the pick sets the code and market and fetches a live price over a socket. Price and volume
 * watchers keep a running total, and the sell button checks login state and the inputs. It then
 * asks the trade/allow service and, only on code "0000", submits the sell to trade/submit,
 * reporting the outcome through SellListener. The stockname, stockcode and stocktype fields and
 * the search list are shared by the watchers, the list click handler and the submit path.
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
import peltetix.niuniu.net.WebServiceTask.OnResultListener;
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

/**
 * Registered as click listener for both btn_sell and tv_available_balance, but onClick only has a
 * branch for btn_sell, so a tap on the balance falls through the switch.
 */
public class DelFragmentBottom extends BaseFragment implements OnClickListener {

	public ListView lst_stock;
	public TextView tv_available_balance;
	public EditText et_stock_name, et_buy_number;
	EditText et_stock_price;
	TextView tv_all_money;
	/**
	 * stockcode and stocktype are set only by setDate or a list pick; the name watcher nulls them
	 * whenever the typed text differs from stockname, so a sell needs a fresh pick after any edit.
	 */
	public String stockcode, stockname, stocktype;
	Button btn_sell;
	ImageView sell_rb;

	/**
	 * Replaced on every search; SearchAdapter and the item click handler both index into whatever
	 * list is current.
	 */
	public List<StockBean> list = new ArrayList<StockBean>();

	CustomDialogView dialog;

	/**
	 * afterTextChanged shows the search list only while this is true, and sets it back to true
	 * after every change.
	 */
	boolean lst_stockFlag = true;// 控制输入框变化监听和锁listview;
	private LayoutInflater inflater = null;

	TextView tv_total_account, tv_profitandloss, tv_cur_stock;
	private PopupWindow mPopupWindow;
	/**
	 * The host must assign this before a submit response arrives; sell's callback passes "1" on
	 * success and "2" otherwise.
	 */
	public SellListener sellListener;
	/**
	 * Holds the message from the most recent trade/allow or trade/submit response.
	 */
	public String msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_delfragmentbottom, container, false);
		// Must run first: setDate and setListener both dereference the views it looks up.
		initView(view);
		// setDate runs before setListener, so its prefilled text reaches no watcher yet and
		// neither opens the search list nor clears the code.
		setDate();
		setListener();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}

	}

	@Override
	protected void onVisible() {

		if (!StringUtils.isNull(BaseInfo.available_balance)) {
			if (tv_available_balance != null) {
				tv_available_balance.setText(BaseInfo.available_balance);
			}

		}
	}

	protected void onInvisible() {

	}

	/**
	 * Prefills the form only when the "ChoiceFragment" preference is "2", and resets it to "0" so
	 * the prefill happens once per request.
	 */
	private void setDate() {

		if (PreferencesUtil.getHomePage("ChoiceFragment").equals("2")) {
			PreferencesUtil.setHomePage("ChoiceFragment", "0");
			et_stock_name.setText(BaseInfo.stockInfo.stockname);
			et_stock_price.setText(BaseInfo.stockInfo.lasted);
			stocktype = BaseInfo.stockInfo.getMarketTxt();
			stockcode = BaseInfo.stockInfo.stockcode;
			stockname = BaseInfo.stockInfo.stockname;
		}
	}

	/**
	 * Builds the real-time request bytes for the code and market byte and runs the socket on the
	 * app thread pool. On success, the parsed lasted price is formatted into the price field,
	 * which fires the price watcher and recomputes the total. Parse errors are only printed; a
	 * network failure shows a toast.
	 */
	public void getRealTime(String code, byte market) {

		byte[] send = RealTimeReqPackage.getRealTimeRequest(code, market);
		CSocket rSocket = new CSocket(send, new SocketResponseHandler() {
			public void onSuccess(byte[] content) {
				super.onSuccess(content);
				try {
					RealTime realTime = RealTimeRespPackage.doResponse(content);
					// 刷新价格
					et_stock_price.setText(DecimalUtil.dataDoubleFormation(realTime.lasted));

				} catch (Exception e) {
					e.printStackTrace();
				}

			};

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(mActivity, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
			};
		});

		mApp.getThreadPool().execute(rSocket);

	}

	private void setListener() {

		btn_sell.setOnClickListener(this);
		tv_available_balance.setOnClickListener(this);

		// On focus, the hint is stashed in the view tag and cleared; on blur, it is restored from
		// that tag, so blur depends on an earlier focus gain having set the tag.
		et_stock_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}

			}
		});

		et_buy_number.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}

			}
		});

		// The position indexes the current list; because SearchAdapter caps its count at 4,
		// position is always below 4.
		lst_stock.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				StockBean stockBean = list.get(position);

				// stockname is set before setText so the name watcher sees equal text and keeps
				// the code and type assigned on the next two lines.
				stockname = stockBean.stockname;
				stockcode = stockBean.stockcode;
				stocktype = stockBean.getMarketTxt();

				// setText fires afterTextChanged synchronously, which reruns the search and shows
				// the list; hiding it must therefore come after this call.
				et_stock_name.setText(stockBean.stockname);
				lst_stock.setVisibility(View.GONE);

				// getMarket returns text, which is parsed to int and narrowed to the byte the
				// socket request takes.
				int market = Integer.parseInt(stockBean.getMarket());
				getRealTime(stockBean.stockcode, (byte) market);
				et_buy_number.requestFocus();

			}
		});

		et_stock_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit that no longer matches the picked name clears the code and type, so
				// stale selections cannot be submitted.
				String condition = et_stock_name.getText().toString();
				if (!condition.equals(stockname)) {
					stockcode = null;
					stocktype = null;
				}

				// A non-empty query reruns the search and attaches a fresh adapter; empty text
				// hides the list.
				if (condition.length() > 0 && lst_stockFlag) {
					lst_stock.setVisibility(View.VISIBLE);

					list = StockUtil.getStockBySearch2(condition);
					lst_stock.setAdapter(new SearchAdapter());

				} else {
					lst_stock.setVisibility(View.GONE);

				}
				lst_stockFlag = true;
			}

		});
		et_stock_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Each correction below calls setText from inside this callback, which re-enters the
			// watcher with the corrected text before continuing.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				/* 削减小数点后两位 */
				if (s.toString().contains(".")) {
					// Example: "12.345" has the dot at index 2 and 6-1-2 = 3 digits after it, so
					// it is cut to subSequence(0, 5) = "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_stock_price.setText(s);
						et_stock_price.setSelection(s.length());
					}

				}

				/* 首位为. 现位0 */
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_stock_price.setText(s);
					et_stock_price.setSelection(2);
				}

				/* 首位为0时，只能输入小数点. */
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_stock_price.setText(s.subSequence(0, 1));
						et_stock_price.setSelection(1);
						return;
					}
				}
				/* 禁止重复输入. */
				if (et_stock_price.getText().toString().indexOf(".") >= 0) {
					if (et_stock_price.getText().toString().indexOf(".", et_stock_price.getText().toString().indexOf(".") + 1) > 0) {
						Toast.makeText(getActivity(), "已经输入\".\"不能重复输入", Toast.LENGTH_SHORT).show();
						et_stock_price.setText(et_stock_price.getText().toString().substring(0, et_stock_price.getText().toString().length() - 1));
						et_stock_price.setSelection(et_stock_price.getText().toString().length());
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				String vol = et_buy_number.getText().toString();
				String stockprice = et_stock_price.getText().toString();

				if (StringUtils.isNull(stockprice)) {
					tv_all_money.setText("0.00");
				} else if (StringUtils.isNull(vol)) {
					tv_all_money.setText("0.00");
				} else {
					double all_money = Double.parseDouble(vol) * Double.parseDouble(stockprice);
					tv_all_money.setText(DecimalUtil.dataDoubleFormation(all_money));
				}
			}

		});
		et_buy_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Same leading-zero rule as the price field, so "07" reverts to "0".
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					/* 首位为0时，只能输入小数点. */
					if (!s.toString().substring(1, 2).equals(".")) {
						et_buy_number.setText(s.subSequence(0, 1));
						et_buy_number.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				String vol = et_buy_number.getText().toString();
				String stockprice = et_stock_price.getText().toString();

				if (StringUtils.isNull(stockprice)) {
					tv_all_money.setText("0.00");
				} else if (StringUtils.isNull(vol)) {
					tv_all_money.setText("0.00");
				} else {
					double all_money = Double.valueOf(vol) * Double.valueOf(stockprice);
					tv_all_money.setText(DecimalUtil.dataDoubleFormation(all_money));
				}
			}

		});

	}

	private void initView(View view) {

		et_stock_name = (EditText) view.findViewById(R.id.et_stock_name);
		et_stock_price = (EditText) view.findViewById(R.id.et_stock_price);
		lst_stock = (ListView) view.findViewById(R.id.lst_stock);
		tv_available_balance = (TextView) view.findViewById(R.id.tv_available_balance);

		et_buy_number = (EditText) view.findViewById(R.id.et_buy_number);
		tv_all_money = (TextView) view.findViewById(R.id.tv_fans);
		btn_sell = (Button) view.findViewById(R.id.btn_sell);

		// When logged out, the balance keeps its layout text; when logged in, an empty
		// available_money shows "0.00".
		if (BaseInfo.isLogin == true) {

			if (!StringUtils.isNull(BaseInfo.available_money)) {
				tv_available_balance.setText(BaseInfo.available_money);
			} else {
				tv_available_balance.setText("0.00");
			}
		}

		sell_rb = (ImageView) view.findViewById(R.id.sell_rb);
		sell_rb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showPop();
			}
		});

	}

	protected void showPop() {

		inflater = getActivity().getLayoutInflater();
		View mMenuView = inflater.inflate(R.layout.toast_del_info, null);

		tv_total_account = (TextView) mMenuView.findViewById(R.id.tv_total_account);
		tv_profitandloss = (TextView) mMenuView.findViewById(R.id.tv_profitandloss);
		tv_cur_stock = (TextView) mMenuView.findViewById(R.id.tv_cur_stock);

		if (BaseInfo.isLogin == true) {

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
				tv_cur_stock.setText(DecimalUtil.decDigits(BaseInfo.cur_stock, 2));
			} else {
				tv_cur_stock.setText("0.00");
			}

		} else {
			tv_profitandloss.setText("0.00");
			tv_total_account.setText("0.00");
			tv_cur_stock.setText("0.00");
		}

		// Width and height are given in dp (168 by 230) and converted to pixels for the device
		// density.
		mPopupWindow = new PopupWindow(mMenuView, Utils.Dp2Px(mActivity, 168), Utils.Dp2Px(mActivity, 230));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(mMenuView);
		// A background drawable is set alongside outside-touchable so that touches outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Anchored below the activity's rb view; the large horizontal offset pushes the popup
		// toward the right edge of the screen.
		mPopupWindow.showAsDropDown(getActivity().findViewById(R.id.rb), Utils.Dp2Px(mActivity, 2000), Utils.Dp2Px(mActivity, 5));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 卖出
		case R.id.btn_sell:

			if (BaseInfo.isLogin) {
				if ("".equals(BaseInfo.ename)) {
					if (StringUtils.isNull(et_stock_name.getText().toString())) {
						Toast.makeText(getActivity(), "股票名称或编号不能为空！", Toast.LENGTH_SHORT).show();
						break;

					}
					if (StringUtils.isNull(et_stock_price.getText().toString())) {
						Toast.makeText(getActivity(), "股票价格不能为空！", Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtils.isNull(et_buy_number.getText().toString())) {
						Toast.makeText(getActivity(), "股票数量不能为空！", Toast.LENGTH_SHORT).show();
						break;
					}
					if (stockcode == null || stocktype == null) {
						Toast.makeText(getActivity(), "请从列表中选择股票！", Toast.LENGTH_SHORT).show();
						break;
					}
					checkCalendar();
				} else {
					Intent intent = new Intent(getActivity(), ImitateActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("where", "BottomFragment");
				startActivity(intent);
			}

			break;
		}

	}

	/* 检查交易日 */
	private void checkCalendar() {

		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/mimic/trade/allow");
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String resultStr) {
				// 返回数据解析
				try {
					final JSONObject user = new JSONObject(resultStr);
					String code = user.getString("code");
					msg = user.getString("msg");
					if (code.equals("0000")) {
						sell();
					} else {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
		new WebServiceTask(getActivity(), false).execute(params);
	};

	// 股票卖出
	private void sell() {
		WebServiceParams params = new WebServiceParams();
		// HTML escaping is disabled so characters such as '=' or '&' in the sign or other values
		// are sent literally rather than as unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/mimic/trade/submit");
		Map<String, String> map = new HashMap<String, String>();// 参数填充
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		map.put("ename", BaseInfo.ename);
		// stocktype cannot be null here because onClick checked it; "SH" maps to market "1" and
		// anything else to "0".
		if (stocktype.equals("SH")) {
			map.put("market", "1");
		} else {
			map.put("market", "0");
		}

		map.put("symbol", stockcode);
		map.put("direct", "2");// 交易方向 （1买入 2卖出）
		map.put("type", "1");
		// Price and volume are sent as the raw field text, already shaped by the input watchers.
		map.put("price", et_stock_price.getText().toString());
		map.put("vol", et_buy_number.getText().toString());
		map.put("lastp", "0.0");

		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String resultStr) {
				// 返回数据解析
				try {
					final JSONObject user = new JSONObject(resultStr);
					String code = user.getString("code");
					msg = user.getString("msg");
					// On success, the fields are cleared; clearing the name fires its watcher,
					// which nulls code and type and hides the list, so the next sell needs a new
					// pick.
					if (code.equals("0000")) {
						sellListener.sellAnimation("1");
						et_stock_name.setText("");
						et_stock_price.setText("");
						et_buy_number.setText("");
						tv_all_money.setText("0.00");
						et_stock_name.requestFocus();
					} else {
						sellListener.sellAnimation("2");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		};

		new WebServiceTask(getActivity()).execute(params);

	}

	/**
	 * Callback the host implements to animate the sell result; it receives "1" for success and "2"
	 * for a rejected submit.
	 */
	public interface SellListener {
		public void sellAnimation(String str);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {

		super.onResume();
		if (BaseInfo.isLogin == true) {
		}
	}

	/**
	 * Posts customer_no to home/index; on code "0000" with a non-empty available_money, it shows
	 * that balance and stores sum_profit in preferences, otherwise it shows "0.00".
	 */
	private void getPersonInfo() {

		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/home/index");
		Map<String, String> map = new HashMap<String, String>();// 参数填充
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String resultStr) {
				// 返回数据解析
				try {
					final JSONObject user = new JSONObject(resultStr);
					String code = user.getString("code");
					user.getString("msg");

					if (code.equals("0000")) {
						JSONObject data = user.getJSONObject("data");

						if (!StringUtils.isNull(data.getString("available_money"))) {

							tv_available_balance.setText(data.getString("available_money"));
							PreferencesUtil.setPref("sum_profit", data.getString("sum_profit"));
							PreferencesUtil.setPref("", data.getString(""));
						} else {
							tv_available_balance.setText("0.00");
						}

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
		new WebServiceTask(getActivity()).execute(params);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Adapter over the current search list; rows are built by CommonViewHolder from item_search.
	 */
	public class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows at most four rows, e.g. ten matches display only the first four.
			int len = list.size();
			if (len > 4) {
				len = 4;
			}
			return len;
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

			CommonViewHolder v = CommonViewHolder.get(mActivity, convertView, R.layout.item_search, parent, position);

			TextView tx_stockname = (TextView) v.getViewID(R.id.tx_stockname);
			TextView tx_stockcode = (TextView) v.getViewID(R.id.tx_stockcode);
			ImageView img_operate = (ImageView) v.getViewID(R.id.img_operate);
			tx_stockname.setText(list.get(position).stockname);
			tx_stockcode.setText(list.get(position).stockcode);

			// isfavor "1" shows the check icon, and any other value shows the add icon.
			if (list.get(position).isfavor.equals("1")) {
				img_operate.setImageResource(R.drawable.ico_check);
			} else {
				img_operate.setImageResource(R.drawable.ico_add);
			}
			// The row position is stored in the tag so the click handler finds the right item even
			// when the view is reused for another row.
			img_operate.setTag(position);
			img_operate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the favourite flag between "1" and "0", updates the icon, and writes
					// the flag both to the in-memory bean and through StockUtil by the bean's _id.
					int position = Integer.parseInt(v.getTag().toString());
					String isfavor = list.get(position).isfavor;
					ImageView img = (ImageView) v;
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

			return v.getConvertView();
		}
	}

}
