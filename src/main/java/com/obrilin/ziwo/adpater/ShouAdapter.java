/*
 * Lists ShouChang entries with an image, title and date, and can show a delete icon per row. When
 * isDelete is set, tapping the icon calls the registered DeleteListener with the row position and
 * the entry id, so setListener must be called before any tap in that mode. refresh replaces the
 * list and the delete flag together, then notifies the view so all rows redraw in the new mode.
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
import com.obrilin.ziwo.net.result.ShouChang;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 
 * @description 收藏Adapter
 */
public class ShouAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Whether rows show the delete icon; set by the constructor and by refresh.
	 */
	private boolean isDelete;

	private ArrayList<ShouChang> list;

	private DeleteListener listener;

	public ShouAdapter(Context mContext, ArrayList<ShouChang> list,
			boolean isDelete) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.isDelete = isDelete;
	}

	public void setListener(DeleteListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View view, ViewGroup parent) {
		// Final so the click listener created below captures this row's entry and position.
		final ShouChang sc = list.get(position);
		ViewHolder holder;
		// always inflate a fresh row instead of recycling
		view = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LinearLayout.inflate(mContext, R.layout.layout_shouchang,
					null);
			holder.mView = (ImageView) view.findViewById(R.id.img);
			holder.mDelete = (ImageView) view.findViewById(R.id.image_delete);
			holder.mTvItem = (TextView) view.findViewById(R.id.tv_name);
			holder.mTvTime = (TextView) view.findViewById(R.id.tv_start);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mTvItem.setText(sc.getTitle());
		holder.mTvTime.setText(sc.getRegdate());
		GlideUtil.getImage(mContext, sc.getImg(), holder.mView);

		// The listener is attached only in delete mode; otherwise the icon is hidden with GONE,
		// which also frees its space in the layout.
		if (isDelete) {
			holder.mDelete.setVisibility(View.VISIBLE);
			holder.mDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the row index and the entry's id as captured when this row was bound.
					listener.delete(position, sc.getId());
				}
			});
		} else {
			holder.mDelete.setVisibility(View.GONE);
		}
		return view;
	}

	public void refresh(ArrayList<ShouChang> list, boolean isDelete) {
		this.list = list;
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mView;
		ImageView mDelete;
		TextView mTvItem;
		TextView mTvTime;
	}

	/**
	 * Implemented by the owner to handle a delete tap; receives the row position and the ShouChang
	 * id.
	 */
	public interface DeleteListener {
		public void delete(int pos, String id);
	}
}
