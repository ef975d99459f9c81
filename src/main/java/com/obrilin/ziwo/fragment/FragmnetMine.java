/*
 * Shows the user's profile panel and sends taps on its rows to other screens. The host activity
 * calls onCallMineFragment each time this page is shown. The first call binds the inflated views
 * and wires every clickable row to onClick, and each call then repaints the header from
 * Constant.mUser. onClick reads Constant.isLogin to choose between opening the tapped screen and
 * sending the user to LoginActivity. onCreateView must run before the first onCallMineFragment,
 * because binding reads the inflated root.
 */
package com.obrilin.ziwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.AllOrderActivity;
import com.obrilin.ziwo.activity.ChangYongActivity;
import com.obrilin.ziwo.activity.EditUserInfoActivity;
import com.obrilin.ziwo.activity.HelpFeedBackActivity;
import com.obrilin.ziwo.activity.IdChoiceActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.MyScActivity;
import com.obrilin.ziwo.activity.QianBaoActivity;
import com.obrilin.ziwo.activity.SetingActivity;
import com.obrilin.ziwo.activity.ShenHeActivity;
import com.obrilin.ziwo.activity.ShenHeFailActivity;
import com.obrilin.ziwo.activity.YouHuiQuanActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.ui.store.MyStoreActivity;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.widget.CircleImageView;

/**
 * 我的
 */
public class FragmnetMine extends BaseFragment implements View.OnClickListener,MainActivity.OnCallMineFragmentListener{
	
	private String TAG="FragmnetMine";
	private Context mContext;
	private View view;
	
	/**
	 * Six rows kept together so setListener can wire them in one loop. Slots 0 to 2 hold rlyt1 to
	 * rlyt3, and slots 3 to 5 hold rlyt5 to rlyt7.
	 */
	private RelativeLayout[] mRlyt=new RelativeLayout[6];
	
	private ImageView mImageIcon;
	private ImageView mImageSet;
	private ImageView mImageLogin;
	private TextView mTvUser;
	private TextView mTvPhone;
	private TextView mTvShop;
	private CircleImageView mImageLogo;
	private RelativeLayout mRlytInfo;
	private RelativeLayout mRlytDd;
	private RelativeLayout mRlytPl;
	private RelativeLayout mRlytSc;
	
