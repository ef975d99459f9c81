/*
 * Screen that only inflates its layout, with no listeners or data loading.
 */
package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obrilin.ziwo.R;

/**
 * 商家订单
 */
public class ShopDingDanActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_ding_dan);
    }
}
