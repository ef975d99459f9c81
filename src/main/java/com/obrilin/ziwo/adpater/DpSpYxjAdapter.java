/*
 * Lists goods from a UserGood list with image, title and price, plus edit, delete and shangjia
 * buttons reported to a ShopXjListener by row position. Each getView call inflates layout_dp_spxj
 * anew, wires the three buttons with the row's position, then binds the UserGood fields. The
 * listener has to be set through setListener before any tap; refresh replaces the list and
 * redraws.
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
import com.obrilin.ziwo.net.result.UserGood;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

public class DpSpYxjAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserGood> mUserGood;
	/**
	 * Set only through setListener; the three click handlers dereference it directly, so a tap
	 * before setListener throws a NullPointerException.
	 */
	private ShopXjListener mListener;

	public DpSpYxjAdapter(Context context, ArrayList<UserGood> good) {
		mContext = context;
		this.mUserGood = good;
	}

	public void setListener(ShopXjListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mUserGood.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		// Rows are never recycled, so the click listeners keep their own position
		View convertView = null;
		ViewHolder holder = null;
		UserGood good = mUserGood.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_dp_spxj, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image_view);
			holder.mTvTitle=(TextView) convertView.findViewById(R.id.tv_detail);
			holder.mTvPrice=(TextView) convertView.findViewById(R.id.tv_money);
			holder.mTvSc=(TextView) convertView.findViewById(R.id.tv_sc);
			holder.mTvSj=(TextView) convertView.findViewById(R.id.tv_sj);
			// tv_bj maps to edit, tv_sc to delete and tv_sj to shangjia, and each handler passes
			// the position captured as final for this row.
			holder.mTvEdit=(TextView) convertView.findViewById(R.id.tv_bj);
			holder.mTvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.edit(position);
				}
			});
			holder.mTvSc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.delete(position);
				}
			});
			holder.mTvSj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.shangjia(position);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// GlideUtil.getImage receives the UserGood image value and the target view on every bind,
		// so the image is requested anew each time a row is built.
		GlideUtil.getImage(mContext, good.getImg(), holder.mImage);
		holder.mTvTitle.setText(good.getTitle());
		// The price text is "￥" plus getPrice as returned, for example 9.9 becomes "￥9.9".
		holder.mTvPrice.setText("￥"+good.getPrice());
		return convertView;

	}

	public void refresh(ArrayList<UserGood> mUserGood) {
		this.mUserGood = mUserGood;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mImage;
		TextView mTvTitle;
		TextView mTvPrice;
		TextView mTvEdit;
		TextView mTvSc;
		TextView mTvSj;		
	}

	/**
	 * Each callback receives the position of the tapped row within the list the adapter currently
	 * holds, so the implementer must index that same list.
	 */
	public interface ShopXjListener {
		void edit(int position);

		void shangjia(int position);
		
		void delete(int position);
	}
}
