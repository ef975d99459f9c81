/*
 * Lists categories from a Category list, showing each title with a divider view. The divider is
 * hidden for categories whose pid is "0" and shown otherwise. getView inflates a fresh
 * layout_shopitem on every call and ignores the passed view. refresh swaps in a new list and
 * redraws.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.Category;

import java.util.ArrayList;

public class DpItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Category> list;

	public DpItemAdapter(Context context, ArrayList<Category> list) {
		mContext = context;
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
	public View getView(final int position, View view, ViewGroup parent) {
		// Rows are never recycled, so each one gets its own divider visibility
		View convertView = null;
		ViewHolder holder = null;
		final Category cate = list.get(position);
		// Always true here because convertView was just set to null, so the else branch never
		// runs.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_shopitem, null);
			holder.view = convertView.findViewById(R.id.view);
			holder.mTv = (TextView) convertView.findViewById(R.id.tv_title);
			// equals is called on the pid itself, so every Category must have a non-null pid or
			// this line throws a NullPointerException.
			if (cate.getPid().equals("0")) {
				holder.view.setVisibility(View.GONE);
			} else {
				holder.view.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTv.setText(cate.getTitle());
		return convertView;
	}

	public void refresh(ArrayList<Category> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTv;
		View view;
	}
}
