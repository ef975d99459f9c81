/*
 * Builds the picture grid straight from the static MyBitmap.bitmapList. The add-tile entry shows
 * the add icon centred with no delete button. Every other bitmap fills its cell and has a delete
 * button that reports its position to the GridAdapterClickListener. The myBitmap field is stored,
 * but getCount and getView read only the static list, so refresh(myBitmap) acts as a plain redraw.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.MyBitmap;

/**
 * Grid of picked pictures backed by the static list MyBitmap.bitmapList (the bitmap twin of
 * GridImageAdapter). The entry that is MyBitmap.bitmap is the add tile and has no delete icon.
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private MyBitmap myBitmap;
	/**
	 * Must be set before any delete icon is tapped; it gets the position in bitmapList, which
	 * counts the add tile too.
	 */
	private GridAdapterClickListener listener;
	private LayoutInflater inflater;

	public GridAdapter(Context context, MyBitmap myBitmap) {
		this.context = context;
		this.myBitmap = myBitmap;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(GridAdapterClickListener listener) {
		this.listener = listener;
	}

	public interface GridAdapterClickListener {
		public void onGridClickListener(int position);
	}

	@Override
	public int getCount() {
		return MyBitmap.bitmapList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView viewImg, deleteImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// 每次新建格子，不复用 convertView
		convertView = inflater.inflate(R.layout.layout_grid_view, null);
		holder.viewImg = (ImageView) convertView.findViewById(R.id.image_view);
		holder.deleteImg = (ImageView) convertView.findViewById(R.id.image_delete);
		convertView.setTag(holder);

		Bitmap bmp = MyBitmap.bitmapList.get(position);
		// An identity check, not equals: only the exact shared MyBitmap.bitmap object counts as
		// the add tile.
		if (bmp == MyBitmap.bitmap) {
			holder.viewImg.setImageResource(R.drawable.ic_add_sfid);
			holder.viewImg.setScaleType(ImageView.ScaleType.CENTER);
			holder.deleteImg.setVisibility(View.GONE);
		} else {
			holder.viewImg.setImageBitmap(bmp);
			holder.viewImg.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onGridClickListener(position);
				}
			});
		}
		return convertView;
	}

	public void refresh(MyBitmap myBitmap) {
		this.myBitmap = myBitmap;
		notifyDataSetChanged();
	}

}
