/*
 * Shows the device images returned by MediaHelper.getImagesCursor as a grid of thumbnails with
 * check boxes. The number of boxes that can be checked is limited by the count of free slots
 * passed to the constructor. Each check change is reported to PhotoClickListener with the image
 * path, and tapping a thumbnail reports its position. Checked positions are kept in map, so a
 * redrawn row shows its saved state.
 */
package com.obrilin.ziwo.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.util.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so every PhotoAdapter shares one listener and the last setListener call wins; it
	 * must be set before any box or image is tapped.
	 */
	private static PhotoClickListener listener;
	ArrayList<String> pathList;
	/**
	 * Static and replaced on each constructor call; a position is present only while its box is
	 * checked.
	 */
	private static HashMap<Integer, Boolean> map;
	/**
	 * Free slots left: decremented on each accepted check and incremented on each uncheck.
	 */
	private int count;
	private LayoutInflater inflater;
	private int width;

	@SuppressLint("UseSparseArrays")
	public PhotoAdapter(Context context,int count) {
		this.context = context;
		this.count=count;
		pathList=MediaHelper.getImagesCursor(context);
		inflater=LayoutInflater.from(context);
		map = new HashMap<Integer,Boolean>();
	}

	public void setListener(PhotoClickListener listener) {
		PhotoAdapter.listener = listener;
	}

	public interface PhotoClickListener {
		public void onBoxClickListener(String path ,boolean isChecked);
		public void onViewClickListener(int position);
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		ImageView viewImg;
		CheckBox cb;
	}

	@SuppressLint({ "NewApi" }) @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// view starts as null, so each call inflates a new row and the convertView passed in is
		// not used.
		View view = null;
		ViewHolder holder=null;
		if(view==null){
			holder=new ViewHolder();
			view=inflater.inflate(R.layout.layout_photo_view, null);
			holder.viewImg=(ImageView) view.findViewById(R.id.image_view);
			holder.cb=(CheckBox) view.findViewById(R.id.check_view);			
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}

		// 根据选中Map的真假设置checkbox
		if (map.get(position)!=null) {
			holder.cb.setChecked(true);
		} else {
			holder.cb.setChecked(false);
		}

		final ViewHolder holder1=holder;

		
	    // Attached only after the saved state is restored above, so restoring it reports nothing
	    // to the listener.
	    holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With count 2, checking two boxes brings it to 0, and a third check then takes
				// the else branch.
				if(count>0){
					listener.onBoxClickListener(pathList.get(position),isChecked);
					if (isChecked) {
						count--;
						map.put(position, true);
					}else {
						count++;
						map.remove(position);
					}
                }else{
                	// With no slots left, an uncheck still frees its slot, and a new check is
                	// reported (the picker refuses it) and reverted by unchecking the box.
                	if(!isChecked){
                    	count++;
                    	map.remove(position);
                    }	
					listener.onBoxClickListener(pathList.get(position),isChecked);
					holder1.cb.setChecked(false);
                }
			}
		});
		
		
	    holder.viewImg.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				listener.onViewClickListener(position);
			}
		});

        GlideUtil.getPhoto(context, "file://"+pathList.get(position), holder.viewImg);
		return view;
	}



}
