/*
 * Lets the user pick a withdrawal destination from the "zfb" and "bank" extras. Each option row
 * appears and becomes clickable only when its value is non-empty and not "0". Tapping a row opens
 * TiXianMoneyActivity with account "alipay" or "bank" and closes this screen.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilin.ziwo.R;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {

    private String zfb, bank;
    private RelativeLayout mRlyt, mRlyt2;
    private ImageView mImageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present, because their length is read right away.
        zfb = bundle.getString("zfb");
        bank = bundle.getString("bank");
        mRlyt = (RelativeLayout) findViewById(R.id.rlyt);
        mRlyt2 = (RelativeLayout) findViewById(R.id.rlyt2);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageBack.setOnClickListener(this);
        // For example, zfb "0" or "" leaves its row in the layout's default state with no click
        // listener.
        if (zfb.length() > 0 && !zfb.equals("0")) {
            mRlyt.setVisibility(View.VISIBLE);
            mRlyt.setOnClickListener(this);
        }
        if (bank.length() > 0 && !bank.equals("0")) {
            mRlyt2.setVisibility(View.VISIBLE);
            mRlyt2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rlyt:
                bundle.putString("account", "alipay");
                activityStart(TiXianMoneyActivity.class, bundle);
                // Finishing here means Back from the amount screen skips this chooser.
                this.finish();
                break;
            case R.id.image_back:
                this.finish();
                break;
            case R.id.rlyt2:
                bundle.putString("account", "bank");
                activityStart(TiXianMoneyActivity.class, bundle);
                this.finish();
                break;
            default:
                break;
        }
    }

}
