/*
 * Renders ShopOrder rows with an image, title, date, total price, ticket counts and a colored
 * state label. getView maps the state code to one of five labels and colors, and picks the ticket
 * text by whether the child price is the string "0". Rows are recycled through a ViewHolder tag,
 * so each field is set on every bind; refresh replaces the held list and notifies the view.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.ShopOrder;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 
 * @description 订单Adapter
 */
public class ShopOrderAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShopOrder> mOrderList;

	public ShopOrderAdapter(Context mContext, ArrayList<ShopOrder> mOrderList) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position must be below getCount, which reads the same list.
		ShopOrder order = mOrderList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_shop_order, null);
			holder.mTvNum = (TextView) convertView.findViewById(R.id.tv_numbe);
			holder.mTvShop = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mTvDpj = (TextView) convertView
					.findViewById(R.id.tv_daipinjia);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mImage = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GlideUtil.getImage(mContext, order.getImg(),holder.mImage);
		
		// A switch on a String throws NullPointerException if getState() is null. Any code not
		// listed clears the label, so a recycled row shows no other order's state.
		switch (order.getState()) {
		case "0":
			holder.mTvDpj.setText("未付款");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_green));
			break;
		case "1":
			holder.mTvDpj.setText("已购买");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_red));
			break;
		case "2":
			holder.mTvDpj.setText("待评论");
			
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_orange));
			break;
		case "3":
			holder.mTvDpj.setText("已评价");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_green_blue));
			break;
		case "-1":
			holder.mTvDpj.setText("已退款");
			holder.mTvDpj.setTextColor(mContext.getResources().getColor(R.color.my_light_gray));
			break;
		default:
			holder.mTvDpj.setText("");
			break;
		}
		// The child price is compared as the exact string "0" and must be non-null; a value such
		// as "0.00" takes the else branch and shows both counts.
		if(order.getChild_price().equals("0")){
			holder.mTvNum.setText(order.getNums());
		}else{
			// With nums "2", child_nums "1" and a nonzero child price, the label reads 成人票：2;儿童票1.
			holder.mTvNum.setText("成人票："+order.getNums()+";儿童票"+order.getChild_nums());
		}
		
		holder.mTvShop.setText(order.getTitle());
		holder.mTvTime.setText(order.getRegdate());
		holder.mTvPrice.setText(order.getTotal_price());
		return convertView;
	}

	/**
	 * Replaces the list reference; the next getCount and getView calls read the new list.
	 */
	public void refresh(ArrayList<ShopOrder> mOrderList) {
		this.mOrderList = mOrderList;
		notifyDataSetChanged();
	}

	/**
	 * Holds the six views found once at inflate time, so later binds skip findViewById.
	 */
	class ViewHolder {
		TextView mTvNum;

		TextView mTvShop;

		TextView mTvTime;

		TextView mTvDpj;

		TextView mTvPrice;
		
		ImageView mImage;

	}
}
