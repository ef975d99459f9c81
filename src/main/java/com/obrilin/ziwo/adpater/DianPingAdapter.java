/*
 * Renders review rows from a PingLun list, each with an avatar, nickname, text, grade and date.
 * Views from layout_dianping are found once and kept in a ViewHolder stored as the view tag, so a
 * recycled row only rebinds its text and reloads its avatar. refresh replaces the backing list
 * reference and redraws.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.PingLun;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.widget.CircleImageView;

import java.util.ArrayList;

public class DianPingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PingLun> pingLunList;

	public DianPingAdapter(Context context, ArrayList<PingLun> pl) {
		mContext = context;
		this.pingLunList = pl;
	}

	@Override
	public int getCount() {
		return pingLunList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PingLun at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PingLun pl = pingLunList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_dianping, null);
			holder.mImageUser = (CircleImageView) convertView
					.findViewById(R.id.image_user);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvMess = (TextView) convertView.findViewById(R.id.tv_mess);
			holder.mTvPf = (TextView) convertView.findViewById(R.id.tv_pf);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(pl.getNikename());
		holder.mTvMess.setText(pl.getContents());
		// The grade is followed by a fixed ".0" suffix, so a grade of 4 shows as "评分：4.0分".
		holder.mTvPf.setText("评分："+pl.getGrade()+".0分");
		holder.mTvDate.setText("日期："+pl.getRegdate());
		// The avatar goes through GlideUtil.getCircleImage on every bind, so a recycled row
		// requests the image for its new PingLun each time.
		GlideUtil.getCircleImage(mContext, pl.getImg(), holder.mImageUser);
		return convertView;

	}

	/**
	 * The list is stored by reference, so later changes to plList show up on the next redraw.
	 */
	public void refresh(ArrayList<PingLun> plList) {
		this.pingLunList = plList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView mImageUser;
		TextView mTvName;
		TextView mTvMess;
		TextView mTvDate;
		TextView mTvPf;
	}
}
