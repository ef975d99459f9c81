/*
 * Hosts five tabbed pages in a CustomViewPager fed by FragmentAdapter, with five ImageView tabs
 * whose icons switch between a selected and an unselected drawable. As each page fragment
 * attaches, onAttachFragment casts it to its OnCall...Listener interface and stores it. The
 * activity calls that callback when its page is selected, and for pages 1, 3 and 4 again in
 * onRestart. A back press asks for confirmation before finishing, and onDestroy clears the login
 * and city values held in Constant.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.FragmentAdapter;
import com.obrilin.ziwo.fragment.FragmnetMap;
import com.obrilin.ziwo.fragment.FragmnetMine;
import com.obrilin.ziwo.fragment.FragmnetRim;
import com.obrilin.ziwo.fragment.FragmnetShouYe;
import com.obrilin.ziwo.fragment.FragmnetTalk;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.widget.CustomViewPager;

@SuppressLint("ShowToast")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Indexed 0 to 4 in page order; the same index picks the icon from mIamgeSelect or
	 * mIamgeUnselect.
	 */
	private ImageView mTabImage[] = new ImageView[5];
	private CustomViewPager mViewPager;
	/**
	 * Index of the last clicked tab; an unknown view id leaves it unchanged, so the pager is
	 * simply set to the same page again.
	 */
	private int current = 0;
	/**
	 * Entry i is the icon for tab i, so both icon arrays must stay in the same order as mTabImage.
	 */
	private int[] mIamgeSelect = { R.drawable.ic_shouyeclor,
			R.drawable.ic_aroundcolor, R.drawable.ic_mapcolor,
			R.drawable.ic_debatecolor, R.drawable.ic_mecolor };
	private int[] mIamgeUnselect = { R.drawable.ic_shouye, R.drawable.ic_around,
			R.drawable.ic_map, R.drawable.ic_debet, R.drawable.ic_me };
	private FragmentAdapter adapter;

	/**
	 * Filled in by onAttachFragment and null until the matching fragment has attached.
	 */
	private OnCallShoyeFragmentListener mCallShouyeFragmentListener;
	private OnCallRimFragmentListener mCallRimFragmentListener;
	private OnCallMapFragmentListener mCallMapFragmentListener;
	private OnCallTalkFragmentListener mCallTalkFragmentListener;
	private OnCallMineFragmentListener mCallMineFragmentListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		mTabImage[0] = (ImageView) findViewById(R.id.image_one);
		mTabImage[1] = (ImageView) findViewById(R.id.image_two);
		mTabImage[2] = (ImageView) findViewById(R.id.image_three);
		mTabImage[3] = (ImageView) findViewById(R.id.image_four);
		mTabImage[4] = (ImageView) findViewById(R.id.image_five);
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);

		adapter = new FragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// A limit of 4 lets up to four pages on each side of the current one stay created, so the
		// fragments are not rebuilt when the user moves between tabs.
		mViewPager.setOffscreenPageLimit(4);

		for (ImageView imag : mTabImage) {
			imag.setOnClickListener(this);
		}

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mCallShouyeFragmentListener.onCallShoyeFragment();
				} else if (position == 1) {
					mCallRimFragmentListener.onCallRimFragment();
				} else if (position == 2) {
					mCallMapFragmentListener.onCallMapFragment();
				} else if (position == 3) {
					mCallTalkFragmentListener.onCallTalkFragment();
				} else if (position == 4) {
					mCallMineFragmentListener.onCallMineFragment();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_one:
			current = 0;
			break;
		case R.id.image_two:
			current = 1;
			break;
		case R.id.image_three:
			current = 2;
			break;
		case R.id.image_four:
			current = 3;
			break;
		case R.id.image_five:
			current = 4;
			break;
		default:
			break;
		}
		// The jump is made without smooth scrolling, then setBack updates the icons; tapping
		// image_three gives current 2, shows page 2 and marks only tab 2 as selected.
		mViewPager.setCurrentItem(current, false);
		setBack(current);
	}

	private void setBack(int pos) {
		// The bound of 5 matches the length of mTabImage and both icon arrays.
		for (int i = 0; i < 5; i++) {
			if (pos == i) {
				mTabImage[i].setImageResource(mIamgeSelect[i]);
			} else {
				mTabImage[i].setImageResource(mIamgeUnselect[i]);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mViewPager.getCurrentItem() == 1) {
			if (mCallRimFragmentListener != null) {
				mCallRimFragmentListener.onCallRimFragment();
			}
		} else if (mViewPager.getCurrentItem() == 4) {
			if (mCallMineFragmentListener != null) {
				mCallMineFragmentListener.onCallMineFragment();
			}
		} else if (mViewPager.getCurrentItem() == 3) {
			if (mCallTalkFragmentListener != null) {
				mCallTalkFragmentListener.onCallTalkFragment();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// "Yes" dismisses the dialog and finishes, while "No" only dismisses it.
		AlertDialog ad = new AlertDialog.Builder(this).setMessage("确定要退出程序？")
				.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
		// Styling happens after show() because AlertDialog.getButton returns null until the dialog
		// has been created.
		Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setTextColor(getResources().getColor(R.color.my_orange));
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		Button negativeButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setTextColor(getResources().getColor(R.color.my_light_gray));
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The instanceof checks match the concrete fragment classes; if one of them does not
		// implement its interface, the cast throws ClassCastException, which is caught and
		// printed, and the listener stays null.
		if (fragment instanceof FragmnetShouYe) {
			try {
				mCallShouyeFragmentListener = (OnCallShoyeFragmentListener) fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fragment instanceof FragmnetRim) {
			try {
				mCallRimFragmentListener = (OnCallRimFragmentListener) fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fragment instanceof FragmnetMap) {
			try {
				mCallMapFragmentListener = (OnCallMapFragmentListener) fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fragment instanceof FragmnetTalk) {
			try {
				mCallTalkFragmentListener = (OnCallTalkFragmentListener) fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fragment instanceof FragmnetMine) {
			try {
				mCallMineFragmentListener = (OnCallMineFragmentListener) fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The login state and city values are cleared before super.onDestroy, so a later start of
		// the app begins logged out with no city.
		Constant.mUser = null;
		Constant.isLogin = false;
		Constant.CITY = "";
		Constant.CITYID = "";
		Constant.city = "";
		Constant.cityid = "";
		super.onDestroy();
	}

	public interface OnCallShoyeFragmentListener {
		public void onCallShoyeFragment();
	}

	public interface OnCallRimFragmentListener {
		public void onCallRimFragment();
	}

	public interface OnCallMapFragmentListener {
		public void onCallMapFragment();
	}

	public interface OnCallTalkFragmentListener {
		public void onCallTalkFragment();
	}

	public interface OnCallMineFragmentListener {
		public void onCallMineFragment();
	}
}
