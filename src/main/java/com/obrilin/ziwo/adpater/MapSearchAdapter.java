/*
 * Lists Baidu POI search results, putting the public name and address fields of each PoiInfo into
 * an item_map_search row. The owning screen calls refresh with each new result list, which
 * replaces the reference and redraws. getItem returns only the position, so callers index their
 * own list to get the chosen PoiInfo.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obrilin.ziwo.R;

import java.util.List;

/**
 * 地址搜索结果：名称和地址
 */
public class MapSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<PoiInfo> list;

	public MapSearchAdapter(Context mContext, List<PoiInfo> list) {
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
		PoiInfo info = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_map_search, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvPlace = (TextView) convertView.findViewById(R.id.tv_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(info.name);
		holder.mTvPlace.setText(info.address);
		return convertView;
	}

	public void refresh(List<PoiInfo> list) {
		// Stored by reference and read by getCount through size(), so a null list cannot be passed
		// here.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvPlace;
	}
}
