/*
 * Shows a grid of images whose entries come from the static list MyBitmap.path. An entry equal to
 * MyBitmap.add is drawn as a centered add tile with its delete icon hidden. Every other entry
 * shows its image stretched to fit, plus a delete icon. Tapping that icon hands the row's position
 * to the registered GridImageAdapterClickListener, which decides what to remove.
 */
package com.obrilin.ziwo.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.util.MyBitmap;

public class GridImageAdapter extends BaseAdapter{

	private Context context;
	private MyBitmap myBitmap;
	/**
	 * Must be set through setListener before any delete icon is tapped, because the click handler
	 * calls it without a null check.
	 */
	private GridImageAdapterClickListener listener;
	private LayoutInflater inflater;

	public GridImageAdapter(Context context, MyBitmap myBitmap) {
		this.context=context;
		this.myBitmap=myBitmap;
		inflater=LayoutInflater.from(context);
	}

	public void setListener(GridImageAdapterClickListener listener) {
		this.listener = listener;
	}

	public interface GridImageAdapterClickListener{
		public void onGridClickListener(int position);
	}
	
	@Override
	public int getCount() {
		// The row count comes from the static MyBitmap.path, not from the myBitmap field, so the
		// grid shows whatever that shared list holds when the list view asks.
		return MyBitmap.path.size();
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
		ImageView viewImg,deleteImg;
	}
	
	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		// A fresh row is inflated on every call, so the recycled convertView passed in is not
		// reused.
		convertView=inflater.inflate(R.layout.layout_grid_view, null);
		holder.viewImg=(ImageView) convertView.findViewById(R.id.image_view);
		holder.deleteImg=(ImageView) convertView.findViewById(R.id.image_delete);
		convertView.setTag(holder);

		String path=MyBitmap.path.get(position);
		
		if(path.equals(MyBitmap.add)){
			holder.viewImg.setImageResource(R.drawable.ic_add_sfid);
			holder.viewImg.setScaleType(ImageView.ScaleType.CENTER);
			holder.deleteImg.setVisibility(View.GONE);
		}else{
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onGridClickListener(position);
				}
			});
			holder.viewImg.setScaleType(ImageView.ScaleType.FIT_XY);
			if(path.contains("data/upfiles")){
				GlideUtil.getImage(context, path, holder.viewImg);
			}else{
			    GlideUtil.getPhoto(context, "file://"+path, holder.viewImg);
			}
		}
		return convertView;
	}

	public void refresh(MyBitmap myBitmap) {
		// Only replaces the field and redraws; getCount and getView still read MyBitmap.path.
		this.myBitmap=myBitmap;
		notifyDataSetChanged();
	}

}
