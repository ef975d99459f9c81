/*
 * Runs a home screen that settles on a city, then loads a news list, a "best" list, a category
 * grid and a banner from one JSON endpoint through Volley. City state lives in static fields of
 * Constant: onCreateView copies the saved pair from mSp into city/cityid, and getCityId() compares
 * it with CITY/CITYID to load, ask the user, fetch the id, or open the city list. Each list pages
 * by sending its current size as position, plus a maxid taken from the first item of its first
 * non-empty page. A full reload clears both lists and both maxids before requesting again. The
 * flag field decides which list the shared list view shows, which one load-more extends and which
 * one item clicks read.
 */
package com.obrilin.ziwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.CanYingDetailActivity;
import com.obrilin.ziwo.activity.CityListActivity;
import com.obrilin.ziwo.activity.FindLeadActivity;
import com.obrilin.ziwo.activity.GuoNeiActivity;
import com.obrilin.ziwo.activity.JinDianActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.SearchActivity;
import com.obrilin.ziwo.activity.ShareActivity;
import com.obrilin.ziwo.adpater.ItemAdapter;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.Banner;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.BestDateResult;
import com.obrilin.ziwo.net.result.CityId;
import com.obrilin.ziwo.net.result.CityPosition;
import com.obrilin.ziwo.net.result.HomeDateResult;
import com.obrilin.ziwo.net.result.Item;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.net.result.NewsDateResult;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.obrilin.ziwo.widget.SlideShowView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 首页
 */
public class FragmnetShouYe extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MainActivity.OnCallShoyeFragmentListener {

