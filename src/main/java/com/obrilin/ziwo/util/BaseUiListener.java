/*
 * Reports the outcome of a QQ share as a short toast, with one message each for completion, error
 * and cancel.
 */
package com.obrilin.ziwo.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener{
	
	/**
	 * Kept for the object's lifetime and used by every callback to show its toast.
	 */
	private Context context;
	public BaseUiListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onComplete(Object response) {
		Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, "分享取消！", Toast.LENGTH_SHORT).show();
	}
	

}
