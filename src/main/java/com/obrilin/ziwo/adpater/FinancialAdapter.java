/*
 * Lists billing records, showing each Financial's title, money and regdate in an item_financial
 * row, with a ViewHolder in the row tag to avoid repeated view lookups. refresh swaps in a new
 * list and redraws, and getItem returns only the position.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.Financial;

import java.util.ArrayList;

/**
 * 账单：说明、金额和时间
 */
public class FinancialAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Financial> list;

	public FinancialAdapter(Context mContext, ArrayList<Financial> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// Fetched before the holder branch; new and recycled rows are handled the same way, since
		// every field is set below.
		Financial item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_financial, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvTitle.setText(item.getTitle());
		holder.mTvMoney.setText(item.getMoney());
		holder.mTvTime.setText(item.getRegdate());
		return convertView;
	}

	public void refresh(ArrayList<Financial> list) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTvTitle;
		TextView mTvMoney;
		TextView mTvTime;
	}
}
