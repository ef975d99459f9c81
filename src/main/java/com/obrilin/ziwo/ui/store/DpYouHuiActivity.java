/*
 * Collects the fields of a new discount offer and checks them when the finish button is tapped.
 * Tapping the start or end text sets flag and opens a date picker seeded from calStart or calEnd.
 * The shared dateListener reads flag to decide which calendar and label get the chosen date.
 * setTime must run before any date tap, because it creates both calendars and the listener. On
 * finish, the texts are copied into the str fields and subbmit marks each empty one.
 */
package com.obrilin.ziwo.ui.store;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.widget.DataDatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DpYouHuiActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImageBack;
	private EditText mEtJe;
	private EditText mEtXx;
	private EditText mEtKc;
	private EditText mEtXz;
	private TextView mEtStart;
	private TextView mEtEnd;
	private EditText mEtFx;
	private CheckBox mCbLw;
	private CheckBox mCbLq;
	private TextView mTvTj;
	
	private String strJe;
	private String strXx;
	private String strKc;
	private String strXz;
	private String strStart;
	private String strEnd;
	private String strFx;
	
	/**
	 * Rebuilt on every date tap, so each dialog opens on the last date stored for that field.
	 */
	private DataDatePickerDialog mDatePickerDialog;
	/**
	 * Both calendars start at the current moment; after a pick they hold only the chosen date.
	 */
	private Calendar calStart;
	private Calendar calEnd;
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * true sends the next picked date to the start field and false to the end field; onClick sets
	 * it just before the dialog is shown.
	 */
	private boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_you_hui);
		initView();
		setView();
		setTime();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mEtJe=(EditText) findViewById(R.id.et_qdme);
		mEtXx=(EditText) findViewById(R.id.et_ddxx);
		mEtKc=(EditText) findViewById(R.id.et_qdkc);
		mEtXz=(EditText) findViewById(R.id.et_qdxz);
		mEtStart=(TextView) findViewById(R.id.et_kssj);
		mEtEnd=(TextView) findViewById(R.id.et_jssj);
		mEtFx=(EditText) findViewById(R.id.et_fenxiang);
		mTvTj=(TextView) findViewById(R.id.tv_wc);
	}

	private void setView() {
		mImageBack.setOnClickListener(this);
		mEtStart.setOnClickListener(this);
		mEtEnd.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		setWatch(mEtJe);
		setWatch(mEtXx);
		setWatch(mEtKc);
		setWatch(mEtXz);
		setWatch(mEtFx);
	}
	private void setTime(){
		calStart=Calendar.getInstance();
		calStart.setTime(new Date());
		calEnd=Calendar.getInstance();
		calEnd.setTime(new Date());
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				if (flag == true) {
					// clear() resets every field, so the hour and minute of the current time don't
					// stay beside the chosen date.
					calStart.clear();
					calStart.set(year, monthOfYear, dayOfMonth);// 将用户选择的日期值保存到日历对象
					// The picker's month is zero-based, so index 0 shows as 1 in the label, while
					// the calendar keeps the raw index.
					mEtStart.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					mEtStart.setTextColor(getResources().getColor(
							R.color.my_light_gray));
				} else {
					calEnd.clear();
					calEnd.set(year, monthOfYear, dayOfMonth); // 将用户选择的日期值保存到日历对象
					mEtEnd.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					mEtEnd.setTextColor(getResources().getColor(
							R.color.my_light_gray));
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:// 返回键
				finish();
				break;
			case R.id.tv_wc://完成
				// The texts are read only here, so the str fields hold what was on screen at the
				// last finish tap.
				strJe=mEtJe.getText().toString();
				strXx=mEtXx.getText().toString();
				strKc=mEtKc.getText().toString();
				strXz=mEtXz.getText().toString();
				strStart=mEtStart.getText().toString();
				strEnd=mEtEnd.getText().toString();
				strFx=mEtFx.getText().toString();
				subbmit();
				break;
			case R.id.et_kssj://开始时间
				flag = true;
				// Calendar.DATE is the day of the month, which matches the picker's day argument.
				mDatePickerDialog = new DataDatePickerDialog(this, dateListener,
						calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
						calStart.get(Calendar.DATE));
				mDatePickerDialog.show();
				break;

			case R.id.et_jssj:// 结束时间
					flag = false;
					mDatePickerDialog = new DataDatePickerDialog(this, dateListener,
							calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
							calEnd.get(Calendar.DATE));
					mDatePickerDialog.show();
				break;
		default:
			break;
		}
	}

	// Checks every field and marks each empty one, so all errors are shown at once
	private boolean subbmit() {
		boolean isOk = true;
		if(strJe.length()==0){
			mEtJe.setError("不允许空！");
			isOk = false;
		}
		if(strXx.length()==0){
			mEtXx.setError("不允许空！");
			isOk = false;
		}
		if(strKc.length()==0){
			mEtKc.setError("不允许空！");
			isOk = false;
		}
		if(strXz.length()==0){
			mEtXz.setError("不允许空！");
			isOk = false;
		}
		// A picked label is year-month-day joined by dashes, at least eight characters long, so a
		// length of exactly four can only be text the picker never replaced. One toast covers both
		// dates.
		if(strStart.length()==4||strEnd.length()==4){
			makeToast("可用时间没有选择！");
			isOk = false;
		}
		if(strFx.length()==0){
			mEtFx.setError("不允许空！");
			isOk = false;
		}
		return isOk;
	}
}
