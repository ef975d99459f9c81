/*
 * Builds a booking order for one item passed in as the serializable "jd" extra. setView reads the
 * discount threshold, discount amount and adult and child prices from it, and after that every
 * change to the ticket counts goes through setCrPiao or setEtPiao and then setMoney to refresh the
 * labels and the total. The date picker writes a display string into time, and the submit button
 * checks time, contact name and mobile before posting the order with the user's uid. On success
 * the returned order goes to the payment screen, and after any response or error the form closes.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.obrilin.ziwo.net.result.JinDianDetail;
import com.obrilin.ziwo.util.StringUtil;
import com.obrilin.ziwo.widget.MinDatePickerDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class JinDianYuDingActivity extends BaseActivity implements View.OnClickListener {
	
	private String TAG = "JinDianYuDingActivity";
	
	private ImageView mImageBack;
	private EditText mEtPerson;
	private EditText mEtPhone;
	private ImageView mImgCrAdd;
	private ImageView mImgCrJian;
	private ImageView mImgEtAdd;
	private ImageView mImgEtJian;
	private RelativeLayout mRlTime;
	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvCr;
	private TextView mTvEt;
	private TextView mTvCrp;
	private TextView mTvEtp;
	private TextView mTvDl;
	private TextView mTvMj;
	private TextView mTvRq;
	
	private Calendar cal;
	private MinDatePickerDialog mDatePickerDialog;
	private DatePickerDialog.OnDateSetListener dateListener;
	
	/**
	 * Stays empty until a date is picked; submint treats length 0 as no date chosen, and the same
	 * text is sent as chufa_date.
	 */
	private String time = "";
	
	private JinDianDetail jd;
	/**
	 * At least one adult ticket is always ordered while children may be zero; the decrement
	 * branches in onClick keep these floors.
	 */
	private int countCr = 1;
	private int countEt = 0;
	
	/**
	 * man is the spend threshold and jian the amount taken off above it; both are 0 when the item
	 * has no discount.
	 */
	private float man;
	private float jian;
	
	private String person;
	private String mobile;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from Sunday as 1 to
	 * Saturday as 7.
	 */
	String[] weekDays = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六",};
    
    private float priceCr; 
    private float priceEt;
    
    protected DingDanTj dd;

    private float money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_ding);
		// The caller must put a JinDianDetail under "jd"; every price and the order id come from
		// it.
		jd = (JinDianDetail) getIntent().getExtras().getSerializable("jd");
		// cal starts at the current date and later holds the last picked date, which seeds the
		// next picker.
		cal = Calendar.getInstance();
		intiView();
	}
	private void intiView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvRq = (TextView) findViewById(R.id.tv_jitian);
		mEtPerson = (EditText) findViewById(R.id.et_xm);
		mEtPhone = (EditText) findViewById(R.id.et_sj);
		mImgCrAdd = (ImageView) findViewById(R.id.jiahao);
		mImgCrJian = (ImageView) findViewById(R.id.jianhao);
		mImgEtAdd = (ImageView) findViewById(R.id.jiahao2);
		mImgEtJian = (ImageView) findViewById(R.id.jianhao2);
		mRlTime = (RelativeLayout) findViewById(R.id.rl_time);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPrice = (TextView) findViewById(R.id.tv_money);
		mTvCr = (TextView) findViewById(R.id.tv_crps);
		mTvEt = (TextView) findViewById(R.id.tv_etps);
		mTvCrp = (TextView) findViewById(R.id.tv_crp);
		mTvEtp = (TextView) findViewById(R.id.tv_etp);
		mTvDl = (TextView) findViewById(R.id.tv_dl);
		mTvMj = (TextView) findViewById(R.id.tv_mj);
		setView();
	}
	
	private void setView() {
		mTvName.setText(jd.getTitle());
		// An empty full price means no discount, so both values become 0 and setMoney takes its
		// plain branch.
		if (jd.getFull_price().length() > 0) {
			man = Float.parseFloat(jd.getFull_price());
			jian = Float.parseFloat(jd.getCut_price());
			mTvMj.setText("满"+man+",减"+jian);
		} else {
			mTvMj.setText("没有优惠！");
			man = 0.f;
			jian = 0.f;
		}
		
		// Both prices are parsed once here and reused by every setMoney call.
		priceCr = Float.parseFloat(jd.getPrice());
		priceEt = Float.parseFloat(jd.getChild_price());
		
		mTvCrp.setText("￥"+priceCr);
		mTvEtp.setText("￥"+priceEt);
		mTvCr.setText(countCr+"张");
		setMoney();
		mRlTime.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mImgCrAdd.setOnClickListener(this);
		mImgCrJian.setOnClickListener(this);
		mImgEtAdd.setOnClickListener(this);
		mImgEtJian.setOnClickListener(this);
		mTvDl.setOnClickListener(this);
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// clear() drops the current time of day and every other field so only the chosen
				// date remains in cal.
				cal.clear();
	            cal.set(year, monthOfYear, dayOfMonth);
	            // DAY_OF_WEEK gives 1 to 7, so i is 0 to 6; the guard only keeps the array index
	            // from going negative.
	            int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
	            if (i < 0){
	                i = 0;
	            }
	            // monthOfYear is zero-based, hence the +1; the text ends with two spaces and the
	            // weekday name.
	            time = year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日  "+weekDays[i];
	            mTvRq.setText(time);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.jiahao:
			// 成人票数相加
			countCr++;
			setCrPiao();
			setMoney();
			break;
		case R.id.jianhao:
			// 成人票数相减
			if (countCr > 1) {
				countCr--;
				setCrPiao();
				setMoney();
			}
			break;
		case R.id.jiahao2:
			// 儿童票数相加
			countEt++;
			setEtPiao();
			setMoney();
			break;
		case R.id.jianhao2:
			// 儿童票数相减
			if (countEt > 0) {
				countEt--;
				setEtPiao();
				setMoney();
			}
			break;
		case R.id.rl_time:
			// The picker opens on the date held in cal, so a second opening starts from the
			// previous choice.
			mDatePickerDialog=new MinDatePickerDialog(this, dateListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show();
			break;
		case R.id.tv_dl:
			// The inputs are stored in fields before validation because submint and PostJdDinDan
			// both read them.
			person = mEtPerson.getText().toString();
			mobile = mEtPhone.getText().toString();
			if (submint()) {
				if (validateInternet()) {
					showProgressDialog(null);
					PostJdDinDan("http://travel.example/json/info_order.php?");
					}
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 成人数量适配
	 */
	private void setCrPiao() {
		// Disabling the minus button at one adult mirrors the countCr > 1 check in onClick.
		if (countCr == 1) {
			mImgCrJian.setEnabled(false);
		} else if (!mImgCrJian.isEnabled()) {
			mImgCrJian.setEnabled(true);
		}
		mTvCr.setText(countCr+"张");
	}

	/**
	 * 儿童数量适配
	 */
	private void setEtPiao() {
		// Disabling the minus button at zero children mirrors the countEt > 0 check in onClick.
		if (countEt == 0) {
			mImgEtJian.setEnabled(false);
		} else if (!mImgEtJian.isEnabled()) {
			mImgEtJian.setEnabled(true);
		}
		mTvEt.setText(countEt+"张");
	}
	
	private void setMoney() {
		// Worked example: priceCr 100 with 2 adults, plus priceEt 50 with 1 child, gives 250. With
		// man 200 and jian 30 the shown price is 220.0.
		float f =  priceCr*countCr+priceEt*countEt;
		if (man == 0) {
			// Without a discount the raw float sum is shown unrounded.
			mTvPrice.setText("￥"+f);		
		} else {
			// The discount applies only when the sum is strictly above the threshold: a 200 total
			// with man 200 stays 200.
			f = f>man?(f-jian):f;
			// A BigDecimal built from a float holds its exact binary value; setScale then rounds
			// half up to two decimals for display.
			BigDecimal b = new BigDecimal(f);
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
			mTvPrice.setText("￥"+f1);		
		}
	}
	
	private boolean submint() {
		boolean isOk = true;
		// The travel date, the contact and a valid mobile number are required.
		if (time.length() == 0) {
			makeToast("没有选择出行时间！");
			isOk = false;
		} else if (person.length() == 0) {
			makeToast("联系人不能为空！");
			isOk = false;
		} else if (!StringUtil.isMobileNumber(mobile)) {
			makeToast("手机号格式不对！");
			isOk = false;
		}
		return isOk;
	}
	
	private void PostJdDinDan(String urlString) {
		HashMap<String, String> map = new HashMap<String, String>();
		// This screen is opened only after the Constant.isLogin check on the detail page, so
		// Constant.mUser is expected to be set.
		map.put("uid", Constant.mUser.getUid());
		map.put("id", jd.getId());
		// Only the counts and item id are sent; the total shown on screen is not part of the
		// request.
		map.put("nums", countCr+"");
		map.put("child_nums", countEt+"");
		map.put("linkman", person);
		map.put("mobile", mobile);
		map.put("chufa_date", time);
		Type type = new TypeToken<BaseResult<DingDan>>() {
		}.getType();
		
		ShowVolleyRequestLog(TAG, "PostJdDinDan()", urlString,  map.toString());
		PostJsonRequest<BaseResult<DingDan>> request = new PostJsonRequest<BaseResult<DingDan>>(urlString, type, map, new Response.Listener<BaseResult<DingDan>>() {
			
			@Override
			public void onResponse(BaseResult<DingDan> result) {
				// On result "1" the order from getGetOid is passed to the payment screen;
				// otherwise only the server message is shown.
				if (result.getResult().equals("1")) {
					makeToast(result.getMsg());
					dd = result.getD().getGetOid();
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("dd", dd);
					activityStart(ZhiFuDingDanActivity.class, bundle);
				} else {
					makeToast(result.getMsg());
				}
				// The form closes after every response, successful or not, so a failed order does
				// not keep the entered data.
				finish();
				dismissProgressDialog();
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "PostJdDinDan", error.toString());
				// A network failure also closes the form after logging the error.
				finish();
				dismissProgressDialog();
			}

		});
		VolleyUtil.addRequest(request);
	}
}