	/**
	 * Stays true until the first onCallMineFragment has bound the views, so intView and its
	 * listeners run once.
	 */
	private boolean isFirst=true;
	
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
		// The root is kept in view so intView can look up its children later.
		view = inflater.inflate(R.layout.fragment_mine,null);
		return view;
	}
	@SuppressLint("InflateParams")
	private void intView() {
		mImageIcon=(ImageView) view.findViewById(R.id.img_logo);
		mImageSet=(ImageView) view.findViewById(R.id.img_setting);
		mImageLogin=(ImageView) view.findViewById(R.id.image_dlzc);
		mRlytInfo=(RelativeLayout) view.findViewById(R.id.rlyt_xinxi);
		mRlytDd=(RelativeLayout) view.findViewById(R.id.rlyt_qb);
		mRlytPl=(RelativeLayout) view.findViewById(R.id.rlyt_pl);
		mRlytSc=(RelativeLayout) view.findViewById(R.id.rlyt_sc);
		mTvUser=(TextView) view.findViewById(R.id.tv_user_name);
		mTvPhone=(TextView) view.findViewById(R.id.tv_phone);
		mImageLogo=(CircleImageView)view.findViewById(R.id.image_user_logo);
		
		mRlyt[0]=(RelativeLayout) view.findViewById(R.id.rlyt1);
		mRlyt[1]=(RelativeLayout) view.findViewById(R.id.rlyt2);
		mRlyt[2]=(RelativeLayout) view.findViewById(R.id.rlyt3);
		
		mRlyt[3]=(RelativeLayout) view.findViewById(R.id.rlyt5);
		mRlyt[4]=(RelativeLayout) view.findViewById(R.id.rlyt6);
		mRlyt[5]=(RelativeLayout) view.findViewById(R.id.rlyt7);
		
		// tv5 is the label that onCallMineFragment fills with the shop status text.
		mTvShop=(TextView) view.findViewById(R.id.tv5);
		
		
		setListener();
	
	}
	
	/**
	 * Every view registered here goes to onClick, which tells them apart by id. The loop needs all
	 * six mRlyt slots filled, as intView does.
	 */
	private void setListener() {
		for(RelativeLayout rlyt:mRlyt){
			rlyt.setOnClickListener(this);
		}
		mRlytDd.setOnClickListener(this);
		mRlytPl.setOnClickListener(this);
		mRlytSc.setOnClickListener(this);
		mImageSet.setOnClickListener(this);
		mImageLogin.setOnClickListener(this);
		mRlytInfo.setOnClickListener(this);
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
		if(Constant.isLogin){
			// The cases share one bundle, and only rlyt_qb, rlyt_pl and rlyt_sc put extras in it.
			Bundle bundle =new Bundle();
			switch (v.getId()) {
			case R.id.rlyt2:
				activityStart(QianBaoActivity.class, null);
				break;
			case R.id.rlyt1:
				activityStart(YouHuiQuanActivity.class, null);
				break;
			case R.id.rlyt3:
				activityStart(ChangYongActivity.class, null);
				break;
			case R.id.rlyt_xinxi:
				activityStart(EditUserInfoActivity.class, null);
				break;
			case R.id.rlyt_qb:
				bundle.putInt("flag",0);
				activityStart(AllOrderActivity.class, bundle);
				break;
			case R.id.rlyt_pl:
				// rlyt_pl and rlyt_sc open the same MyScActivity and differ only by the type
				// extra, "1" versus "0".
				bundle.putString("type", "1");
				activityStart(MyScActivity.class, bundle);
				break;
			case R.id.rlyt_sc:
				bundle.putString("type", "0");
				activityStart(MyScActivity.class, bundle);
				break;
			case R.id.rlyt5:
				// The shop row picks its screen from the shop state. An empty state opens
				// IdChoiceActivity, "0" opens ShenHeActivity, "1" opens MyStoreActivity and "-1"
				// opens ShenHeFailActivity. Any other value opens nothing.
				switch (Constant.mUser.getShop_state()) {
				case "":
					activityStart(IdChoiceActivity.class, null);
					break;
				case "0":
					activityStart(ShenHeActivity.class, null);
					break;
				case "1":
					activityStart(MyStoreActivity.class, null);
					break;
				case "-1":
					activityStart(ShenHeFailActivity.class, null);
					break;
				default:

					break;
				}
				break;
			}
		}else{
			// For example, a tap on rlyt1 while logged out opens LoginActivity here and then
			// matches nothing in the switch below.
			if(!(v.getId()==R.id.image_dlzc)&&!(v.getId()==R.id.rlyt7)&&!(v.getId()==R.id.rlyt6)){
				activityStart(LoginActivity.class, null);
			}
		}
		switch (v.getId()) {
		case R.id.image_dlzc:
			activityStart(LoginActivity.class, null);
			break;
		case R.id.rlyt6:
			activityStart(SetingActivity.class, null);
			break;
		case R.id.rlyt7:
			activityStart(HelpFeedBackActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallMineFragment() {
		if(isFirst){
			intView();
			isFirst=false;
		}
		// Visibility follows Constant.mUser, not Constant.isLogin. With a user, the info block
		// shows and the login image hides; without one, the reverse happens.
		if(Constant.mUser!=null){
			mRlytInfo.setVisibility(View.VISIBLE);
			mImageLogin.setVisibility(View.GONE);
			GlideUtil.getCircleImage(mContext, Constant.mUser.getImg(), mImageLogo);
			mTvUser.setText(Constant.mUser.getNikename());
			mTvPhone.setText(Constant.mUser.getMobile());
			// utype picks the badge icon. "0" gets ic_vip_logo and a shop label chosen from
			// shop_state. "1" and "2" get the shop or guide icon and the matching store label. Any
			// other utype leaves the icon and label as they were.
			switch (Constant.mUser.getUtype()) {
			case "0":
				mImageIcon.setImageResource(R.drawable.ic_vip_logo);
				switch (Constant.mUser.getShop_state()) {
				case "":
					mTvShop.setText("申请成为商家或导游");
					break;
				case "0":
					mTvShop.setText("审核中");
					break;
				case "1":
					if(Constant.mUser.getUtype().equals("1")){
						mTvShop.setText("我的店铺(商家)");
					}
					if(Constant.mUser.getUtype().equals("2")){
						mTvShop.setText("我的店铺(导游)");
					}
					break;
				case "-1":
					mTvShop.setText("审核失败");
					break;

				default:
					break;
				}
				break;
			case "1":
				if(Constant.mUser.getUtype().equals("1")){
					mTvShop.setText("我的店铺(商家)");
				}
				if(Constant.mUser.getUtype().equals("2")){
					mTvShop.setText("我的店铺(导游)");
				}
				mImageIcon.setImageResource(R.drawable.ic_dianpu_logo);
				break;
			case "2":
				if(Constant.mUser.getUtype().equals("1")){
					mTvShop.setText("我的店铺(商家)");
				}
				if(Constant.mUser.getUtype().equals("2")){
					mTvShop.setText("我的店铺(导游)");
				}
				mImageIcon.setImageResource(R.drawable.ic_daoyou_logo);
				break;
			default:
				break;
			}

		}else{
			mImageLogin.setVisibility(View.VISIBLE);
			mRlytInfo.setVisibility(View.GONE);
		}
	}
	
}
