/*
 * Adapter whose getCount returns 0, so a list using it shows no rows, and refresh only asks the
 * list to redraw that empty set. getView inflates layout_yhq when no recycled view is given and
 * stores an image and four text views in a ViewHolder tag, without putting any data in them.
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

public class QuanAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Keeps only the context, which getView uses to inflate rows.
	 */
	public QuanAdapter( Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		private ImageView mImage;
		private TextView mTvPrice,mTvEd,mTvSy,mTvTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView=LinearLayout.inflate(mContext, R.layout.layout_yhq, null);
			holder.mImage=(ImageView) convertView.findViewById(R.id.back);
			holder.mTvPrice=(TextView) convertView.findViewById(R.id.tv_money);
			holder.mTvEd=(TextView) convertView.findViewById(R.id.tv_keyong);
			holder.mTvSy=(TextView) convertView.findViewById(R.id.tv_shiyong);
			holder.mTvTime=(TextView) convertView.findViewById(R.id.tv_shijian);
			convertView.setTag(holder);
		}else{
			ViewHolder holder=(ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	

	public void refresh() {
		notifyDataSetChanged();
	}

}
