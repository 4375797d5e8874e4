/*
 * Builds the discovery tab: a top carousel filled from an ad request, a fixed row of four shortcut
 * tiles, and a paged list of news articles inside a scroll view with pull-to-refresh. onCreateView
 * looks up the views in initview, attaches listeners, then issues the carousel request and the
 * first news request. DailyNews, setImage, the footer click and onRefresh share mNewsList, the
 * page counter and the footer view vload. Each page appends up to ten items to mNewsList, and page
 * tells setImage which slice of the list is new. A pinned copy of the news header is repositioned
 * on every scroll and layout pass, so it sticks to the top once the scroll passes the header
 * inside the list.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.GuessGrailActivity;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.activity.find.IntelligChooseActivity;
import peltetix.niuniu.activity.find.NewsListActivity;
import peltetix.niuniu.activity.find.StockSsonActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.adapter.NewsAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.NewsBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.ImgScroll;
import peltetix.niuniu.view.ListViewInScrollView;
import peltetix.niuniu.view.MyScrollView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements MyScrollView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * One map per carousel entry, holding update_date, description and pic copied from the ad
     * response. It is replaced by a new list on each successful response.
     */
    private List<Map<String, String>> imageUrl;
    /**
     * Pages handed to ImgScroll.start. With n ads and n of at least two, it holds n + 2 views:
     * copies of the last and first ads wrap around the n real ones.
     */
    public List<View> listViews;
    LayoutInflater inflater;
    LinearLayout groupView;
    ImgScroll myPager;
    int num;
    LinearLayout ovalLayout; // 圆点
    /**
     * mImgIds and mName are parallel arrays, indexed together in init. The same index selects the
     * switch case in each tile's click handler, so reordering either array changes which screen a
     * tile opens.
     */
    private int[] mImgIds = new int[]{R.drawable.iv_shake, R.drawable.iv_guess_market, R.drawable.iv_business_skills, R.drawable.iv_stock_classroom};
    private String[] mName = new String[]{"摇摇乐", "A股猜大盘", "买卖技巧", "投资课堂"};
    private RelativeLayout parent_layout;

    /**
     * vload must be inflated before initview, which adds it as the list footer. setListener needs
     * the views that initview looks up. The two network requests come last, so their callbacks
     * find the pager and the adapter already set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        vload = getActivity().getLayoutInflater().inflate(R.layout.foot_find_load, null);
        initview(view);
        setListener();
        initViewPager();
        DailyNews();
        return view;
    }

    ListViewInScrollView lv_daily_news;
    NewsAdapter adapter;
    private List<NewsBean> mNewsList;

    private RelativeLayout mDailyNewsLayout;
    TextView tv_daily_news;
    private LinearLayout mTopDailyNewsLayout;

    /**
     * 初始化控件
     */
    private void initview(View view) {
        // Created once here. DailyNews appends to it, onRefresh clears it, and the item click
        // handler indexes into it by list position.
        mNewsList = new ArrayList<NewsBean>();
        initTitle(view);
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        tx_title.setText("发现");
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        myPager = (ImgScroll) view.findViewById(R.id.myvp);
        ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
        myScrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        mDailyNewsLayout = (RelativeLayout) view
                .findViewById(R.id.mDailyNewsLayout);
        mTopDailyNewsLayout = (LinearLayout) view
                .findViewById(R.id.top_daily_news_layout);
        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        lv_daily_news = (ListViewInScrollView) view
                .findViewById(R.id.lv_daily_news);
        groupView = (LinearLayout) view.findViewById(R.id.middle_layout);
        tv_daily_news = (TextView) view.findViewById(R.id.tv_daily_news1);
        // Added before setAdapter, which is the order ListView requires for footers on Android
        // releases before 4.4.
        lv_daily_news.addFooterView(vload);
        lv_daily_news.setFocusable(false);
        adapter = new NewsAdapter(getActivity(), mNewsList, mApp.getmBitmapCache());
        lv_daily_news.setAdapter(adapter);
        init();
        myPager.setSwipLayout(swipeLayout);

    }

    /**
     * 控件响应事件
     */
    private void setListener() {
        swipeLayout.setOnRefreshListener(this);
        myScrollView.setOnScrollListener(this);
        // No header views are added to this list, so the clicked position equals the row's index
        // in mNewsList.
        lv_daily_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        InformationDetailsActivity.class);
                intent.putExtra("id", mNewsList.get(position).id);
                intent.putExtra("where", "jinritoutiao");
                startActivity(intent);
            }
        });

        // Runs on every layout pass of the parent. The pinned header is therefore repositioned
        // after the list grows or views change size, not only when the user scrolls.
        parent_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // 监听界面scrollView 滚动的距离
                        onScroll(myScrollView.getScrollY());
                    }
                });
        // Requests the next page. page is advanced first so that DailyNews sends the new number
        // and setImage later starts at (page - 1) * 10. A JSON failure in the response steps page
        // back again.
        vload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = page + 1;
                DailyNews();
            }
        });
    }

    /**
     * 轮播图
     */
    private void initViewPager() {
        // Posts the ad request, and the listener receives the response text. Each page view stores
        // its picture URL in its tag rather than being given an image here.
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/function/ad");
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_sign", "");
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    object.getString("msg");
                    // Pages are built only when code is the string "0000".
                    if (code.equals("0000")) {
                        JSONArray urls = object.getJSONArray("data");
                        imageUrl = new ArrayList<Map<String, String>>();
                        listViews = new ArrayList<View>();
                        for (int i = 0; i < urls.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject url = urls.getJSONObject(i);
                            map.put("update_date", url.getString("update_date"));
                            map.put("description", url.getString("description"));
                            map.put("pic", url.getString("pic"));
                            imageUrl.add(map);
                            ImageView mImageView = new ImageView(mActivity);
                            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            mImageView.setTag(url.getString("pic"));
                            mImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            listViews.add(mImageView);
                        }
                        // With two or more ads, a copy of the first ad is appended and a copy of
                        // the last is put at index 0. For ads A, B, C this gives the pages C, A,
                        // B, C, A. With a single ad, no copies are added.
                        if (urls.length() > 1) {
                            String iUrl = urls.getJSONObject(0).getString("pic");
                            ImageView mImageView = new ImageView(mActivity);
                            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            mImageView.setTag(iUrl);
                            listViews.add(mImageView);
                            JSONObject iObject = urls.getJSONObject(urls.length() - 1);
                            String iUrl2 = iObject.getString("pic");
                            ImageView mImageView2 = new ImageView(mActivity);
                            mImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                            mImageView2.setTag(iUrl2);
                            listViews.add(0, mImageView2);
                        }

                        // Called only after every entry parsed, so a failed or non-"0000" response
                        // leaves the carousel unstarted.
                        myPager.start(mActivity, listViews, 2000, ovalLayout,
                                R.layout.ad_bottom_item, R.id.ad_item_v,
                                R.drawable.dot_focused, R.drawable.dot_normal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    /**
     * 热门资讯
     */
    private void DailyNews() {
        // Fetches one page of ten articles for the current page value. When StringUtils.isNull
        // reports no customer number, an empty string is sent, so the customer_no key is always
        // present.
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/app/article");
        Map<String, String> map = new HashMap<String, String>();
        if (StringUtils.isNull(BaseInfo.customer_no)) {
            map.put("customer_no", "");
        } else {
            map.put("customer_no", BaseInfo.customer_no);
        }
        map.put("page", page + "");
        map.put("rows", "10");
        map.put("type", "2");
        map.put("app_sign", BaseInfo.app_sign);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    object.getString("msg");
                    // Unlike the ad request, code here is read as an integer and compared with 0.
                    if (code == 0) {
                        // Only the top array inside data is read. Its items are appended to
                        // whatever mNewsList already holds, so pages accumulate until onRefresh
                        // clears the list.
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("top");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsBean item = new NewsBean();
                                JSONObject temp = (JSONObject) jsonArray.get(i);
                                item.id = temp.getString("id");
                                item.imgUrl = temp.getString("background_pic");
                                item.title = temp.getString("title");
                                item.digest = temp.getString("interest_name");
                                item.publish_time = temp
                                        .getString("publish_time");
                                mNewsList.add(item);
                            }
                            // A page shorter than ten rows hides the load-more footer. A full page
                            // of ten keeps it visible; if the next page then comes back empty, the
                            // else branch hides it.
                            if (jsonArray.length() < 10) {
                                vload.setVisibility(View.GONE);
                            } else {
                                vload.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // 刷新最新的图片
                            setImage();
                        } else {
                            vload.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (page > 1) {
                        page = page - 1;
                    }
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    public void setImage() {
        // Collects picture URLs only for the rows of the latest page. With page 3, begin is 20, so
        // a 25-row list downloads indices 20 to 24. The slice is right only while every earlier
        // page added exactly ten rows.
        int begin = (page - 1) * 10;
        ArrayList<String> imgurls = new ArrayList<String>();
        for (int i = begin; i < mNewsList.size(); i++) {
            imgurls.add(mNewsList.get(i).imgUrl);
        }
        ImageUtil imageUtil = new ImageUtil();
        imageUtil.downLoalerImages(imgurls, mActivity, new ImageUtil.Callback() {
            @Override
            public void onFinish(int position) {
                // The rows are bound again and show the pictures now in ImageUtil.imageCache; the
                // new rows may not be laid out yet, or the list may be gone from the screen.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAllFinish() {

            }
        });
    }

    /**
     * Builds the four shortcut tiles into groupView. num copies the loop index into a final local
     * so that each click listener captures its own tile's index.
     */
    private void init() {
        for (int i = 0; i < mImgIds.length; i++) {
            final int num = i;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mview = inflater.from(mActivity).inflate(
                    R.layout.child_layout, groupView, false);
            ImageView img = (ImageView) mview
                    .findViewById(R.id.id_index_gallery_item_image);
            img.setImageDrawable(getResources().getDrawable(mImgIds[i]));
            TextView txt = (TextView) mview
                    .findViewById(R.id.id_index_gallery_item_text);
            txt.setText(mName[i]);
            groupView.addView(mview);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (num) {
                        case 0:
                            PreferencesUtil
                                    .getHomePage("IntelligChooseActivity");
                            // Counts how often the first tile is opened, stored in preferences. An
                            // empty stored value becomes "1"; otherwise the stored number is
                            // parsed and incremented, so "4" becomes "5".
                            if (StringUtils.isNull(PreferencesUtil.getHomePage("IntelligChooseActivity"))) {
                                PreferencesUtil.setHomePage("IntelligChooseActivity", "1");
                            } else {
                                int timeNum = Integer.parseInt(PreferencesUtil.getHomePage("IntelligChooseActivity")) + 1;
                                PreferencesUtil.setHomePage("IntelligChooseActivity", timeNum + "");
                            }
                            Intent intent = new Intent(mActivity, IntelligChooseActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            // The second tile needs a logged-in user and otherwise opens the login
                            // screen instead.
                            if (BaseInfo.isLogin) {
                                Intent intent1 = new Intent(mActivity, GuessGrailActivity.class);
                                startActivity(intent1);
                            } else {
                                Intent intent1 = new Intent(mActivity, LoginActivity.class);
                                startActivity(intent1);
                            }
                            break;
                        case 2:
                            Intent intent2 = new Intent(getActivity(), NewsListActivity.class);
                            intent2.putExtra("where", "businessskill");
                            startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(getActivity(), StockSsonActivity.class);
                            startActivity(intent3);
                            break;

                    }

                }
            });
        }

    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops the carousel timer that ImgScroll.start set going.
        myPager.stopTimer();
    }

    /**
     * 刷新功能处理
     */
    int page = 1;
    View vload;
    private RefreshLayout swipeLayout;

    @Override
    public void onRefresh() {
        // After a one-second delay, empties the list, resets page to 1 and requests the first page
        // again. The spinner is cleared right after the request is issued, not when its result
        // arrives.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNewsList.clear();
                page = 1;
                // The adapter is told about the empty list before the new request, so old rows are
                // not shown while it runs.
                adapter.notifyDataSetChanged();
                DailyNews();
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private MyScrollView myScrollView;
    private int mLastY;

    /**
     * 计算 滚动的距离
     */
    @Override
    public void onScroll(int scrollY) {
        // Places the pinned header at the larger of the scroll offset and the in-list header's
        // top. At scrollY 0 it sits over the in-list header. Once scrollY passes that header's
        // top, it follows the scroll and stays at the top of the visible area.
        int top = Math.max(scrollY, mDailyNewsLayout.getTop());
        mTopDailyNewsLayout.layout(0, top,
                mTopDailyNewsLayout.getWidth(), top
                        + mTopDailyNewsLayout.getHeight());
        // The header text is set only while the scroll offset, converted to dp, is at most 470.
        if (Utils.Px2Dp(mActivity, scrollY) <= 470) {
            tv_daily_news.setText("热门资讯");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter is still null if the view was never created through initview. Otherwise the
        // adapter is asked to cancel its tasks as the view goes away.
        if(adapter != null){
            adapter.cancelAllTask();
        }
    }

}
