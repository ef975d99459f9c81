/*
 * Runs an Alipay payment for the order passed in the intent, then hands the outcome to
 * PaySucessActivity. onCreate reads the ZhiFuBaoDate extra and calls pay(), which runs PayTask.pay
 * on a new thread and posts the raw result string to mHandler. The handler parses that string with
 * PayResult and, for every status, starts PaySucessActivity with a "success" boolean and finishes.
 * check() follows the same worker-thread-to-handler path and calls pay() again when an account
 * exists.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obrilin.ziwo.alipay.PayResult;
import com.obrilin.ziwo.net.result.ZhiFuBaoDate;

/**
 * 支付宝  支付页面
 */
public class AliPayActivity extends BaseActivity {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private ZhiFuBaoDate date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Requires a Serializable ZhiFuBaoDate under the key "date"; pay() later reads its order
		// info on the worker thread.
		date = (ZhiFuBaoDate) getIntent().getExtras().getSerializable("date");
		
		pay();
	}

	/**
	 * Created together with the activity, so messages are handled on the main thread. The blocking
	 * SDK calls run on worker threads and deliver their results here, where toasts and starting
	 * activities are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle=new Bundle();
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					makeToast("支付成功!");
					// Only status "9000" passes success true. "8000" and any other status pass
					// false and differ only in the toast they show.
					bundle.putBoolean("success", true);
					activityStart(PaySucessActivity.class, bundle);
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					makeToast("支付结果确认中!");
					bundle.putBoolean("success", false);
					activityStart(PaySucessActivity.class, bundle);
					finish();
				}else{
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					makeToast("支付失败!");
					bundle.putBoolean("success", false);
					activityStart(PaySucessActivity.class, bundle);
					finish();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// True starts the payment; false asks the user to install Alipay and closes the
				// screen.
				boolean checkFlag=(Boolean) msg.obj;
				if(checkFlag){
					pay();
				}else {
					Toast.makeText(AliPayActivity.this, "请安装支付宝", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AliPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(date.getOrderInfo(), true);

				// The result string, whatever its status, goes back as SDK_PAY_FLAG so it is
				// parsed on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check() {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(AliPayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Unlike pay() and check(), this runs the SDK call on the calling thread and shows the
		// version in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}
}
