/*
 * Lists nearby places for one of eight categories and opens a detail screen when a row is tapped.
 * The host activity calls onCallRimFragment when the page is shown. Views are bound once: at that
 * point if GPS is on, or after the user declines the GPS prompt. The selected category lives in
 * flag, which the tab strip, the grid popup and every request share, and it indexes both mRb and
 * cid. getRimData pages by sending the current list size and the maxid taken from the first page,
 * and pull-up loads append the next page.
 */
package com.obrilin.ziwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.CanYingDetailActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.ShareActivity;
import com.obrilin.ziwo.adpater.ChongZhiAdapter;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.ListDateResult;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.util.ScreenUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FragmnetRim extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
RadioGroup.OnCheckedChangeListener,MainActivity.OnCallRimFragmentListener{

	private String TAG = "FragmnetRim";
	private Context mContext;
	private View view;
	/**
	 * The order must match cid and the popup labels, so index i is the tab whose category id is
	 * cid[i].
	 */
	private RadioButton[] mRb=new RadioButton[8];
	
	private ImageView mImageShare;
	private HorizontalScrollView mScroll;
	private RadioGroup mRg;
	/**
	 * Index of the selected category, 0 to 7; it starts on the first tab.
	 */
	private int flag=0;
	private ImageView mImageArrow;
	/**
	 * Measured width of the radio group, used to scroll the tab strip in proportion to the chosen
	 * index.
	 */
	private int width;
	private PopupWindow pop2;
	private ChongZhiAdapter mAdapter;
	
	private boolean isFirst=true;
	
	private PullToRefreshLayout mRefreshLayout;
	private ListView mRefreshList;
	private RecommAdapter adapter;// 适配器
	/**
	 * Rows shown so far. Its size is sent as the position of the next page, so clearing it
	 * restarts paging from zero.
	 */
	private ArrayList<News> recommdList;// 数据list
	private String[] cid={"2","3","4","5","15","16","18","17"};
	/**
	 * Stays empty until the first page of a category arrives. After that it holds that page's
	 * first maxid and goes out with every later page.
	 */
	private String maxid="";

	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_rim, null);
		return view;
	}

	@SuppressLint("InflateParams")
	private void intView() {
		mImageShare=(ImageView) view.findViewById(R.id.img_fenxiang);
		mScroll=(HorizontalScrollView) view.findViewById(R.id.scroll);
		mRg=(RadioGroup) view.findViewById(R.id.radio_group);
		mRb[0]=(RadioButton) view.findViewById(R.id.rb_jindian);
		mRb[1]=(RadioButton) view.findViewById(R.id.rb_jiudian);
		mRb[2]=(RadioButton) view.findViewById(R.id.rb_canying);
		mRb[3]=(RadioButton) view.findViewById(R.id.rb_jiankang);
		mRb[4]=(RadioButton) view.findViewById(R.id.rb_nongsu);
		mRb[5]=(RadioButton) view.findViewById(R.id.rb_nongjia);
		mRb[6]=(RadioButton) view.findViewById(R.id.rb_xiuxian);
		mRb[7]=(RadioButton) view.findViewById(R.id.rb_techan);
		
		mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// Pull-down is turned off, so only onLoadMore does work.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						if(validateInternet()){
							getRimData("http://travel.example/json/zhoubian.php?","");
						}else{
							// Without network, the load-more footer is closed at once instead of
							// fetching.
							mRefreshLayout.loadmoreFinish(0);
						}
					}
				});
	
		mRefreshList = (ListView) mRefreshLayout.getPullableView();

		mImageArrow=(ImageView) view.findViewById(R.id.imag_arrow);
		
		setListener();
		
		int[] wh=ScreenUtil.getWidthHeight(mContext);
		// Measures the group here so its full width is known before any tab is scrolled to.
		mRg.measure(wh[0], wh[1]);
		width=mRg.getMeasuredWidth();
		
		recommdList=new ArrayList<News>();
		adapter=new RecommAdapter(mContext,recommdList);
		mRefreshList.setAdapter(adapter);
		mRefreshList.setOnItemClickListener(this);
	
		if (validateInternet()) {
			showProgressDialog();
			getRimData("http://travel.example/json/zhoubian.php?","");
		}
		
	}

	private void setListener() {
		mRg.setOnCheckedChangeListener(this);
		
		mImageArrow.setOnClickListener(this);
		mImageShare.setOnClickListener(this);
	}
	
	@SuppressLint("InflateParams")
	public void initItemPopWindow() {
		if (pop2 == null) {
			int[] wh=ScreenUtil.getWidthHeight(mContext);
			mRg.measure(wh[0], wh[1]);
			width=mRg.getMeasuredWidth();
			pop2 = new PopupWindow(mContext);
			ArrayList<String> tabItem=new ArrayList<String>();
			tabItem.add("景点");
			tabItem.add("酒店");
			tabItem.add("餐饮");
			tabItem.add("健康");
			tabItem.add("民宿");
			tabItem.add("农家");
			tabItem.add("休闲");
			tabItem.add("特产");
			View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.layout_shequ_rb,null);
			pop2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pop2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			pop2.setBackgroundDrawable(new BitmapDrawable(
					getResources(), ""));
			pop2.setFocusable(true);
			pop2.setOutsideTouchable(true);
			pop2.setContentView(view);
			
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.parent);
			ll_popup.setOnClickListener(this);
			GridView gridview = (GridView) view.findViewById(R.id.grid_view);
			mAdapter = new ChongZhiAdapter(mContext,"0",tabItem);
			gridview.setAdapter(mAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Checking the radio button fires onCheckedChanged, which sets flag again and
					// reloads the list. If that tab is already checked, no callback fires and
					// nothing reloads.
					flag=position;
					mAdapter.refresh(position+"");
					mRb[position].setChecked(true);
					setTextColor(position);
					// Scrolls by the tab's share of the group width: with width 800 and position
					// 3, the strip moves to x = 300.
					mScroll.scrollTo(width*position/8, 0);
					pop2.dismiss();
				}
			});
		}
		mAdapter.refresh(flag+"");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			((Activity)mContext).overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		// R.id.parent is the popup's root layout, so a tap around the grid closes the popup.
		case R.id.parent:
			pop2.dismiss();
			break;
		case R.id.imag_arrow:
			// The popup is built lazily here, so pop2 is non-null before showAtLocation.
			initItemPopWindow();
			pop2.showAtLocation(view, Gravity.TOP, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row carries a type code. "CY" opens CanYingDetailActivity, "JD" opens
		// JiuDianDetailActivity and "LY" opens JinDianDetailActivity, each with the row id in
		// "id". Any other code does nothing.
		News news=recommdList.get(position);
		Bundle bundle =new Bundle();
		bundle.putString("id", news.getId());
		switch (news.getType()) {
		case "CY":
			activityStart(CanYingDetailActivity.class, bundle);
			break;
		case "JD":
			activityStart(JiuDianDetailActivity.class, bundle);
			break;
		case "LY":
			activityStart(JinDianDetailActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group.getId()==R.id.radio_group){
			switch (checkedId) {
			case R.id.rb_jindian:
				flag=0;
				break;
			case R.id.rb_jiudian:
				flag=1;
				break;
			case R.id.rb_canying:
				flag=2;
				break;
			case R.id.rb_jiankang:
				flag=3;
				break;
			case R.id.rb_nongsu:
				flag=4;
				break;
			case R.id.rb_nongjia:
				flag=5;
				break;
			case R.id.rb_xiuxian:
				flag=6;
				break;
			case R.id.rb_techan:
				flag=7;
				break;
			}
			setTextColor(flag);
			if (validateInternet()) {
				recommdList.clear();
				maxid="";
				getRimData("http://travel.example/json/zhoubian.php?","");
			}
		}
	}
	
	/**
	 * Colors tab flag my_green and the other seven my_grey; all eight mRb slots must be bound.
	 */
	private void setTextColor(int flag) {
		for(int i=0;i<8;i++){
			if(i==flag){
				mRb[i].setTextColor(mContext.getResources().getColor(R.color.my_green));
			}else{
				mRb[i].setTextColor(mContext.getResources().getColor(R.color.my_grey));
			}
		}
	}

	@Override
	public void onCallRimFragment() {
		if (initGPS()) {
			if (isFirst) {
				intView();
				isFirst = false;
			}
		}

	}
	/**
	 * Builds the GET URL from the category, the city, the list offset, the coordinates in Constant
	 * and maxid, then queues it with Volley. The reply is appended to recommdList, and req is
	 * passed through to GetJsonRequest and logged.
	 */
	private void getRimData(String url,String req) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("cid", cid[flag]);
		builder.appendQueryParameter("city", Constant.CITYID);
		// The offset is the number of rows already shown: with 20 rows loaded, it asks for the
		// rows after those 20.
		builder.appendQueryParameter("position", recommdList.size() + "");
		builder.appendQueryParameter("zb_y", Constant.MY);
		builder.appendQueryParameter("zb_x", Constant.MX);
		builder.appendQueryParameter("maxid", maxid);
		// The tab this page is for; a reply that comes after the user left it is dropped.
		final int reqFlag = flag;
		Type type = new TypeToken<BaseResult<ListDateResult>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getRimData()", builder.toString(), req);
		GetJsonRequest<BaseResult<ListDateResult>> request = new GetJsonRequest<BaseResult<ListDateResult>>(
				Request.Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<ListDateResult>>() {

					@Override
					public void onResponse(BaseResult<ListDateResult> result) {
						if (reqFlag != flag) {
							return;
						}
						// A result of "1" is success; any other value shows the server's message
						// as a toast.
						if (result.getResult().equals("1")) {
							if (result.getD().getList() != null
									&& result.getD().getList().size() > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								recommdList.addAll(result.getD().getList());
								// Only the first non-empty page sets maxid, and later pages reuse
								// it.
								if(maxid.length()==0){
									maxid=recommdList.get(0).getMaxid();
								}
							} else {
								// An empty page after earlier rows ends paging with a toast. An
								// empty first page hides the list.
								if (recommdList.size() > 0) {
									makeToast("没有更多了！");
								} else {
									mRefreshLayout.setVisibility(View.GONE);
								}
							}
							adapter.refresh(recommdList);
						} else {
							makeToast(result.getMsg());
						}
						mRefreshLayout.loadmoreFinish(0);
						dismissProgressDialog();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getRimData()", error
								.toString());
						// Failure closes the footer with 1 instead of 0 and also clears the
						// progress dialog shown for the first load.
						mRefreshLayout.loadmoreFinish(1);
						dismissProgressDialog();
					}

				});

		VolleyUtil.addRequest(request);
	}
	
	/**
	 * 检查GPS是否开启，未开启时弹窗提示
	 */
	private boolean initGPS() {
		boolean ok = true;
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps) {
			AlertDialog ad = new AlertDialog.Builder(mContext).setMessage("gps尚未开启")
					.setPositiveButton(getString(R.string.str_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 0);
								}
							}).setNegativeButton(getString(R.string.str_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (isFirst) {
										intView();
										isFirst = false;
									}
									dialog.dismiss();
								}
							}).show();
			// getButton returns the buttons only after show(), so they are styled once the dialog
			// is up.
			Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setTextColor(getResources().getColor(
					R.color.my_orange));
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			Button negativeButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setTextColor(getResources().getColor(
					R.color.my_light_gray));
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			ok = false;
		}
		return ok;
	}


}
