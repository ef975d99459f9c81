/*
 * Lists Category rows, each with a title, a note and a check box, and records the checked
 * positions in the mChecked set. Checking or unchecking a box first updates that set, then reports
 * the position to MyCheckListener, so the caller sees each change as it happens. Because the set
 * is keyed by row position, a recycled row can be given back the state of the position it now
 * shows.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.Category;

import java.util.ArrayList;
import java.util.HashSet;

public class HangYeAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Category> list;
	private MyCheckListener mListener;
	/**
	 * Holds the positions currently checked. refresh does not clear it, so after a new list is
	 * supplied the same indexes stay checked.
	 */
	private HashSet<Integer> mChecked=new HashSet<Integer>();

	public HangYeAdapter(Context mContext, ArrayList<Category> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	public interface MyCheckListener{
		void onChecked(int pos);
		void unChecked(int pos);
	}
	
	public void setListener(MyCheckListener listener) {
		this.mListener = listener;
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
	
	class ViewHolder{
		View view;
		TextView mTv,mTvNote;
		CheckBox mCb;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Category cate=list.get(position);
		ViewHolder holder=null;
		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// its tag is reused, and every field is rebound below.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LinearLayout.inflate(mContext, R.layout.layout_hangye, null);
			holder.view=convertView.findViewById(R.id.view);
			holder.mTv=(TextView) convertView.findViewById(R.id.tv_title);
			holder.mTvNote=(TextView) convertView.findViewById(R.id.tv_note);
			holder.mCb=(CheckBox) convertView.findViewById(R.id.check_view);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A recycled row gets this position's check state and listener; mListener must be set
		// before any box is toggled.
		holder.mCb.setOnCheckedChangeListener(null);
		holder.mCb.setChecked(mChecked.contains(position));
		holder.mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					mChecked.add(position);
					mListener.onChecked(position);
				}else{
					// The position is boxed to an Integer, so removing one that is not in the set
					// leaves the set unchanged.
					mChecked.remove(position);
					mListener.unChecked(position);
				}
			}
		});
		holder.mTv.setText(cate.getTitle());
		holder.mTvNote.setText(cate.getNote());
		
		return convertView;
	}

	public void refresh(ArrayList<Category> list) {
		this.list=list;
		notifyDataSetChanged();
	}

}