    /**
     * Set to the host activity in onCreateView and cast to Activity in onClick and initPopWindow,
     * so it is only valid while the fragment is attached.
     */
    private Context mContext;
    /**
     * Root of the inflated layout; setListener reads the refresh layout from this field, so it
     * must be assigned before intView runs.
     */
    private View view;
    private SlideShowView mSlideView;
    private TextView mTvTj;// 推荐
    private TextView mTvJx;// 精选
    private NonScrollListView mListView;
    /**
     * getHomeData can replace this reference with the response's list, then hands the new list to
     * mNewAdapter through refresh.
     */
    private ArrayList<News> mNewsList;// 最新数据集合
    private ArrayList<News> mBestList;// 精选数据集合
    private RecommAdapter mNewAdapter;// 最新适配器
    private RecommAdapter mBestAdapter;// 精选适配器
    private ImageView mImageCall;// 分享
    private Bundle bundle;
    private String TAG = "FragmnetShouye";
    private NonScrollGridView mGrideViwe;
    private ArrayList<Item> mItemList;
    private ItemAdapter mItemAdapter;
    /**
     * intView fills slots 0 to 3 before setListener loops over them, because that loop
     * dereferences every slot.
     */
    private ImageView[] mImageLogo = new ImageView[4];// 首页LOGO
    private TextView mTvCity;// 当前城市
    private ImageView mImageSearch;// 搜索
    private PopupWindow pop;
    private PullToRefreshLayout mRefreshLayout;// 可以刷新、加载
    /**
     * It also picks which list onItemClick indexes and which request onLoadMore sends.
     */
    private boolean flag = true;// true为最新数据，false为精选数据
    /**
     * Set in onCreateView and onActivityResult and cleared after one successful home response.
     * onCallShoyeFragment leaves it alone, so its reloads keep the current grid and banner.
     */
    private boolean isChange = true;// 标记是否要获取栏目和banner，
    /**
     * Sent as maxid with every news page. It stays empty until the first non-empty page, then
     * holds that page's first getMaxid(), and is reset on each full reload or pull refresh.
     */
    private String maxNew = "";
    /**
     * Same role as maxNew, but for the best list.
     */
    private String maxBest = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_shouye, null);
        // A freshly built view needs categories and a banner, so the first home response after
        // this must apply them.
        isChange = true;
        intView(view);

        // Saved values default to empty strings, and getCityId() treats an empty string as "not
        // set".
        Constant.city = mSp.getString("city", "");
        Constant.cityid = mSp.getString("cityid", "");
        getCityId();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 获取cityid
    private void getCityId() {
        // Branches: the saved pair matches the current city with no id yet, so the saved id is
        // adopted; the current city differs from the saved one, so the user is asked; otherwise
        // the saved pair becomes current. With no saved pair, the id is fetched by name or the
        // city list is opened.
        if (Constant.city.length() > 0 && Constant.cityid.length() > 0) {
            // 该用户定位城市
            if (Constant.CITY.equals(Constant.city)
                    && Constant.CITYID.length() == 0) {
                Constant.CITYID = Constant.cityid;
                // This branch requests home data directly and then runs the full reload in
                // onCallShoyeFragment, which sends its own home and best requests.
                getHomeData("http://app.example/json/index.php?", "");
                onCallShoyeFragment();
            } else if (Constant.CITY.length() > 0
                    && !Constant.CITY.equals(Constant.city)) {// 定位城市不同，是否切换定位城市
                // Nothing loads until the user answers the dialog.
                showDiffer();
            } else {
                Constant.CITY = Constant.city;
                Constant.CITYID = Constant.cityid;
                onCallShoyeFragment();
            }
        } else if (Constant.CITY.length() > 0 && Constant.CITYID.length() == 0) {// 城市id为空，获取城市id
            // The overload with parameters looks the id up on the server from the city and
            // province names.
            getCityId("http://app.example/json/get_position_city.php?", "");
        } else if (Constant.CITY.length() == 0 && Constant.CITY.length() == 0) {
            // Request code 1 sends the chosen city back through onActivityResult.
            Intent intent = new Intent(mContext, CityListActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Constant.CITY is static and can change while another screen is in front. Resume only
        // syncs the label; it does not reload data.
        if (!Constant.CITY.equals(mTvCity.getText().toString())) {
            mTvCity.setText(Constant.CITY);
        }
    }

    @SuppressLint("InflateParams")
    private void intView(View view) {

        mSlideView = (SlideShowView) view.findViewById(R.id.slideview);
        mTvTj = (TextView) view.findViewById(R.id.tv_tuijian);
        mTvJx = (TextView) view.findViewById(R.id.tv_jinxuan);
        mListView = (NonScrollListView) view.findViewById(R.id.list);
        mImageCall = (ImageView) view.findViewById(R.id.image_call);
        mGrideViwe = (NonScrollGridView) view.findViewById(R.id.mGrideView);
        // The grid starts on an empty list that the first home response fills.
        mItemList = new ArrayList<Item>();
        mItemAdapter = new ItemAdapter(mContext, mItemList, -1);
        mGrideViwe.setAdapter(mItemAdapter);
        mImageLogo[0] = (ImageView) view.findViewById(R.id.ig_guonei);
        mImageLogo[1] = (ImageView) view.findViewById(R.id.ig_guowai);
        mImageLogo[2] = (ImageView) view.findViewById(R.id.ig_teshe);
        mImageLogo[3] = (ImageView) view.findViewById(R.id.ig_self);
        mTvCity = (TextView) view.findViewById(R.id.tv_city);
        mImageSearch = (ImageView) view.findViewById(R.id.image_search);
        // Each tab has its own list and adapter, so switching tabs keeps each list's loaded pages
        // and paging position.
        mNewsList = new ArrayList<News>();
        mNewAdapter = new RecommAdapter(mContext, mNewsList);
        mBestList = new ArrayList<News>();
        mBestAdapter = new RecommAdapter(mContext, mBestList);
        // Starts on the news adapter, matching flag's initial true.
        mListView.setAdapter(mNewAdapter);
        mListView.setFocusable(false);

        // Must run after every findViewById above, because it attaches listeners to those views.
        setListener();

    }

    private void setListener() {
        for (ImageView image : mImageLogo) {
            image.setOnClickListener(this);
        }

        mImageCall.setOnClickListener(this);
        mTvTj.setOnClickListener(this);
        mTvJx.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mImageSearch.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        // Looked up from the field view; in onCreateView this is the same root that was passed to
        // intView.
        mRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.refresh_view);
        mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull refresh reloads both lists from position 0 with empty maxids. Each request
                // finishes the gesture with refreshFinish.
                if (validateInternet()) {
                    showProgressDialog();
                    maxNew = "";
                    maxBest = "";
                    mNewsList.clear();
                    mBestList.clear();
                    getNewsData("http://app.example/json/index.php?", "", true);
                    getBestData("http://app.example/json/index.php?", "", true);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more extends only the visible tab. Its position is the list's current size,
                // so with 20 items held the request asks from position 20.
                if (validateInternet()) {
                    if (flag) {
                        getNewsData("http://app.example/json/index.php?", "", false);
                    } else {
                        getBestData("http://app.example/json/index.php?", "", false);
                    }
                } else {
                    // When offline the gesture ends at once with code 0, and nothing is requested.
                    mRefreshLayout.loadmoreFinish(0);
                }
            }
        });

        mGrideViwe.setOnItemClickListener(this);
    }

    // 改变按钮文字颜色和背景。默认最新
    private void setTextColor(boolean flag) {
        // The parameter shadows the field. True highlights the tuijian tab and greys the jinxuan
        // tab; false does the reverse.
        if (flag) {
            mTvTj.setTextColor(mContext.getResources().getColor(
                    R.color.my_green));
            mTvJx.setTextColor(mContext.getResources()
                    .getColor(R.color.my_grey));
            mTvTj.setBackgroundResource(R.drawable.rb_select);
            mTvJx.setBackgroundResource(R.drawable.rb_unselect);
        } else {
            mTvTj.setTextColor(mContext.getResources().getColor(R.color.my_grey));
            mTvJx.setTextColor(mContext.getResources().getColor(
                    R.color.my_green));
            mTvTj.setBackgroundResource(R.drawable.rb_unselect);
            mTvJx.setBackgroundResource(R.drawable.rb_select);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle on each click keeps extras from one target out of another.
        bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_city:// 搜索城市
                Intent intent = new Intent(mContext, CityListActivity.class);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_tuijian:// 推荐
                flag = true;
                setTextColor(flag);
                // Switching back to news sends no request; that list is filled by reloads and
                // load-more.
                mListView.setAdapter(mNewAdapter);
                break;
            case R.id.tv_jinxuan:// 精选
                flag = false;
                setTextColor(flag);
                mListView.setAdapter(mBestAdapter);
                // The best list is fetched lazily, only when it is empty and the network is
                // available. isRefresh is false, so the request ends through loadmoreFinish.
                if (mBestList.size() == 0 && validateInternet()) {
                    getBestData("http://app.example/json/index.php?", "", false);
                }
                break;
            // The tv_quxiao and tv_call views exist only in the popup built by initPopWindow.
            // Their listeners are attached there, so pop is set whenever these cases run.
            case R.id.tv_quxiao:
                pop.dismiss();
                break;
            case R.id.image_search:// 搜索
                activityStart(SearchActivity.class, null);
                break;
            case R.id.image_call:// 分享
                activityStart(ShareActivity.class, null);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.share_in, R.anim.share_null);
                break;
            // The three logo cases open GuoNeiActivity and differ only in the title, cid and, for
            // the last, shoptype extras.
            case R.id.ig_guonei:// 国内游
                bundle.putString("title", "国内游");
                bundle.putString("cid", "7");
                activityStart(GuoNeiActivity.class, bundle);
                break;
            case R.id.ig_guowai:// 出境游
                bundle.putString("title", "出境游");
                bundle.putString("cid", "8");
                activityStart(GuoNeiActivity.class, bundle);
                break;
            case R.id.ig_teshe:// 找领队
                activityStart(FindLeadActivity.class, null);
                break;
            case R.id.ig_self:// 自我游
                bundle.putString("title", "自我游");
                bundle.putString("cid", "1");
                bundle.putString("shoptype", "2");
                activityStart(GuoNeiActivity.class, bundle);
                break;
            case R.id.tv_call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent in = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:000-00000000"));
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                pop.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // This local bundle shadows the field used by onClick.
        Bundle bundle = new Bundle();
        if (parent.getId() == R.id.list) {
            News news;
            // position indexes the list the adapter is showing. onClick changes flag and the
            // adapter together, which keeps them in step.
            if (flag) {
                news = mNewsList.get(position);
            } else {
                news = mBestList.get(position);
            }
            bundle.putString("id", news.getId());
            // Each type string opens a different detail screen with the item id; any other type
            // does nothing.
            switch (news.getType()) {
                case "LY":
                    activityStart(JinDianDetailActivity.class, bundle);// 景点
                    break;
                case "JD":// 酒店
                    activityStart(JiuDianDetailActivity.class, bundle);
                    break;
                case "CY":// 餐饮
                    activityStart(CanYingDetailActivity.class, bundle);
                    break;
                default:
                    break;
            }
        } else {
            // Grid clicks pass only the cell position as "num".
            bundle.putInt("num", position);
            activityStart(JinDianActivity.class, bundle);
        }
    }

    /**
     * 获取cityId
     *
     * @param url
     * @param req
     */
    private void getCityId(String url, String req) {

        // Sends the current city name and province; the response lists matching positions.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("city", Constant.CITY);
        builder.appendQueryParameter("province", Constant.PRIVICE);
        Type type = new TypeToken<BaseResult<CityPosition>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "getCityId()", builder.toString(), req);
        GetJsonRequest<BaseResult<CityPosition>> request = new GetJsonRequest<BaseResult<CityPosition>>(
                Request.Method.GET, builder.toString(), type, req,
                new Response.Listener<BaseResult<CityPosition>>() {
                    @Override
                    public void onResponse(BaseResult<CityPosition> result) {
                        if (result.getResult().equals("1")) {
                            // The first match becomes both the current and the saved pair and is
                            // written to mEditor. It is then reloaded through onCallShoyeFragment.
                            CityId city = result.getD().getGetPositionCity()
                                    .get(0);
                            Constant.CITY = city.getTitle();
                            Constant.CITYID = city.getId();
                            Constant.city = city.getTitle();
                            Constant.cityid = city.getId();
                            mEditor.putString("city", Constant.CITY);
                            mEditor.putString("cityid", Constant.CITYID);
                            mEditor.commit();
                            onCallShoyeFragment();
                        } else {
                            makeToast(result.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowVolleyErrorLog(TAG, "getCityId", error.toString());
                dismissProgressDialog();
            }
        });
        // Volley runs the request in the background and delivers both listeners on the main
        // thread.
        VolleyUtil.addRequest(request);
    }

    /**
     * 首页获取数据，用来获取最新数据条目，栏目和banner，不再获取城市id
     *
     * @param url
     * @param req
     */
    private void getHomeData(String url, String req) {

        // Sends only the city id, with no key or position, and gets news, categories and a banner
        // in one response.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("city", Constant.CITYID);
        Type type = new TypeToken<BaseResult<HomeDateResult>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "getHomeData()", builder.toString(), req);
        GetJsonRequest<BaseResult<HomeDateResult>> request = new GetJsonRequest<BaseResult<HomeDateResult>>(
                Request.Method.GET, builder.toString(), type, req,
                new Response.Listener<BaseResult<HomeDateResult>>() {

                    @Override
                    public void onResponse(BaseResult<HomeDateResult> result) {
                        if (result.getResult().equals("1")) {
                            // An empty news array leaves the current list and adapter contents
                            // unchanged.
                            if (result.getD().getNews().size() > 0) {
                                mNewsList = result.getD().getNews();
                                // Only set when empty, so a home response that follows a reload
                                // records the first page's maxid.
                                if (maxNew.length() == 0) {
                                    maxNew = mNewsList.get(0).getMaxid();
                                }
                            }
                            mNewAdapter.refresh(mNewsList);

                            // Categories and banner are applied once per isChange cycle; later
                            // home responses update only the news list.
                            if (isChange) {
                                mItemList = result.getD().getCatList();
                                mItemAdapter.refresh(mItemList);
                                setBanner(result.getD().getBanner());
                                isChange = false;
                            }

                        } else {
                            makeToast(result.getMsg());
                        }
                        // Runs on every response, success or not, so a dialog shown by a reload is
                        // closed. This request never touches the refresh layout.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowVolleyErrorLog(TAG, "getHomeData", error.toString());
                        dismissProgressDialog();
                    }
                });
        VolleyUtil.addRequest(request);
    }

    /**
     * 获取最新数据，支持刷新和加载更多
     *
     * @param url
     * @param req
     */
    private void getNewsData(String url, String req, final boolean isRefresh) {
        // position is the number of items already held: 0 after a clear, 20 when one page of 20 is
        // loaded.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("position",
                String.valueOf(mNewsList.size()));
        builder.appendQueryParameter("key", "news");
        builder.appendQueryParameter("city", Constant.CITYID);
        // Empty on the first page after a reset; afterwards it keeps the maxid captured from that
        // first page.
        builder.appendQueryParameter("maxid", maxNew);
        Type type = new TypeToken<BaseResult<NewsDateResult>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "getNewsData()", builder.toString(), req);
        GetJsonRequest<BaseResult<NewsDateResult>> request = new GetJsonRequest<BaseResult<NewsDateResult>>(
                Request.Method.GET, builder.toString(), type, req,
                new Response.Listener<BaseResult<NewsDateResult>>() {
                    private int size;

                    @Override
                    public void onResponse(BaseResult<NewsDateResult> result) {
                        ShowVolleyLog(TAG, "getNewsData", result,
                                result.getMsg());
                        if (result.getResult().equals("1")) {
                            size = result.getD().getNews().size();
                            if (size > 0) {
                                // Pages are appended, so the next request's position advances by
                                // the size of this page.
                                mNewsList.addAll(result.getD().getNews());
                                if (maxNew.length() == 0) {
                                    maxNew = mNewsList.get(0).getMaxid();
                                }
                            } else {
                                // An empty page on a non-empty list means the end was reached. An
                                // empty first page shows nothing.
                                if (mNewsList.size() > 0) {
                                    makeToast("没有更多了！");
                                }
                            }
                            mNewAdapter.refresh(mNewsList);
                        } else {
                            makeToast(result.getMsg());
                        }
                        dismissProgressDialog();

                        // isRefresh picks which gesture to finish. Any parsed response passes 0,
                        // including a result other than "1"; a network error passes 1.
                        if (isRefresh) {
                            mRefreshLayout.refreshFinish(0);
                        } else {
                            mRefreshLayout.loadmoreFinish(0);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowVolleyErrorLog(TAG, "getNewsData", error.toString());
                        dismissProgressDialog();
                        if (isRefresh) {
                            mRefreshLayout.refreshFinish(1);
                        } else {
                            mRefreshLayout.loadmoreFinish(1);
                        }
                    }
                });
        VolleyUtil.addRequest(request);
    }

    /**
     * 获取精选数据，支持刷新和加载更多
     *
     * @param url
     * @param req
     */
    private void getBestData(String url, String req, final boolean isRefresh) {
        // Built like getNewsData with key "best", using mBestList's size and maxBest.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("key", "best");
        builder.appendQueryParameter("position",
                String.valueOf(mBestList.size()));
        builder.appendQueryParameter("city", Constant.CITYID);
        builder.appendQueryParameter("maxid", maxBest);
        Type type = new TypeToken<BaseResult<BestDateResult>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "getBestData()", builder.toString(), req);
        GetJsonRequest<BaseResult<BestDateResult>> request = new GetJsonRequest<BaseResult<BestDateResult>>(
                Request.Method.GET, builder.toString(), type, req,
                new Response.Listener<BaseResult<BestDateResult>>() {
                    private int size;

                    @Override
                    public void onResponse(BaseResult<BestDateResult> result) {
                        ShowVolleyLog(TAG, "getBestData", result, result.getMsg());
                        if (result.getResult().equals("1")) {
                            size = result.getD().getNews().size();
                            if (size > 0) {
                                // Appends to the best list, so position grows with each page.
                                mBestList.addAll(result.getD().getNews());
                                if (maxBest.length() == 0) {
                                    maxBest = mBestList.get(0).getMaxid();
                                }
                            } else {
                                // The "no more" toast appears only when older items are already
                                // shown.
                                if (mBestList.size() > 0) {
                                    makeToast("没有更多了！");
                                }
                            }
                            mBestAdapter.refresh(mBestList);
                        } else {
                            makeToast(result.getMsg());
                        }
                        dismissProgressDialog();
                        // Finishes the gesture that started the request: refresh for reloads,
                        // load-more for tab switches and paging.
                        if (isRefresh) {
                            mRefreshLayout.refreshFinish(0);
                        } else {
                            mRefreshLayout.loadmoreFinish(0);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowVolleyErrorLog(TAG, "getBestData", error.toString());
                        dismissProgressDialog();
                        if (isRefresh) {
                            mRefreshLayout.refreshFinish(1);
                        } else {
                            mRefreshLayout.loadmoreFinish(1);
                        }
                    }
                });
        VolleyUtil.addRequest(request);
    }

    private void setBanner(ArrayList<Banner> bannerList) {
        // The slide view receives the banner list exactly as the response returned it.
        mSlideView.initUI(bannerList);
    }

    /**
     * A full reload shows the city on the label, clears both lists and max ids, then requests the
     * home data (news, categories and banner) and the first best page. Through the listener
     * interface it runs whenever MainActivity calls it.
     */
    @Override
    public void onCallShoyeFragment() {
        mTvCity.setText(Constant.CITY);
        if (validateInternet()) {
            showProgressDialog();
            maxNew = "";
            maxBest = "";
            mNewsList.clear();
            mBestList.clear();
            // isChange is not set here, so categories and banner change only if they are still
            // pending from onCreateView.
            getHomeData("http://app.example/json/index.php?", "");
            // isRefresh is true, so the best response ends through refreshFinish even when no pull
            // gesture started it.
            getBestData("http://app.example/json/index.php?", "", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slide view frees its bitmaps with the view. A new view from onCreateView sets
        // isChange so the banner is loaded again.
        mSlideView.destoryBitmaps();
    }

    // 弹出选择联系对话框
    public void initPopWindow() {

        // The popup is built only once and reused on later calls. This method does not show it.
        if (pop == null) {
            pop = new PopupWindow(mContext);
            View view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.layout_popupcall, null);
            pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
            // Focusable plus outside-touchable lets a touch outside the popup close it.
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);
            RelativeLayout parent = (RelativeLayout) view
                    .findViewById(R.id.parent);
            TextView tvCall = (TextView) view.findViewById(R.id.tv_call);
            TextView tvCancal = (TextView) view.findViewById(R.id.tv_quxiao);

            // The popup's clicks go to this fragment's onClick; parent has no case there and falls
            // through to default.
            parent.setOnClickListener(this);
            tvCall.setOnClickListener(this);
            tvCancal.setOnClickListener(this);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the city label, from getCityId() and from the dialog in
        // showDiffer.
        switch (requestCode) {
            case 1:// 搜索城市
                // A reload happens only when a result came back and Constant.CITY now differs from
                // the label. It reloads the categories, the banner and both lists for the new city.
                if (data != null) {
                    if (!Constant.CITY.equals(mTvCity.getText().toString())) {
                        mTvCity.setText(Constant.CITY);
                        if (validateInternet()) {
                            showProgressDialog();
                            maxNew = "";
                            maxBest = "";
                            // Clearing both lists resets position to 0, and the empty maxids let
                            // the new city's first pages set fresh values.
                            mNewsList.clear();
                            mBestList.clear();
                            isChange = true;
                            getHomeData("http://app.example/json/index.php?", "");
                            getBestData("http://app.example/json/index.php?", "", true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    // 提示选择
    public void showDiffer() {
        // "Yes" opens the city list under request code 1. "No" keeps the saved pair as current and
        // runs a full reload.
        AlertDialog ad = new AlertDialog.Builder(mContext)
                .setMessage("当前城市是" + Constant.CITY + "\n是否切换城市?")
                .setPositiveButton(getString(R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) { // 是
                                Intent intent = new Intent(mContext,
                                        CityListActivity.class);
                                startActivityForResult(intent, 1);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {// 否
                                Constant.CITY = Constant.city;
                                Constant.CITYID = Constant.cityid;
                                onCallShoyeFragment();
                                dialog.dismiss();

                            }
                        }).show();

        // getButton is used after show(), because the dialog's buttons are only created once it is
        // shown.
        Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.my_orange));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        Button negativeButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton
                .setTextColor(getResources().getColor(R.color.my_light_gray));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

    }

}
