/*
 * Produces ten fixed rows from layout_liebiao, each numbered with its position, with two tappable
 * text views that show short toasts. No data list is kept: refresh takes a News list but only
 * calls notifyDataSetChanged, so the row count and contents stay as they were.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.News;

import java.util.ArrayList;

/**
 * 
 * @description 搜索列表Adapter
 */
public class SearchListAdapter extends BaseAdapter {

	private Context mContext;

	public SearchListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The count is a constant, so positions run from 0 to 9.
		return 10;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_liebiao, null);
			holder.mNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mPlace = (TextView) convertView.findViewById(R.id.tv_place);
			holder.mSeeMap = (TextView) convertView.findViewById(R.id.tv_kdt);
			holder.mGoThis = (TextView) convertView.findViewById(R.id.tv_dzq);
			// Click listeners are attached once, when the row is inflated, not on each bind; they
			// do not read position, so a recycled row carries no stale per-row state in them.
			holder.mSeeMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "1", Toast.LENGTH_SHORT).show();
				}
			});
			holder.mGoThis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "2", Toast.LENGTH_SHORT).show();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenating with the empty string turns the int into text; passing the int directly to
		// setText would be treated as a string resource id.
		holder.mNum.setText(""+position);
		return convertView;
	}

	public void refresh(ArrayList<News> recommdList) {
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView mNum;
		private TextView mName;
		private TextView mPlace;
		private TextView mSeeMap;
		private TextView mGoThis;

	}
}
