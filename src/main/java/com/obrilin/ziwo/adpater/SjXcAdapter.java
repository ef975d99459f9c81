/*
 * Shows a shop's photo album as image cells, each loaded through GlideUtil from the ShopPhoto's
 * fname path into an item_sj_xc cell. Cells are recycled through a ViewHolder, refresh replaces
 * the list and redraws, and getItem returns only the position.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.ShopPhoto;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 商家相册
 */
public class SjXcAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShopPhoto> list;

	public SjXcAdapter(Context mContext, ArrayList<ShopPhoto> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_sj_xc, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, recycled cells included, so each cell's image follows its current
		// position.
		GlideUtil.getImage(mContext, list.get(position).getFname(), holder.mImage);
		return convertView;
	}

	public void refresh(ArrayList<ShopPhoto> list) {
		// Keeps the caller's list by reference; this is the list getCount and getView read.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mImage;
	}
}
