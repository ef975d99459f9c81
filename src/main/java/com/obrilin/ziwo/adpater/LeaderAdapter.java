/*
 * Binds a list of DaoYou entries to rows that show a round image, a name, the value from getJuli
 * and an intro text. Rows are reused through a ViewHolder stored in each view's tag, and refresh
 * swaps in a new list and redraws.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.DaoYou;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.widget.CircleImageView;

import java.util.ArrayList;

public class LeaderAdapter extends BaseAdapter {
	private ArrayList<DaoYou> recommdList;
	private Context mContext;
	
	
	public LeaderAdapter(Context mContext, ArrayList<DaoYou> recommdList) {
		super();
		this.mContext = mContext;
		this.recommdList = recommdList;
		
	}
	@Override
	public int getCount() {
		return recommdList.size();
	}
	@Override
	public Object getItem(int position) {
	
		// Returns the position itself, not the DaoYou at that position, so a caller that needs the
		// entry must index the list it passed in.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	class ViewHolder {
		private CircleImageView mImage;
		private TextView mTvName,mTvJl,mTvDetail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DaoYou dy=recommdList.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LinearLayout.inflate(mContext, R.layout.layout_lead_item, null);
			holder.mImage=(CircleImageView) convertView.findViewById(R.id.image_view);
			holder.mTvName=(TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvJl=(TextView) convertView.findViewById(R.id.tv_jl);
			holder.mTvDetail=(TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(dy.getRealname());
		holder.mTvJl.setText(dy.getJuli());
		holder.mTvDetail.setText(dy.getIntro());
		// The image is loaded on every bind, so a recycled row gets this position's picture
		// instead of keeping the previous one.
		GlideUtil.getCircleImage(mContext, dy.getImg(), holder.mImage);
		return convertView;
	}
	
	
	/**
	 * Accepts a raw ArrayList, so each element is cast to DaoYou only when getView reads it, and
	 * an element of another type throws ClassCastException there.
	 */
	public void refresh(ArrayList recommdList) {
		this.recommdList=recommdList;
		notifyDataSetChanged();
	}
}
