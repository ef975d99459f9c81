/*
 * Feeds one ListView whose rows 0 to 2 are fixed headers (current city, hot-city grid, all-cities
 * title) and whose later rows are cities. Every row is inflated from item_city_list, with parts
 * shown or hidden by position. Row 1 embeds a HotAdapter grid over hotList. Taps on the row-0 name
 * and on hot-city cells go to the ItemClicker from setListener.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.result.City;

import java.util.LinkedList;

/**
 * 城市列表：第0行定位城市，第1行热门城市格子，第2行"全部"标题，其后为城市，首字母变化处显示字母
 */
public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<City> list;
	// 由 CityListActivity 在设置适配器之后才填充，绘制时再读取
	private LinkedList<City> hotList;
	/**
	 * Must be set before the user taps row 0 or a hot city; grideClick receives the index within
	 * hotList.
	 */
	private ItemClicker listener;

	public CityListAdapter(Context mContext, LinkedList<City> list, LinkedList<City> hotList) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.hotList = hotList;
	}

	public void setListener(ItemClicker listener) {
		this.listener = listener;
	}

	public interface ItemClicker {
		public void nowClick();

		public void grideClick(int pos);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows 0 and 1 get their own view types and everything from 2 on shares type 2, e.g.
		// position 7 maps to 2; ListView recycles views only within a type.
		return position < 2 ? position : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_city_list, null);
			holder.mTvAlpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mGrid = (GridView) convertView.findViewById(R.id.grid_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row, including rows 0 to 2, takes its header text from its own City entry, so list
		// needs an entry at each of those positions whose cha is the header label.
		holder.mTvAlpha.setText(city.getCha());
		// Reset before branching, because type 2 views are recycled between the title row and city
		// rows and would otherwise keep hidden parts.
		holder.mGrid.setVisibility(View.GONE);
		holder.mTvName.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.mTvAlpha.setVisibility(View.VISIBLE);
			holder.mTvName.setText(Constant.CITY);
			holder.mTvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.nowClick();
				}
			});
		} else if (position == 1) {
			holder.mTvAlpha.setVisibility(View.VISIBLE);
			holder.mTvName.setVisibility(View.GONE);
			holder.mGrid.setVisibility(View.VISIBLE);
			holder.mGrid.setAdapter(new HotAdapter());
			holder.mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listener.grideClick(position);
				}
			});
		} else if (position == 2) {
			holder.mTvAlpha.setVisibility(View.VISIBLE);
			holder.mTvName.setVisibility(View.GONE);
		} else {
			// 与上一行的字母不同时显示字母标题
			boolean head = !city.getCha().equals(list.get(position - 1).getCha());
			holder.mTvAlpha.setVisibility(head ? View.VISIBLE : View.GONE);
			holder.mTvName.setText(city.getTitle());
		}
		return convertView;
	}

	/**
	 * 热门城市格子
	 */
	class HotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotList.size();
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
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext, R.layout.gride_city, null);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(hotList.get(position).getTitle());
			return convertView;
		}
	}

	class ViewHolder {
		TextView mTvAlpha;
		TextView mTvName;
		GridView mGrid;
	}
}
