/*
 * Lays out a flat list of item maps as rows of four cards: getCount reports one row per four
 * items, and getView fills a reused row layout from four consecutive entries. Each card shows its
 * entry's title and image, or a placeholder drawable when the image string is blank. Tapping a
 * card section opens WebActivity with that entry's url. Rows recycle their child views through a
 * ViewHolder stored as the row's tag, so the lookups by id run once per inflated row.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.WebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends BaseSimpleAdapter {

	protected Context context;

	protected List<? extends Map<String, ?>> mData;
	protected int mResource;
	protected String[] mFrom;
	protected int[] mTo;

	/**
	 * Position-keyed view cache; reinitialize empties it, but getView in this class neither reads
	 * nor fills it.
	 */
	protected Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	protected SimpleAdapter.ViewBinder mViewBinder;
	// 视图加载器
	protected LayoutInflater mInflater;  
	public CardAdapter(Context context, List<? extends Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;

		// 初始化
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		// getView draws its images through mImageLoader, not through this field.
		imageLoader=new AsyncImageLoader();
	}
	
	@Override
	public void reinitialize() {
		viewMap.clear();
	}
	
	@Override
	public int getCount() {
		Log.e("ecsh","共"+mData.size()+" "+mData.size()/4);
		// Integer division drops any incomplete last group: 10 items give 2 rows and the last two
		// items are never shown, while fewer than 4 items give no rows at all.
		return mData.size()/4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {  
            holder = new ViewHolder();   
            convertView = mInflater.inflate(mResource, null);  
            holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
            holder.txt01= (TextView)convertView.findViewById(R.id.txt01);
            holder.txt02= (TextView)convertView.findViewById(R.id.txt02);
            holder.txt03= (TextView)convertView.findViewById(R.id.txt03);
            holder.txt04= (TextView)convertView.findViewById(R.id.txt04);
            
            holder.img01= (ImageView)convertView.findViewById(R.id.img01);
            holder.img02= (ImageView)convertView.findViewById(R.id.img02);
            holder.img03= (ImageView)convertView.findViewById(R.id.img03);
            holder.img04= (ImageView)convertView.findViewById(R.id.img04);
            holder.section01 = (RelativeLayout)convertView.findViewById(R.id.section01);
            holder.section02 = (LinearLayout)convertView.findViewById(R.id.section02);
            holder.section03 = (LinearLayout)convertView.findViewById(R.id.section03);
            holder.section04 = (LinearLayout)convertView.findViewById(R.id.section04);
            convertView.setTag(holder);
        }else {  
          
            holder = (ViewHolder)convertView.getTag();  
        }  

		// each row shows four consecutive data items
		int index = position*4-1;

		// The row's time comes from the first of its four items only.
		holder.txtTime.setText(mData.get((++index)).get("created").toString());
		
		// Same blank-image test as setImageView, written inline for the first card.
		if(mData.get((  index)).get("image").toString().trim().length()==0)
			holder.img01.setImageDrawable(context.getResources().getDrawable(R.drawable.adapter_img_placeholder));
		else
			mImageLoader.DisplayImage(mData.get(index).get("image").toString(),holder.img01,false);
		
		holder.txt01.setText(mData.get(index).get("title").toString());
		holder.section01.setOnClickListener(getClickListener(index));

		setImageView(mData.get((++index)).get("image").toString(), holder.img02);
		holder.txt02.setText(mData.get(index).get("title").toString());
		holder.section02.setOnClickListener(getClickListener(index));
		
		setImageView(mData.get((++index)).get("image").toString(), holder.img03);
		holder.txt03.setText(mData.get(index).get("title").toString());
		holder.section03.setOnClickListener(getClickListener(index));
		
		setImageView(mData.get((++index)).get("image").toString(), holder.img04);
		holder.txt04.setText(mData.get(index).get("title").toString());
		holder.section04.setOnClickListener(getClickListener(index));

		return convertView;
	}
	
	public final class ViewHolder {  
        public TextView txtTime;  
        public TextView txt01;  
        public TextView txt02;
        public TextView txt03;
        public TextView txt04;
        public ImageView img01;  
        public ImageView img02;  
        public ImageView img03;  
        public ImageView img04;  
        public RelativeLayout section01;  
        public LinearLayout section02;  
        public LinearLayout section03;  
        public LinearLayout section04;  
        
    }  
	
	/**
	 * The argument is an index into mData, not a row position; the url is read when the card is
	 * tapped, so it reflects whatever mData holds at that index then.
	 */
	public View.OnClickListener getClickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WebActivity.class);					
				intent.putExtra("title","资讯详情");
				intent.putExtra("url", mData.get(position).get("url").toString());
				context.startActivity(intent);
			}
		};
	}
	
	/**
	 * A blank or whitespace-only path shows the placeholder; any other value goes to the image
	 * loader.
	 */
	private void setImageView(String imgPath,ImageView img){
		if(imgPath.trim().length()==0)
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.adapter_img_placeholder));
		else
			mImageLoader.DisplayImage(imgPath,img,false);
	}
	
	/**
	 * Only delegates; unlike CityAdapter it does not clear any view cache.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	


}
