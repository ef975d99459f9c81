/*
 * Fills order rows from a list of Order objects: image, ticket counts, title, date, total price,
 * code and a status label. The label's text and color and the action icons depend on getState().
 * Depending on the state, the action icon opens TwoCodeActivity with the order code and user id,
 * ZhiFuDingDanActivity with a DingDanTj built from the order, or PingLunActivity with the order
 * id. The refund icon can be shown only in state "1". Tapping it passes the position and order to
 * the TuiKuanListener set by the caller.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.PingLunActivity;
import com.obrilin.ziwo.activity.TwoCodeActivity;
import com.obrilin.ziwo.activity.ZhiFuDingDanActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.obrilin.ziwo.net.result.Order;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private ArrayList<Order> mOrderList;
	private Context mContext;
    /**
     * Must be set before a refund icon is tapped, because the click handler calls it without a
     * null check.
     */
    private TuiKuanListener mListener;
    
    public interface TuiKuanListener{
    	void onTuiKuan(int pos,Order order);
    }
    
	public void setListener(TuiKuanListener mListener) {
		this.mListener = mListener;
	}

	public OrderAdapter(Context mContext, ArrayList<Order> mOrderList) {
		super();
		this.mContext = mContext;
		this.mOrderList = mOrderList;
		
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView mTvNum,mTvCodeName,mTvCode,mTvShop,mTvTime,mTvDpj,mTvPrice;
		ImageView mImgPj,mImgTk,mImage;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so that the click handlers created below can read this row's order when they fire
		// later.
		final Order order=mOrderList.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LinearLayout.inflate(mContext, R.layout.layout_all_order,null);
			holder.mTvNum=(TextView) convertView.findViewById(R.id.tv_numbe);
			holder.mTvCodeName=(TextView) convertView.findViewById(R.id.tv_xiaofei);
			holder.mTvCode=(TextView) convertView.findViewById(R.id.tv_xiaofei_code);
			holder.mTvShop=(TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvTime=(TextView) convertView.findViewById(R.id.tv_date);
			holder.mImgPj=(ImageView) convertView.findViewById(R.id.image_pj);
			holder.mImgTk=(ImageView) convertView.findViewById(R.id.image_tk);
			holder.mTvDpj=(TextView) convertView.findViewById(R.id.tv_daipinjia);
			holder.mTvPrice=(TextView) convertView.findViewById(R.id.tv_price);
			holder.mImage=(ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		//圖片
		GlideUtil.getImage(mContext, order.getImg(), holder.mImage); 
		String state=order.getState();
		// A switch on a String throws NullPointerException if getState() returns null. A state
		// outside these five cases clears the label and hides both icons.
		switch(state){
		case "1":
			holder.mImgPj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, TwoCodeActivity.class);
					intent.putExtra("code", order.getCode());
					// Constant.mUser is read when the icon is tapped, not when the row is bound,
					// so a user must still be set at that moment.
					intent.putExtra("uid", Constant.mUser.getUid());
					mContext.startActivity(intent);
				}
			});
			String type=order.getType();
			// A type of "CY" or "LY" shows the refund icon and "JD" hides it. Any other type
			// leaves the visibility the recycled row already had, and a null type throws
			// NullPointerException.
			switch(type){
			case "CY":
				holder.mImgTk.setVisibility(View.VISIBLE);
				break;
			case "JD":
				holder.mImgTk.setVisibility(View.GONE);
		        break;
			case "LY":
				holder.mImgTk.setVisibility(View.VISIBLE);
		        break;
			}
        	// The refund listener is set only in this case; in every other state the refund icon
        	// is hidden, so a listener left over from a recycled row cannot be tapped.
        	holder.mImgTk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onTuiKuan(position,order);
				}
			});
			holder.mTvCode.setText(order.getCode());
			
			holder.mTvDpj.setText("已购买");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_red));
			holder.mImgPj.setVisibility(View.VISIBLE);
			holder.mImgPj.setImageResource(R.drawable.ic_daixiaofei);
			break;
		case "0":
			holder.mImgTk.setVisibility(View.GONE);
			holder.mTvCode.setText(order.getCode());
			holder.mTvDpj.setText("未付款");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_green));
			holder.mImgPj.setVisibility(View.VISIBLE);
			holder.mImgPj.setImageResource(R.drawable.ic_daifukuan);
			holder.mImgPj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only balance, oid, title and total price are copied from the order into the
					// serializable object handed to the payment screen.
					DingDanTj dd=new DingDanTj();
					dd.setBalance(order.getBalance());
					dd.setOid(order.getOid());
					dd.setTitle(order.getTitle());
					dd.setTotal_price(order.getTotal_price());
					Bundle bundle=new Bundle();
					bundle.putSerializable("dd", dd);
					Intent intent=new Intent(mContext, ZhiFuDingDanActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			break;
		case "2":
			holder.mImgTk.setVisibility(View.GONE);
			holder.mImgPj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, PingLunActivity.class);
					// This action passes getId() under "pid", while the other actions use the
					// order code or oid.
					intent.putExtra("pid", order.getId());
			        mContext.startActivity(intent);
				}
			});
			holder.mTvCode.setText(order.getCode());
			holder.mTvDpj.setText("待评论");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_orange));
			holder.mImgPj.setVisibility(View.VISIBLE);
			holder.mImgPj.setImageResource(R.drawable.ic_daipinglun);
			break;
		case "3":
			holder.mImgTk.setVisibility(View.GONE);
			holder.mTvCode.setText(order.getCode());
			holder.mTvDpj.setText("已评价");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_green_blue));
			// The action icon is hidden, so any click listener left on it from an earlier bind
			// stays attached but cannot be reached.
			holder.mImgPj.setVisibility(View.GONE);
			break;
		case "-1":
			holder.mTvCode.setText(order.getCode());
			holder.mTvDpj.setText("已退款");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_light_gray));
			holder.mImgTk.setVisibility(View.GONE);
			holder.mImgPj.setVisibility(View.GONE);
			break;
		default:
			holder.mTvCode.setText(order.getCode());
			holder.mTvDpj.setText("");
			holder.mImgTk.setVisibility(View.GONE);
			holder.mImgPj.setVisibility(View.GONE);
			break;
		}
		
        //设置票数
		if(order.getChild_price().equals("0")){
			holder.mTvNum.setText(order.getNums());
		}else{
		   holder.mTvNum.setText("成人票："+order.getNums()+";儿童票："+order.getChild_nums());
		}
		
		holder.mTvShop.setText(order.getTitle());
		//设置时间
		holder.mTvTime.setText(order.getRegdate());
		holder.mTvPrice.setText(order.getTotal_price());
		
		return convertView;
	}

	/**
	 * Replaces the list reference and redraws the visible rows from the new orders.
	 */
	public void refresh(ArrayList<Order> mOrderList) {
		this.mOrderList=mOrderList;
		notifyDataSetChanged();
	}

	


}
