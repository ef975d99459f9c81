/*
 * Lists ForumItem posts with an avatar, time, title, content, nikename, the mImageTj marker and up
 * to three thumbnails. The constructor computes a third of the screen width once, and getView
 * sizes each shown thumbnail from it. Each bind inflates a new row, fills the text, loads the
 * round avatar, shows or hides the three image slots from the item's URL list, and toggles the
 * marker on getBest. refresh replaces the list and notifies the view.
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
import com.obrilin.ziwo.net.result.ForumItem;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.util.ScreenUtil;
import com.obrilin.ziwo.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 
 * @description 论坛Adapter
 */
public class TalkAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Thumbnail width in pixels: the first value from ScreenUtil.getWidthHeight divided by 3 with
	 * integer division, so 1080 gives 360.
	 */
	private int width;
	private ArrayList<ForumItem> itemList;

	public TalkAdapter(Context mContext, ArrayList<ForumItem> itemList) {
		super();
		this.mContext = mContext;
		this.itemList = itemList;
		width = ScreenUtil.getWidthHeight(mContext)[0] / 3;
	}

	@Override
	public int getCount() {
		return itemList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ForumItem item = itemList.get(position);
		ViewHolder holder;
		// always inflate a fresh row instead of recycling
		view = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LinearLayout.inflate(mContext, R.layout.layout_talk, null);
			holder.mImageLogo = (CircleImageView) view
					.findViewById(R.id.image_user);
			holder.mTvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.mTvDetail = (TextView) view.findViewById(R.id.tv_mess);
			holder.mTvName = (TextView) view.findViewById(R.id.tv_name);
			holder.mImageTj = (ImageView) view.findViewById(R.id.image_tuijian);
			holder.mImage[0] = (ImageView) view.findViewById(R.id.image1);
			holder.mImage[1] = (ImageView) view.findViewById(R.id.image2);
			holder.mImage[2] = (ImageView) view.findViewById(R.id.image3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mTvTime.setText(item.getRegdate());
		holder.mTvTitle.setText(item.getTitle());
		holder.mTvDetail.setText(item.getContent());
		holder.mTvName.setText(item.getNikename());

		ArrayList<String> urls = item.getImages();
		GlideUtil.getCircleImage(mContext, item.getUimg(), holder.mImageLogo);
		if (urls != null && urls.size() > 0) {
			// Always tries all three slots. When urls has fewer than three entries, urls.get
			// throws IndexOutOfBoundsException for the missing ones and the catch hides those
			// slots; with two URLs, slots 0 and 1 show and slot 2 is hidden.
			for (int i = 0; i < 3; i++) {
				try {
					String path = urls.get(i);
					// A null entry leaves that slot's visibility as inflated from the layout.
					if (path != null) {
						holder.mImage[i].setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.mImage[i]
								.getLayoutParams();
						// With width 360 the thumbnail is 360 by 270 (360*3/4). The cast needs the
						// image's parent to be a LinearLayout; otherwise the exception lands in
						// the catch and the slot is hidden.
						linearParams.height = width * 3 / 4; // 高为宽的3/4
						linearParams.width = width; // 宽为屏幕宽的1/3
						holder.mImage[i].setLayoutParams(linearParams);
						GlideUtil.getImage(mContext, path, holder.mImage[i]);
					}
				} catch (Exception e) {
					holder.mImage[i].setVisibility(View.GONE);
				}

			}

		} else {
			holder.mImage[0].setVisibility(View.GONE);
			holder.mImage[1].setVisibility(View.GONE);
			holder.mImage[2].setVisibility(View.GONE);
		}

		// getBest must be non-null; only the exact string "1" shows the marker.
		if (item.getBest().equals("1")) {
			holder.mImageTj.setVisibility(View.VISIBLE);
		} else {
			holder.mImageTj.setVisibility(View.GONE);
		}
		return view;
	}

	public void refresh(ArrayList<ForumItem> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView mImageLogo;
		TextView mTvTitle;
		ImageView mImageTj;
		/**
		 * One slot each for image1, image2 and image3, allocated with every holder.
		 */
		ImageView[] mImage = new ImageView[3];
		TextView mTvTime;
		TextView mTvName;
		TextView mTvDetail;
	}
}
