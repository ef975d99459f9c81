/*
 * Sets a six-digit payment password that is entered twice on a custom keyboard. A text watcher
 * mirrors the typed length in six circle images. At six digits it stores the entry as pass1 or
 * pass2 and posts a delayed handler message. Message 1 resets the screen for the confirming entry,
 * and message 2 compares the two entries: a match enables the finish button, a mismatch starts
 * over. Finish posts pass1 through Volley, and a result of "1" marks the global user as having a
 * pay password and closes the screen.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.obrilin.ziwo.widget.CustomKeyboard;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SetPayPassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One circle per digit; index i is filled once digit i+1 is typed.
     */
    private ImageView[] image = new ImageView[6];
    private CustomKeyboard mCustomKeyboard;
    private EditText mEt;
    private ImageView mIamgBack;
    private TextView mTvFinish;
    private TextView mTvText;
    /**
     * Number of filled circles, kept equal to the text length so afterTextChanged can tell a
     * deletion from an insertion.
     */
    private int count = 0;
    /**
     * While true, a full entry becomes pass1; after message 1 it is false and a full entry becomes
     * pass2.
     */
    private boolean first = true;// 判断是第一次输入还是第二次输入
    private String pass1;
    private String pass2;

    /**
     * Runs on the main thread. The 500 ms delay in the watcher lets the sixth circle show filled
     * before these resets.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    for (ImageView imag : image) {
                        imag.setImageResource(R.drawable.ic_circleh);
                    }
                    mTvFinish.setVisibility(View.VISIBLE);
                    mTvFinish.setEnabled(false);
                    mTvText.setText("请你再次填写以确认");
                    // count is zeroed before the text is cleared, so the watcher sees count 0 >=
                    // length 0 and only greys circle 0; first is still true at that moment.
                    count = 0;
                    mEt.setText("");
                    first = false;
                    break;

                case 2:// 两次输入的密码比较一样不一样
                    // Reached only after both entries reached six characters.
                    if (pass1.equals(pass2)) {
                        mTvFinish.setBackgroundResource(R.drawable.bg_rounded);
                        mTvFinish.setEnabled(true);
                    } else {
                        makeToast("密码不一致\n从新输入");
                        for (ImageView imag : image) {
                            imag.setImageResource(R.drawable.ic_circleh);
                        }
                        mTvText.setText("请设置支付密码，用于支付验证。");
                        count = 0;
                        mEt.setText("");
                        mTvFinish.setBackgroundResource(R.drawable.rounded_rectangle5);
                        mTvFinish.setEnabled(false);
                        mTvFinish.setVisibility(View.INVISIBLE);
                        // Returns to the first phase, so the next full entry overwrites pass1.
                        first = true;
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private String TAG = "SetPayPassActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pass);
        initView();
    }

    private void initView() {
        mEt = (EditText) findViewById(R.id.edit);
        // Find the KeyboardView
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview,
                R.xml.hexkbd);
        // Attach the Keyboard to the EditText Controls
        mCustomKeyboard.registerEditText(R.id.edit);
        image[0] = (ImageView) findViewById(R.id.circle1);
        image[1] = (ImageView) findViewById(R.id.circle2);
        image[2] = (ImageView) findViewById(R.id.circle3);
        image[3] = (ImageView) findViewById(R.id.circle4);
        image[4] = (ImageView) findViewById(R.id.circle5);
        image[5] = (ImageView) findViewById(R.id.circle6);
        mIamgBack = (ImageView) findViewById(R.id.image_back);
        mTvFinish = (TextView) findViewById(R.id.tv_wc);
        mTvText = (TextView) findViewById(R.id.tv_ts);
        mIamgBack.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
        mEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length drives which circle changes; entries are expected one character at a
                // time.
                int length = s.toString().length();
                if (first) {
                    if (length < 6) {
                        // Deletion: going from 3 to 2 characters greys image[2], the circle of the
                        // removed digit.
                        if (count >= length) {
                            image[length].setImageResource(R.drawable.ic_circleh);
                            count = length;
                        } else if (count < length) {
                            image[count].setImageResource(R.drawable.ic_circleg);
                            count = length;
                        }
                        if (length == 0) {
                            image[0].setImageResource(R.drawable.ic_circleh);
                        }
                    } else if (length == 6) {
                        image[count].setImageResource(R.drawable.ic_circleg);
                        pass1 = s.toString();
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                } else {
                    if (length < 6) {
                        if (count >= length) {
                            image[length].setImageResource(R.drawable.ic_circleh);
                            count = length;
                            // Deleting during confirmation turns the finish button back to its
                            // disabled look, since a earlier match no longer holds.
                            mTvFinish.setBackgroundResource(R.drawable.rounded_rectangle5);
                            mTvFinish.setEnabled(false);
                        } else if (count < length) {
                            image[count].setImageResource(R.drawable.ic_circleg);
                            count = length;
                        }
                        if (length == 0) {
                            image[0].setImageResource(R.drawable.ic_circleh);
                        }
                    } else if (length == 6) {
                        image[count].setImageResource(R.drawable.ic_circleg);
                        pass2 = s.toString();
                        // Message 2 compares pass1 with this pass2 after the delay.
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wc:
                // The tv_wc button is enabled only after a match, so pass1 equals pass2 when this
                // runs.
                setPayPass("https://app.example/json/user_paypwd.php?");
                break;
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void setPayPass(String url) {
        HashMap<String, String> map = new HashMap<>();
        // The uid comes from the globally held user; only pass1 is sent, under the new_paypwd key.
        map.put("uid", Constant.mUser.getUid());
        map.put("key", "paypwd");
        map.put("new_paypwd", pass1);
        Type type = new TypeToken<BaseResult>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "setPayPass()", url, map.toString());
        PostJsonRequest<BaseResult> request = new PostJsonRequest<>(
                url, type, map, new Response.Listener<BaseResult>() {

            @Override
            public void onResponse(BaseResult result) {
                // "1" marks success; the local user is flagged as having a pay password so other
                // screens see it without a reload.
                if (result.getResult().equals("1")) {
                    makeToast(result.getMsg());
                    Constant.mUser.setPaypwd("1");
                    finish();
                } else {
                    makeToast(result.getMsg());
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowVolleyErrorLog(TAG, "setPayPass", error.toString());
                dismissProgressDialog();
            }
        });
        // The request is only queued; the two listeners above handle the outcome on completion.
        VolleyUtil.addRequest(request);
    }
}
