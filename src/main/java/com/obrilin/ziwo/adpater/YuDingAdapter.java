/*
 * Feeds a list of ShopTuiJian rows into a list view and turns each row's booking image into a
 * button. getView reuses inflated rows through a ViewHolder kept in the view's tag. It fills in
 * the title, prices and sold count, then enables or greys out the image based on the remaining
 * count and the valid date. A click sends the user to LoginActivity when Constant.isLogin is
 * false, and otherwise to one of three booking activities chosen by the row's type. refresh swaps
 * in a new list and redraws.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.CanYingYuDingActivity;
import com.obrilin.ziwo.activity.JinDianYuDingActivity;
import com.obrilin.ziwo.activity.JiuDianYuDingActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.result.JinDianDetail;
import com.obrilin.ziwo.net.result.ShopTuiJian;
import com.obrilin.ziwo.util.DateUtil;

import java.util.ArrayList;

public class YuDingAdapter extends BaseAdapter {

	/**
	 * Backing rows; getCount and getView read it directly, and refresh replaces the reference.
	 */
	private ArrayList<ShopTuiJian> tuiJianList;
	private Context mContext;
	public YuDingAdapter(Context context,ArrayList<ShopTuiJian> tuiJianList){
		this.mContext = context;
		this.tuiJianList = tuiJianList;
	}
	@Override
	public int getCount() {
		return tuiJianList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ShopTuiJian; the row object is read from tuiJianList
		// by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView mTvName;
		TextView mTvPrice;
		TextView mTvOldPrice;
		TextView mTvYiShou;
		ImageView mImageYd;
		TextView mTvJian;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShopTuiJian tj = tuiJianList.get(position);
		ViewHolder holder = null;
		// Inflate and wire up only when the list has no view to recycle; the strike-through flag
		// set here stays on the reused TextView.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.layout_ydfj, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mTvYiShou = (TextView) convertView.findViewById(R.id.tv_ys);
			holder.mTvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
			holder.mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			holder.mImageYd = (ImageView) convertView.findViewById(R.id.img_jdyd);
			holder.mTvJian = (TextView) convertView.findViewById(R.id.tv_mj);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(tj.getTitle());
		holder.mTvPrice.setText("￥"+tj.getPrice());
		holder.mTvYiShou.setText("已售："+tj.getSold());
		holder.mTvOldPrice.setText("原价："+tj.getOld_price());
		/*餐饮中剩余数量为0为无法预订*/
		if(tj.getNums().equals("0")){
			holder.mImageYd.setImageResource(R.drawable.ic_no_yuding);
			holder.mImageYd.setEnabled(false);
		}else{
			holder.mImageYd.setImageResource(R.drawable.ic_jdyd);
			holder.mImageYd.setEnabled(true);
		}
		/*如果日期过期也不能预订*/
		if(!(tj.getValid_date()==null||tj.getValid_date().length()<=0)){
			if(!DateUtil.vaildDate(tj.getValid_date())){
				holder.mImageYd.setImageResource(R.drawable.ic_no_yuding);
				holder.mImageYd.setEnabled(false);
			}
		}
		// INVISIBLE keeps the label's space in the row. With full price 100 and cut price 20, the
		// label reads 满100,减20.
		if(tj.getFull_price()==null||tj.getFull_price().length()<=0){
			holder.mTvJian.setVisibility(View.INVISIBLE);
		}else{
			holder.mTvJian.setText("满"+tj.getFull_price()+",减"+tj.getCut_price());
			holder.mTvJian.setVisibility(View.VISIBLE);
		}
		// A fresh listener per bind captures this row's tj. While the image is disabled, Android
		// delivers no click to it, so sold-out or expired rows never reach this code.
		holder.mImageYd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Booking needs a logged-in user, as on the detail screens.
				if (!Constant.isLogin) {
					mContext.startActivity(intent.setClass(mContext, LoginActivity.class));
					return;
				}
				String type = tj.getType();
			    // "LY" passes a whole JinDianDetail under key "jd". "JD" and "CY" pass only the
			    // name, price and id strings. Any other type books nothing; a null type throws.
			    switch(type){
			    case "LY":
			    	// Copies the row's id, prices, counts and title into a JinDianDetail, which
			    	// travels to the booking screen as a Serializable extra.
			    	JinDianDetail jd = new JinDianDetail();
	           	   	 jd.setId(tj.getId());
	           	   	 jd.setCut_price(tj.getCut_price());
	           	   	 jd.setFull_price(tj.getFull_price());
	           	   	 jd.setNums(tj.getNums());
	           	   	 jd.setOld_price(tj.getOld_price());
	           	   	 jd.setChild_price(tj.getChild_price());
	           	   	 jd.setPrice(tj.getPrice());
	           	   	 jd.setSold(tj.getSold());
	           	   	 jd.setTitle(tj.getTitle());
	           	   	 bundle.putSerializable("jd", jd);
	           	   	 intent.putExtras(bundle);
			    	intent.setClass(mContext, JinDianYuDingActivity.class);
			    	break;
			    case "JD":
			    	
		           	 bundle.putString("name", tj.getTitle());
		           	 bundle.putString("price", tj.getPrice());
		           	 bundle.putString("id",tj.getId());
		           	 intent.putExtras(bundle);
		           	 intent.setClass(mContext, JiuDianYuDingActivity.class);
		           	 
			    	break;
			    case "CY":
			    	
		           	 bundle.putString("name", tj.getTitle());
		           	 bundle.putString("price", tj.getPrice());
		           	 bundle.putString("id",tj.getId());
		           	 intent.putExtras(bundle);
		           	 intent.setClass(mContext, CanYingYuDingActivity.class);
		           	 
			    	break;
			    default:
			    	return;
			    }
			    mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Replaces the list by reference and tells the view to rebuild its rows.
	 */
	public void refresh(ArrayList<ShopTuiJian> tuiJianList){
		this.tuiJianList = tuiJianList;
		notifyDataSetChanged();
	}
}
