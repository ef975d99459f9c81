/*
 * Backs a grid of place names from an ItemPlace list and highlights one selected position. getView
 * inflates gride_city once per recycled view and caches its TextView and RelativeLayout in a
 * ViewHolder stored as the view tag. refresh moves the highlight and refreshList swaps the list,
 * and both redraw through notifyDataSetChanged.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.ItemPlace;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ItemPlace> mddList;
	/**
	 * Index of the highlighted row; it is not checked against the list size, so a value outside
	 * the list highlights no row.
	 */
	private int pos;

	public CityAdapter(Context context, ArrayList<ItemPlace> hotList, int pos) {
		mContext = context;
		this.mddList = hotList;
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return mddList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the ItemPlace, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ItemPlace item = mddList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.gride_city, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.text);
			holder.mRl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(item.getMy_to());
		// Both branches set a background, which a recycled view needs: with pos 2, row 2 gets the
		// my_slide colour, and a view reused from row 2 for row 5 gets the selector drawable back.
		if (pos == position) {
			holder.mRl.setBackgroundColor(mContext.getResources().getColor(
					R.color.my_slide));
		} else {
			holder.mRl.setBackgroundResource(R.drawable.background_seletor);
		}
		return convertView;

	}

	public void refresh(int newPos) {
		this.pos = newPos;
		notifyDataSetChanged();
	}

	public void refreshList(ArrayList<ItemPlace> citys) {
		this.mddList = citys;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTvName;
		RelativeLayout mRl;
	}
}
