/*
 * Binds a list of SerachItem results to rows that show an image, title, price and shop name,
 * reusing inflated rows through a ViewHolder stored as the view tag. refresh swaps in a new list
 * and notifies the view, so getCount and getView read the replacement from then on; the adapter
 * holds the caller's list by reference.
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
import com.obrilin.ziwo.net.result.SerachItem;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 
 * @description 搜索结果Adapter
 */
public class SearchItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SerachItem> searchList;

	public SearchItemAdapter(Context mContext,
			ArrayList<SerachItem> searchList) {
		super();
		this.mContext = mContext;
		this.searchList = searchList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return searchList.size();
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
		// Read before the recycle check because both paths bind this item's fields below.
		SerachItem item = searchList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_list_item, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_detail);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_money);
			holder.mTvPlace = (TextView) convertView.findViewById(R.id.tv_shangjia);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvTitle.setText(item.getTitle());
		// The price is wrapped with a yuan sign before and 元 after, so a price of 12.5 shows as
		// ￥12.5元.
		holder.mTvPrice.setText("￥"+item.getPrice()+"元");
		holder.mTvPlace.setText(item.getShopname());
		// Called on every bind, recycled or not, so the row's ImageView is pointed at this item's
		// image URL.
		GlideUtil.getImage(mContext, item.getImg(), holder.mImage);
		return convertView;
	}

	public void refresh(ArrayList<SerachItem> searchList) {
		this.searchList = searchList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView mImage;
		private TextView mTvTitle;
		private TextView mTvPrice;
		private TextView mTvPlace;

	}
}
