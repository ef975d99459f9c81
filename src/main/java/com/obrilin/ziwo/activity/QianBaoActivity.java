/*
 * Shows the user's wallet: each time the screen resumes with a network connection it posts the
 * current uid to the account endpoint, then fills in the balance, the bound zfb and bank values,
 * the income and expense counts and the pay-password state. The response also stores zfb, bank and
 * payword in fields. The click handler reads those fields to decide whether withdrawal is allowed
 * and which pay-password screen to open, so what it does depends on the last successful load.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.Account;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.UserAccount;
import com.obrilin.ziwo.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class QianBaoActivity extends BaseActivity implements View.OnClickListener {
    
    private RelativeLayout mRlZfb;
    private RelativeLayout mRlYhk;
    private RelativeLayout mRlSr;
    private RelativeLayout mRlZc;
    private RelativeLayout mRlZfgl;
    private TextView mTvZfb;
    private TextView mTvSr;
    private TextView mTvZc;
    private TextView mTvMony;
    private TextView mTvZfbBd, mTvBankBd, mTvBank;
    private TextView mTvPay;
    private ImageView mImageBack;
    private ImageView mImageCz;
    private ImageView mImageTx;
    /**
     * Raw values from the last successful account response, null until one arrives; the code
     * treats "0" as not bound or not set.
     */
    private String zfb;
    private String bank;
    private String payword;
    
    private String TAG = "QianBaoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_bao);
        initView();
    }
    private void initView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageCz = (ImageView) findViewById(R.id.congzhi);
        mImageTx = (ImageView) findViewById(R.id.tixian);
        mTvMony = (TextView) findViewById(R.id.tv_mony);
        mTvZfbBd = (TextView) findViewById(R.id.tv_swbd);
        mTvBankBd = (TextView) findViewById(R.id.tv_bank_swbd);
        mTvZfb = (TextView) findViewById(R.id.tv_ljbd);
        mTvBank = (TextView) findViewById(R.id.tv_bank_ljbd);
        mTvPay = (TextView) findViewById(R.id.tv_sz);
        mRlZc = (RelativeLayout) findViewById(R.id.rlyt4);
        mRlSr = (RelativeLayout) findViewById(R.id.rlyt3);
        mTvSr = (TextView) findViewById(R.id.tv_sr);
        mTvZc = (TextView) findViewById(R.id.tv_zc);
        mRlZfb = (RelativeLayout) findViewById(R.id.rlyt1);
        mRlYhk = (RelativeLayout) findViewById(R.id.rlyt2);
        mRlZfgl = (RelativeLayout) findViewById(R.id.rl_zf);
        // Listeners are attached only after every view has been looked up, since setListener
        // dereferences those fields.
        setListener();
    }
    
    private void setListener() {
        mImageCz.setOnClickListener(this);
        mImageTx.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mRlZfb.setOnClickListener(this);
        mRlYhk.setOnClickListener(this);
        mRlZfgl.setOnClickListener(this);
        mRlSr.setOnClickListener(this);
        mRlZc.setOnClickListener(this);
    }

    
    /**
     * Runs on first show and again whenever the user comes back from a screen launched here, so
     * the account data is reloaded each time; with no network nothing is fetched and the previous
     * values stay on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (validateInternet()) {
            showProgressDialog(null);
            getAccount("http://travel.example/json/user_account.php?");
        }
    }

    @Override
    public void onClick(View v) {
        // One Bundle per click; only the cases that launch with extras fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
        case R.id.image_back:
            finish();
            break;
        case R.id.rlyt2:
            activityStart(BankBindActivity.class, null);
            break;
            case R.id.congzhi:
                activityStart(ChongZhiActivity.class, null);
                break;
            case R.id.tixian:
                // account data may not be loaded yet
                if((zfb==null||zfb.length()==0||zfb.equals("0"))&&(bank==null||bank.length()==0||bank.equals("0"))){
                    makeToast("未绑定支付宝或银行卡");
                }else {
                    bundle.putString("zfb", zfb);
                    bundle.putString("bank", bank);
                    activityStart(TiXianActivity.class, bundle);

                }
                break;
            case R.id.rlyt1:
                activityStart(ZfbBdActivity.class, null);
                break;
            case R.id.rlyt3:
                // Both bill rows open BillActivity, told apart only by flag: 0 here, 1 for the
                // rlyt4 row.
                bundle.putInt("flag", 0);
                activityStart(BillActivity.class, bundle);
                break;
            case R.id.rlyt4:
                bundle.putInt("flag", 1);
                activityStart(BillActivity.class, bundle);
                break;
            case R.id.rl_zf:
                // A payword other than "1" or "0", including null before the account loads, makes
                // this row do nothing.
                if("1".equals(payword)){//有支付密码
                    bundle.putInt("flag", 0);
                    activityStart(ChangePayPassActivity.class, bundle);
                }else if("0".equals(payword)){//没有支付密码
                    bundle.putInt("flag", 1);
                    activityStart(PayPassWordActivity.class, bundle);
                }

            break;
        default:
            break;
        }
    }
    
    /**
     * Posts the uid held in Constant.mUser and queues the request; the listeners below update the
     * views and the zfb, bank and payword fields.
     */
    private void getAccount(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", Constant.mUser.getUid());
        // The anonymous TypeToken subclass keeps the full generic type BaseResult<UserAccount> so
        // the response can be parsed into it.
        Type type = new TypeToken<BaseResult<UserAccount>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "getAccount()", url, map.toString());
        PostJsonRequest<BaseResult<UserAccount>> request = new PostJsonRequest<BaseResult<UserAccount>>(url, type, map,
                new Response.Listener<BaseResult<UserAccount>>() {
                    @Override
                    public void onResponse(BaseResult<UserAccount> result) {
                        // Only result "1" counts as success; any other result toasts the server
                        // message and changes no field.
                        if (result.getResult().equals("1")) {
                            Account account=result.getD().getAccount();
                            // A null account leaves every view and field as it was, but the dialog
                            // is still dismissed below.
                            if(account!=null){
                                mTvMony.setText("￥"+account.getBalance());
                                zfb=account.getAlipay();
                                // For a value other than "0" the bind prompt is hidden and the
                                // value is shown through StringUtil.hiddenPhoneNum; for "0" the
                                // prompt keeps whatever visibility it had.
                                if(!zfb.equals("0")){
                                    mTvZfbBd.setVisibility(View.GONE);
                                    mTvZfb.setText(StringUtil.hiddenPhoneNum(account.getAlipay()));
                                }
                                bank=account.getBank();
                                if(!bank.equals("0")){
                                    mTvBankBd.setVisibility(View.GONE);
                                    // The bank value goes through a different StringUtil helper
                                    // than zfb before display.
                                    mTvBank.setText(StringUtil.hiddenSevralNum(account.getBank()));
                                }
                                // Income and expense counts are shown inside parentheses followed
                                // by a suffix.
                                mTvSr.setText("("+account.getShouru()+"笔)");
                                mTvZc.setText("("+account.getZhichu()+"笔)");
                                payword=account.getPaypwd();
                                // The label reacts to any value but "0", while onClick only acts
                                // on exactly "1" or "0".
                                if(!payword.equals("0")){
                                    mTvPay.setText("(已设置)");
                                }
                            }
                        } else {
                            makeToast(result.getMsg());
                        }
                        // Dismissed on success and on a failed result alike; the error listener
                        // does the same for transport errors.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowVolleyErrorLog(TAG, "getAccount", error.toString());
                        dismissProgressDialog();
                    }
                });
        VolleyUtil.addRequest(request);
    }
    
}
