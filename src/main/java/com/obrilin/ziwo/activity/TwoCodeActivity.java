/*
 * Shows the user's consumption code, taken from the "code" extra, as text and as a QR image. The
 * image encodes the code joined to the user's uid with "+".
 */
package com.obrilin.ziwo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.util.CreateQRImage;
import com.obrilin.ziwo.widget.CircleImageView;

public class TwoCodeActivity extends BaseActivity {

    private ImageView mImageBack, mIamgCode;
    private CircleImageView mImageLogo;
    private TextView mTvCode;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_code);
        code = this.getIntent().getStringExtra("code");
        initView();
    }

    private void initView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mIamgCode = (ImageView) findViewById(R.id.image_code);
        mImageLogo = (CircleImageView) findViewById(R.id.image_user_logo);
        mTvCode = (TextView) findViewById(R.id.tv_code);
        mTvCode.setText("消费码：" + code);
        // For example, code "A1" and uid "7" encode "A1+7"; a null bitmap leaves the image view as
        // the layout sets it.
        Bitmap bitmap = CreateQRImage.createQRImage(code + "+" + Constant.mUser.getUid());
        if (bitmap != null) {
            mIamgCode.setImageBitmap(bitmap);
        }
        mImageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow only closes the screen; nothing is saved or returned.
                TwoCodeActivity.this.finish();
            }
        });
    }
}
