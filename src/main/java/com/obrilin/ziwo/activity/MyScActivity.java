/*
 * Shows one paged list of ShouChang entries loaded by POST, picking the endpoint from the "type"
 * extra: "0" uses getScData and "1" uses getJlData, and any other value loads nothing. onResume
 * clears the list and maxid and asks for the first page, and pulling up asks for the next one.
 * Both paths share one response handler, which appends to list and redraws mAdapter. The tv_gl
 * toggle flips flag, which is handed to the adapter on every refresh. The adapter calls back
 * delete, and a row click opens a detail screen chosen by the entry's type.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.ShouAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Collect;
import com.obrilin.ziwo.net.result.ShouChang;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyScActivity extends BaseActivity implements View.OnClickListener,ShouAdapter.DeleteListener,AdapterView.OnItemClickListener {

	private String TAG="MyScActivity";
	
	private ImageView mImageBack;
	private TextView mTvTitle,mTvGl;
	private PullToRefreshLayout mRefreshLayout;
	private ListView mRefreshList;
	private ShouAdapter mAdapter;
	/**
	 * Backing data shared with mAdapter; its size is also sent as the paging position, so appended
	 * pages move the offset forward.
	 */
	private ArrayList<ShouChang> list;
	/**
	 * Edit-mode switch passed to the adapter with every refresh; it starts false and changes only
	 * through tv_gl.
	 */
	private boolean flag=false;
	
	private String type="";
	
	/**
	 * 最大id
	 */
	private String maxid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sc);
		// Must be "0" or "1" for onResume, load-more and delete to send any request.
		type=this.getIntent().getExtras().getString("type");
		initView();
	}
	
	private void initView() {
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mTvTitle=(TextView) findViewById(R.id.tv_title);
		mTvGl=(TextView) findViewById(R.id.tv_gl);
		mTvGl.setOnClickListener(this);
		mRefreshLayout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Only pull-up loading is used here; the first page comes from onResume.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener(){
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}
			@Override
			public void onLoadMore(
					PullToRefreshLayout pullToRefreshLayout) {
				if(validateInternet()){
					if(type.equals("0")){//收藏
						getScData("http://app.example/json/user_collect.php?", false, "");
					}else if(type.equals("1")){//浏览记录
						getJlData("http://app.example/json/user_browse_history.php?", false, "");
					}
				}else{
					// loadmoreFinish is still called without network, so every pull gets a
					// matching finish call.
					mRefreshLayout.loadmoreFinish(0);
				}
			}});
		mRefreshList = (ListView) mRefreshLayout.getPullableView();
		list=new ArrayList<ShouChang>();
		mAdapter=new ShouAdapter(this, list,flag);
		mAdapter.setListener(this);
		mRefreshList.setAdapter(mAdapter);
		mRefreshList.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_gl:
			// Each tap flips the mode, for example false to true with the label 取消, and the
			// adapter is redrawn with the new value.
			if(flag){
				flag=false;
				mTvGl.setText("管理");
			}else{
				flag=true;
				mTvGl.setText("取消");
			}
			mAdapter.refresh(list, flag);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(validateInternet()){
			showProgressDialog(null);
			// Resetting list and maxid first makes position "0" and maxid empty, so each return to
			// the screen reloads from the start instead of appending the same entries again.
			list.clear();
			maxid="";
			if(type.equals("0")){//收藏
				mTvTitle.setText("我的收藏");
				getScData("http://app.example/json/user_collect.php?", false, "");
			}else if(type.equals("1")){//浏览记录
				mTvTitle.setText("浏览记录");
				getJlData("http://app.example/json/user_browse_history.php?", false, "");
			}
		}
	}
	
	
	/**
	 * 收藏
	 */
	private void getScData(String url,boolean delete,String id) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		if(delete){
			map.put("key", "del");
			map.put("id", id);
		}else{
			// Example: with 20 entries shown, position is "20" and maxid is the value taken from
			// the first page.
			map.put("position", String.valueOf(list.size()));
			map.put("maxid", maxid);
		}
		Type type= new TypeToken<BaseResult<Collect>>(){}.getType();
		ShowVolleyRequestLog(TAG, "getScData()", url,map.toString());
		PostJsonRequest<BaseResult<Collect>> request=new PostJsonRequest<BaseResult<Collect>>(url, type, map, new Response.Listener<BaseResult<Collect>>(){
			@Override
			public void onResponse(BaseResult<Collect> result) {
				// A result other than "1" shows nothing, but the spinner and dialog below are
				// still closed.
				if(result.getResult().equals("1")){
					if(result.getD()!=null){
						if(result.getD().getOtherList()!=null&&result.getD().getOtherList().size()>0){
							mRefreshLayout.setVisibility(View.VISIBLE);
							list.addAll(result.getD().getOtherList());
							mAdapter.refresh(list, flag);
							maxid=list.get(0).getMaxid();
						}else{
							// An empty page with entries already shown means the end is reached;
							// on a first load with no entries, the list layout is hidden instead.
							if(list.size()>0){
								makeToast("没有更多了！");
							}else{
								mRefreshLayout.setVisibility(View.GONE);
							}
						}
					}else{
						makeToast(result.getMsg());
					}
				}
				// Runs for every successful response, so both the pull-up spinner and the dialog
				// from onResume are closed.
				mRefreshLayout.loadmoreFinish(0);
				dismissProgressDialog();
			}}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ShowVolleyErrorLog(TAG, "getScData", error.toString());
					mRefreshLayout.loadmoreFinish(0);
					dismissProgressDialog();
				}
			});
		VolleyUtil.addRequest(request);
	}
	
	
	/**
	 * 浏览记录
	 */
	private void getJlData(String url,boolean delete,String id) {
		// Same request building and response handling as getScData, but against the history
		// endpoint; both share list, maxid and mAdapter.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		if(delete){
			map.put("key", "del");
			map.put("id", id);
		}else{
			map.put("position", String.valueOf(list.size()));
			map.put("maxid", maxid);
		}
		Type type= new TypeToken<BaseResult<Collect>>(){}.getType();
		ShowVolleyRequestLog(TAG, "getJlData()", url,map.toString());
		PostJsonRequest<BaseResult<Collect>> request=new PostJsonRequest<BaseResult<Collect>>(url, type, map, new Response.Listener<BaseResult<Collect>>(){
			@Override
			public void onResponse(BaseResult<Collect> result) {
				if(result.getResult().equals("1")){
					if(result.getD()!=null){
						if(result.getD().getOtherList()!=null&&result.getD().getOtherList().size()>0){
							mRefreshLayout.setVisibility(View.VISIBLE);
							list.addAll(result.getD().getOtherList());
							mAdapter.refresh(list, flag);
							maxid=list.get(0).getMaxid();
						}else{
							if(list.size()>0){
								makeToast("没有更多了！");
							}else{
								mRefreshLayout.setVisibility(View.GONE);
							}
						}
					}else{
						makeToast(result.getMsg());
					}
				}
				mRefreshLayout.loadmoreFinish(0);
				dismissProgressDialog();
			}}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ShowVolleyErrorLog(TAG, "getJlData", error.toString());
					mRefreshLayout.loadmoreFinish(0);
					dismissProgressDialog();
				}
			});
		VolleyUtil.addRequest(request);
	}

	@Override
	public void delete(int pos, String id) {
		if(validateInternet()){
			if(type.equals("0")){//收藏
				getScData("http://app.example/json/user_collect.php?", true, id);
			}else if(type.equals("1")){//浏览记录
				//与收藏使用相同的参数
				getJlData("http://app.example/json/user_browse_history.php?", true, id);
			}
			// The row is removed locally right after the delete request is queued, without waiting
			// for its reply; that reply goes through the same listener as page loads.
			list.remove(pos);
			mAdapter.refresh(list, flag);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle=new Bundle();
		ShouChang sc=list.get(position);
		bundle.putString("id", sc.getPid());
			// Types CY, JD and LY each open their own detail activity, and any other type falls
			// back to JinDianDetailActivity; the entry's pid is passed as the "id" extra.
			switch (sc.getType()) {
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
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			}
	}
}
