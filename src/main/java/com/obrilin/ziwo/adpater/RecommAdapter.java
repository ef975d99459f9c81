/*
 * Binds News entries to rows showing an image, title, price and shop name, plus an average score
 * as both text and a RatingBar value. Each row also shows either a distance or a sold count. A
 * shop-type flag chooses between two badge icons. Rows are reused through a ViewHolder kept in
 * each view's tag, and refresh swaps the list and redraws.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

public class RecommAdapter extends BaseAdapter {
	private ArrayList<News> recommdList;
	private Context mContext;
	
	
	public RecommAdapter(Context mContext, ArrayList<News> recommdList) {
		super();
		this.mContext = mContext;
		this.recommdList = recommdList;
		
	}
	@Override
	public int getCount() {
		return recommdList.size();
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
		private ImageView mImage,mShopLogo;
		private TextView mTvTitle,mTvShop,mTvPrice,mTvPf,mTvJl;
		private RatingBar mBar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		News recomment=recommdList.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LinearLayout.inflate(mContext, R.layout.layout_list_item, null);
			holder.mImage=(ImageView) convertView.findViewById(R.id.image_view);
			holder.mShopLogo=(ImageView) convertView.findViewById(R.id.image_shangjia);
	        holder.mTvTitle=(TextView) convertView.findViewById(R.id.tv_detail);
	        holder.mTvShop=(TextView) convertView.findViewById(R.id.tv_shangjia);
	        holder.mTvPrice=(TextView) convertView.findViewById(R.id.tv_money);
	        holder.mTvPf=(TextView) convertView.findViewById(R.id.tv_pingfen);
	        holder.mTvJl=(TextView) convertView.findViewById(R.id.tv_yishou);
	        holder.mBar=(RatingBar) convertView.findViewById(R.id.sv_ztpj);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvTitle.setText(recomment.getTitle());
		holder.mTvPrice.setText("￥"+recomment.getPrice()+"元");
		holder.mTvShop.setText(recomment.getShopname());
		// getAvg must hold a number. "4.5" gives a rating of 4.5 and the label "4.5分", while a
		// non-numeric string throws NumberFormatException and null throws NullPointerException.
		float fen=Float.parseFloat(recomment.getAvg());
		holder.mTvPf.setText(recomment.getAvg()+"分");
		holder.mBar.setRating(fen);
		holder.mTvPrice.setText("￥"+recomment.getPrice()+"元");
		holder.mTvShop.setText(recomment.getShopname());
		// Loaded on every bind, so a recycled row does not keep the previous entry's image.
		GlideUtil.getImage(mContext, recomment.getImg(), holder.mImage);
		
		// A non-empty getJuli shows "距您:" followed by the distance. A null or empty one falls back
		// to "已售" plus getSold(), so sold "12" gives "已售12".
		if(recomment.getJuli()!=null && recomment.getJuli().length()>0){
			holder.mTvJl.setText("距您:"+recomment.getJuli());
		}else{
			holder.mTvJl.setText("已售"+recomment.getSold());
		}
		
		// Only a shop type of exactly "1" gets icon_shangjia; every other value gets icon_daoyou,
		// and a null type throws NullPointerException.
		if(recomment.getShoptype().equals("1")){
			holder.mShopLogo.setImageResource(R.drawable.icon_shangjia);
		}else{
			holder.mShopLogo.setImageResource(R.drawable.icon_daoyou);
		}
		
		return convertView;
	}


	public void refresh(ArrayList<News> recommdList) {
		this.recommdList=recommdList;
		notifyDataSetChanged();
	}
	

}
