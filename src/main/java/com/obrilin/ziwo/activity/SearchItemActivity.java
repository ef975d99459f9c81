/*
 * Lists search results for the keyword received in the "search" extra, loading them page by page
 * from the search endpoint. The first page is requested when the screen is built and later pages
 * on each pull-up load-more. Each request sends the number of items already held as the position,
 * so results are appended in order. Tapping a row opens a detail screen chosen by the item's type
 * code and passes the item id.
 */
package com.obrilin.ziwo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.SearchItemAdapter;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.SearchList;
import com.obrilin.ziwo.net.result.SerachItem;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ImageView mImageBack;
    private PullToRefreshLayout mRefreshLayout;
    private ListView mRefreshList;
    private SearchItemAdapter mAdapter;
    /**
     * All results loaded so far; its size is the next request's offset, and it is the list the
     * adapter shows.
     */
    private ArrayList<SerachItem> searchList;
    private String search;
    
    protected String TAG = "SearchItemActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        // getExtras() must be non-null, so this screen has to be started with a Bundle holding
        // "search", as both launches in SearchActivity do.
        search = getIntent().getExtras().getString("search");
        initView();
    }
    
    private void initView() {
        searchList = new ArrayList<SerachItem>();
        mAdapter = new SearchItemAdapter(this, searchList);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageBack.setOnClickListener(this);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Only pull-up loading is used; with pull-down disabled, onRefresh is left empty.
        mRefreshLayout.setPullDownEnable(false);
        mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (validateInternet()) {
                    getSearchData("http://travel.example/json/search.php?", "");
                }else{
                    // When offline, the load-more state is ended at once so the layout does not
                    // stay loading.
                    mRefreshLayout.loadmoreFinish(0);
                }
            }
        });
        mRefreshList = (ListView) mRefreshLayout.getPullableView();
        mRefreshList.setAdapter(mAdapter);
        // The progress dialog is shown only for the first load; load-more relies on the layout's
        // indicator, and the listeners below clear both.
        if (validateInternet()) {
            showProgressDialog(null);
            getSearchData("http://travel.example/json/search.php?", "");
        }
        mRefreshList.setOnItemClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_back:
            finish();
            break;
        default:
            break;
        }
    }
    
    private void getSearchData(String url, String req) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("keyword", search);
        // The offset is the current count: after two pages of 10 items the request carries
        // position=20.
        builder.appendQueryParameter("position", searchList.size() + "");
        // TypeToken keeps the generic type BaseResult<SearchList> so the response can be parsed
        // into it.
        Type type = new TypeToken<BaseResult<SearchList>>() {
        }.getType();
        // req is only logged and passed to GetJsonRequest; both callers pass an empty string.
        ShowVolleyRequestLog(TAG, "getSearchData()", builder.toString(), req);
        GetJsonRequest<BaseResult<SearchList>> request = new GetJsonRequest<BaseResult<SearchList>>(Request.Method.GET, builder
                .toString(), type, req, new Response.Listener<BaseResult<SearchList>>() {
            private  int size;
            @Override
            public void onResponse(BaseResult<SearchList> result) {
                if (result.getResult().equals("1")) {
                    // Three outcomes: new items are appended and the layout shown; no items while
                    // some are already loaded gives a no-more toast; no items at all hides the
                    // whole layout as an empty result.
                    size = result.getD().getList().size();
                    if(size>0){
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        searchList.addAll(result.getD().getList());
                        mAdapter.refresh(searchList);
                    }else if (searchList.size() > 0) {
                        makeToast("没有更多了！");
                    }else{
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    mAdapter.refresh(searchList);
                } else {
                    makeToast(result.getMsg());
                }
                // loadmoreFinish runs after every response, and also in the error listener, so the
                // pull-up indicator stops in every case.
                mRefreshLayout.loadmoreFinish(0);
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowVolleyErrorLog(TAG, "getSearchData()", error.toString());
                mRefreshLayout.loadmoreFinish(0);
                dismissProgressDialog();
            }
        });
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes searchList because the adapter was built on that same list.
        SerachItem item = searchList.get(position);
        bundle.putString("id", item.getId());
        // Only the three type codes below open a screen; any other type does nothing on tap.
        switch (item.getType()) {
            case "CY":
                activityStart(CanYingDetailActivity.class, bundle);
                break;

            case "JD":
                activityStart(JiuDianDetailActivity.class, bundle);
                break;
            case "LY":
                activityStart(JinDianDetailActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
