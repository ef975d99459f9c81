/*
 * Lays out order detail rows. Titles come from the item array, one per row, and each row's detail
 * text is picked from a single DinDanDetail by flag and position. flag selects one of three row
 * schemes (0, 1 or 2), and any other flag fills in only the titles. refresh just redraws, because
 * the array and the detail object are fixed at construction.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.DinDanDetail;

public class DinDanDetailAdapter extends BaseAdapter {
	private Context mContext;
	private String[] item;
	/**
	 * Selects the row scheme in getView: 0 builds rows from the ruzhu date and days, linkman and
	 * mobile; 1 uses only linkman and mobile; 2 uses the chufa date, ticket counts and prices,
	 * linkman and mobile.
	 */
	private int flag;
	private DinDanDetail dd;

	public DinDanDetailAdapter(Context context, String[] item, int flag,
			DinDanDetail dd) {
		mContext = context;
		this.item = item;
		this.flag = flag;
		this.dd=dd;
	}

	@Override
	public int getCount() {
		// The row count equals the title array length, so titles past a scheme's last case are
		// shown with no detail text set.
		return item.length;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_dingdan_detail, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.title);
			holder.mTv = (TextView) convertView.findViewById(R.id.detail);
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 has no detail, so its text is cleared in case the recycled view still holds detail
		// text from another row.
		if (position == 0) {
			holder.mTv.setText("");
		}
		holder.mTvName.setText(item[position]);
		switch (flag) {
		case 0:
			switch (position) {
			case 1:
				holder.mTv.setText(dd.getRuzhu_date() + "入住,入住" + dd.getRuzhu_days() + "晚");
				break;
			case 2:
				holder.mTv.setText(dd.getLinkman());
				break;
			case 3:
				holder.mTv.setText(dd.getLinkman());
				break;
			case 4:
				holder.mTv.setText(dd.getMobile());
				break;

			default:
				break;
			}
			break;
		case 1:
			switch (position) {
			case 1:
				holder.mTv.setText(dd.getLinkman());
				break;
			case 2:
				holder.mTv.setText(dd.getMobile());
				break;

			default:
				break;
			}
			break;
		case 2:
			switch (position) {
			case 1:
				holder.mTv.setText("出发日期：" + dd.getChufa_date());
				break;
			case 2:
				// Builds the count and unit price as text, for example nums 2 and price 100 give
				// "2张*100元"; no multiplication is done.
				holder.mTv.setText(dd.getNums()+"张*"+dd.getPrice()+"元");
				break;
			case 3:
				holder.mTv.setText(dd.getChild_nums()+"张*"+dd.getChild_price()+"元");
				break;
			case 4:
				holder.mTv.setText(dd.getLinkman());
				break;
			case 5:
				holder.mTv.setText(dd.getMobile());
				break;
			default:
				break;
			}
			break;
		}
		return convertView;

	}
	public void refresh(){
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTv;
	}
}
