/*
 * Booking form for a room offer. It reads name, price and id from the intent, lets the user pick
 * check-in and check-out dates and a room count from 1 to 10, and keeps the total at unit price ×
 * rooms × nights. Choosing check-in moves check-out to the following day. Each date change
 * recomputes the nights with daysBetween and the total with setPrice. The picker listeners check a
 * chosen date before storing it. Submitting posts the order; on success the returned order goes to
 * the payment screen, and in every outcome this form then closes.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DingDan;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.obrilin.ziwo.widget.MinDatePickerDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class JiuDianYuDingActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = JiuDianYuDingActivity.class.getSimpleName();
	private ImageView mImageBack, mImageAdd, mImageDec;
	/**
	 * Order returned by the server, passed on as a Serializable under "dd".
	 */
	protected DingDanTj dd;
	private TextView mTvName, mTvNum, mTvPrice, mTvTj, mTvJt, mTvRz, mTvLk;
	private String name, price, id;
	/**
	 * Unit price parsed from the "price" extra in setView; that extra must parse as a double.
	 */
	private double money;
	private EditText mEtPer, mEtPhone;
	/**
	 * Indexed by DAY_OF_WEEK - 1: Calendar.SUNDAY is 1 and maps to index 0.
	 */
	String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private DatePickerDialog.OnDateSetListener ruzhuListener, likaiListener;

	/**
	 * Scratch calendar that both listeners overwrite; in the check-out listener this same instance
	 * becomes likaiCal.
	 */
	protected Calendar cal;
	private Calendar ruzhuCal, likaiCal;
	private MinDatePickerDialog mRuzhuPickerDialog, mLikaiPickerDialog;

	/**
	 * count is the number of rooms, kept between 1 and 10 by the buttons. between is the number of
	 * nights, raised to at least 1 by setPrice.
	 */
	private int count = 1, between = 1;
	/**
	 * Check-in as year-month-day with no zero padding. setView fills it at start-up, so it is
	 * rarely empty when submitting.
	 */
	private String ruzhu = "", likai = "", person, mobile;

	private Date date1, date2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fj_tiao_jiao);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		price = bundle.getString("price");
		id = bundle.getString("id");
		initView();
		setView();
	}

	private void initView() {
		mTvRz = (TextView) findViewById(R.id.ruzhu);
		mTvLk = (TextView) findViewById(R.id.likai);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mTvPrice = (TextView) findViewById(R.id.tv_money);
		mTvTj = (TextView) findViewById(R.id.tv_dl);
		mImageAdd = (ImageView) findViewById(R.id.jiahao);
		mImageDec = (ImageView) findViewById(R.id.jianhao);
		mTvJt = (TextView) findViewById(R.id.tv_rizi);

		mEtPer = (EditText) findViewById(R.id.et_name);
		mEtPhone = (EditText) findViewById(R.id.et_mobile);
	}

	private void setView() {
		// Both calendars start at the current moment, time of day included; setDate then puts
		// check-out on the day after.
		ruzhuCal = Calendar.getInstance();
		likaiCal = Calendar.getInstance();
		// This must run after likaiCal exists, because setDate with isRz true writes into it.
		setDate(ruzhuCal, mTvRz, true);
		money = Double.parseDouble(price);
		mTvNum.setText(count + "间");
		mTvName.setText(name);

		mTvPrice.setText("￥" + price);
		setListener();
	}

	private void setListener() {
		mImageBack.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		mImageAdd.setOnClickListener(this);
		mImageDec.setOnClickListener(this);

		mTvRz.setOnClickListener(this);
		mTvLk.setOnClickListener(this);

		ruzhuListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				cal = Calendar.getInstance();
				Calendar cale = Calendar.getInstance();
				cale.set(year, monthOfYear, dayOfMonth);
				// Adding a day before comparing with now lets a pick of today pass; the day is
				// taken off again before the value is stored.
				cale.add(Calendar.DATE, 1);
				if (cale.after(cal)) {
					cale.add(Calendar.DATE, -1);
					ruzhuCal = cale;

					// Passing true also resets check-out to the day after this check-in.
					setDate(ruzhuCal, mTvRz, true);
				} else {
					makeToast("请选择有效日期");
				}

			}

		};
		likaiListener = new DatePickerDialog.OnDateSetListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				// Because a day is taken off before the strict after() test, a pick on the
				// check-in day itself, or earlier, is rejected.
				cal.add(Calendar.DATE, -1);
				if (cal.after(ruzhuCal)) {
					cal.add(Calendar.DATE, 1);
					likaiCal = cal;
					setDate(likaiCal, mTvLk, false);

				} else {
					makeToast("请确保离开日期在入住日期后面");
				}
			}

		};
	}

	private void setDate(Calendar cal, TextView tv, boolean isRz) {
		// DAY_OF_WEEK runs from 1 to 7, giving indexes 0 to 6; for example Saturday (7) maps to 6.
		int num = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (num < 0) {
			num = 0;
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		tv.setText(year + "年" + month + "月" + day + "日 ," + weekDays[num]);
		if (isRz) {
			ruzhu = year + "-" + month + "-" + day;
			// Check-out becomes check-in + 1 day but keeps its own time of day. A check-out chosen
			// earlier is overwritten.
			likaiCal.set(year, cal.get(Calendar.MONTH), day);
			likaiCal.add(Calendar.DATE, 1);
			mTvLk.setText(likaiCal.get(Calendar.YEAR) + "年"
					+ (likaiCal.get(Calendar.MONTH) + 1) + "月"
					+ likaiCal.get(Calendar.DATE) + "日 ,"
					+ weekDays[likaiCal.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		// The nights and total are refreshed after every date change, whether check-in or
		// check-out.
		between = daysBetween();
		setPrice();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			person = mEtPer.getText().toString();
			mobile = mEtPhone.getText().toString();
			// The form is checked before the network check, so validation toasts show even when
			// offline.
			if (submint()) {
				if (validateInternet()) {
					showProgressDialog(null);
					PostJdDinDan("http://travel.example/json/info_order.php?");
				}
			}
			break;
		case R.id.ruzhu:
			// Each dialog opens on the date currently stored for that field.
			mRuzhuPickerDialog = new MinDatePickerDialog(this, ruzhuListener,
					ruzhuCal.get(Calendar.YEAR),
					ruzhuCal.get(Calendar.MONTH), ruzhuCal.get(Calendar.DATE));
			mRuzhuPickerDialog.show();
			break;
		case R.id.likai:
			mLikaiPickerDialog = new MinDatePickerDialog(this, likaiListener,
					likaiCal.get(Calendar.YEAR),
					likaiCal.get(Calendar.MONTH), likaiCal.get(Calendar.DATE));
			mLikaiPickerDialog.show();
			break;
		case R.id.jianhao:
			if (count > 1) {
				count--;
				setPiao();
			}
			break;
		case R.id.jiahao:
			if (count < 10) {
				count++;
				setPiao();
			}
			break;

		}
	}

	/**
	 * Disables minus at 1 and plus at 10 and enables both in between, then updates the room label
	 * and the total.
	 */
	private void setPiao() {
		if (count == 1) {
			mImageDec.setEnabled(false);
		} else if (count == 10) {
			mImageAdd.setEnabled(false);
		} else {
			if (mImageDec.isEnabled() == false) {
				mImageDec.setEnabled(true);
			}
			if (mImageAdd.isEnabled() == false) {
				mImageAdd.setEnabled(true);
			}
		}
		mTvNum.setText(count + "间");
		setPrice();
	}

	private void setPrice() {
		// Zero nights is shown and charged as one night, and between itself is changed, so the
		// order also sends 1.
		if (between == 0) {
			between = 1;
		}
		// Example: a price of 199.5 with 2 rooms and 3 nights gives 1197.0. Rounding half-up to 2
		// places trims floating-point noise from the product.
		double f = new BigDecimal(money * count * between).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvPrice.setText("￥" + f);
		mTvJt.setText("共" + between + "晚");
	}

	private int daysBetween() {
		long time1 = ruzhuCal.getTimeInMillis();
		long time2 = likaiCal.getTimeInMillis();
		// The millisecond gap is divided by 86,400,000 and truncates toward zero; for example,
		// times 47 hours apart count as 1 night.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Every failing check shows its own toast, and all of them are run before the result is
	 * returned.
	 */
	private boolean submint() {
		boolean isOk = true;
		if (ruzhu.length() == 0) {
			isOk = false;
			makeToast("没有选择入住时间!");
		}
		if (count == 0) {
			isOk = false;
			makeToast("请选择房间数量！");
		}
		return isOk;
	}

	private void PostJdDinDan(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Constant.mUser is read with no null check; the detail screen opens this form only when
		// Constant.isLogin is set.
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("nums", count + "");
		map.put("linkman", person);
		map.put("mobile", mobile);
		// between has already passed through setPrice, so the value sent is at least 1.
		map.put("ruzhu_days", between + "");
		map.put("ruzhu_date", ruzhu);
		Type type = new TypeToken<BaseResult<DingDan>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "PostJdDinDan()", url, map.toString());
		PostJsonRequest<BaseResult<DingDan>> request = new PostJsonRequest<BaseResult<DingDan>>(
				url, type, map, new Response.Listener<BaseResult<DingDan>>() {

					@Override
					public void onResponse(BaseResult<DingDan> result) {
						// On success the server message is shown and the returned order is handed
						// to the payment screen.
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							dd = result.getD().getGetOid();

							Bundle bundle = new Bundle();
							bundle.putSerializable("dd", dd);
							activityStart(ZhiFuDingDanActivity.class, bundle);

						} else {
							makeToast(result.getMsg());
						}
						// The form closes after every response, and after errors too, so a
						// rejected order sends the user back and discards what was entered.
						finish();
						dismissProgressDialog();

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "PostJdDinDan",
								error.toString());
						finish();
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);

	}
}
