/*
 * Full-screen example image; tapping it closes the screen with the same slide-out animation the
 * share sheet uses.
 */
package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obrilin.ziwo.R;

/**
 * 示例图
 */
public class ShiLiTuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_li_tu);
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.share_null, R.anim.share_out);
            }
        });
    }
}
