/*
 * Shows SosListItem entries, one row each, with time, nikename, mobile, address and note, the last
 * four prefixed by a Chinese label. Rows come from layout_sos and are reused through a ViewHolder
 * kept as the view tag. refresh swaps the list reference and notifies the view, so the next
 * getCount and getView read the new list.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.SosListItem;

import java.util.ArrayList;

/**
 * 
 * @description SOSAdapter
 */
public class SosAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<SosListItem> list;

	public SosAdapter(Context mContext, ArrayList<SosListItem> list) {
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
		// The list must be non-null and position below its size, since getCount reads the same
		// list.
		SosListItem item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.layout_sos,
					null);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvSj = (TextView) convertView.findViewById(R.id.tv_sj);
			holder.mTvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.mTvNote = (TextView) convertView.findViewById(R.id.tv_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time is shown as given, with no prefix, unlike the four fields below.
		holder.mTvTime.setText(item.getRegdate());
		// Labels are joined by plain string concatenation, so a null field prints as the text
		// null, for example 昵称：null.
		holder.mTvName.setText("昵称：" + item.getNikename());
		holder.mTvSj.setText("手机号：" + item.getMobile());
		holder.mTvAddr.setText("所在位置：" + item.getAddr());
		holder.mTvNote.setText("提示：" + item.getNote());

		return convertView;
	}

	public void refresh(ArrayList<SosListItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Caches the five text views found at inflate time so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mTvTime;
		TextView mTvName;
		TextView mTvSj;
		TextView mTvAddr;
		TextView mTvNote;
	}
}
