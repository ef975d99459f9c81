/*
 * Shows category cells with an icon loaded through GlideUtil and a title, highlighting the cell
 * whose index equals pos. The two refresh overloads change either the data list or the highlighted
 * index and redraw, and each can be called without the other.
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
import com.obrilin.ziwo.net.result.Item;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 分类格子（图标和名称）；下标等于 pos 的格子高亮，-1 不高亮
 */
public class ItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Item> list;
	/**
	 * Index of the highlighted cell; -1 or any index outside the list highlights none.
	 * refresh(list) does not clear it, so the same index stays highlighted in the new data.
	 */
	private int pos;

	public ItemAdapter(Context mContext, ArrayList<Item> list, int pos) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.pos = pos;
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
		Item item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_home_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.img);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvTitle.setText(item.getTitle());
		GlideUtil.getImage(mContext, item.getImg(), holder.mImage);
		// Both branches set the text and background colours, so a recycled view never keeps the
		// highlight of its previous cell; the background goes on the whole cell, not just the
		// title.
		if (pos == position) {
			holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.my_green));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.my_slide));
		} else {
			holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.my_grey));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.my_white));
		}
		return convertView;
	}

	public void refresh(ArrayList<Item> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void refresh(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mImage;
		TextView mTvTitle;
	}
}
