/*
 * Builds one ImageView for every Ad when the adapter is constructed. Each view shows a placeholder
 * until AsyncImageLoader delivers the image at the Ad's URL plus imgSize. A tap opens
 * HomeFragmentActivity with newsId, the page index from the view's tag and a fixed title. The
 * pager only adds and removes these prebuilt views, and count is fixed at construction, so later
 * changes to the list do not change the page count.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drarerel.ecsh.HomeFragmentActivity;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.LogFormat;
import com.drarerel.ecsh.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class ProductViewPagerAdapter extends PagerAdapter {
    private List<ImageView> adList = new ArrayList<ImageView>();
    private ImageView[] imageView = new ImageView[3];
    private int count = 0;
    private AsyncImageLoader imageLoader;
    private Context context;
    private List myList;
    private int i;
    protected String imgSize="";
	protected String newsId = "";

    public ProductViewPagerAdapter(Context context,List list,String...param) {
        this.context = context;
        this.imageLoader = new AsyncImageLoader();
        myList = list;
        // The first extra argument is the URL suffix and the second is newsId; both default to
        // empty.
        if(param.length>0){
			imgSize = param[0];
		}
        if(param.length>1){
			newsId = param[1];
		}

        // A null or empty list leaves count at 0 and builds no views.
        if (list != null && list.size() > 0) {
        	count = list.size();

        	for (i = 0; i < list.size(); i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER); 
                iv.setClickable(true);
                // The tag holds the page index, which the click handler parses back for the
                // "position" extra.
                iv.setTag(i);
                iv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Each list element must be an Ad, or this cast throws.
						Ad ad = (Ad) myList.get(Integer.parseInt(v.getTag().toString()));
						//跳转至页面
						Intent intent = new Intent(context, HomeFragmentActivity.class);
						intent.putExtra("newsId", newsId);
						intent.putExtra("position", Integer.parseInt(v.getTag().toString()));
						intent.putExtra("title", "图片展示");
						context.startActivity(intent);
					}
                });
                adList.add(iv);
                // The placeholder shows until the asynchronous load replaces it.
                adList.get(i).setImageResource(R.drawable.ad_placeholder);
                // The URL is the image plus the suffix, so "a.jpg" with "_m" gives "a.jpg_m".
                setViewImage(context, adList.get(i), ((Ad) list.get(i)).getImage()+imgSize);
            }
        }
    }
    @Override
    public int getCount() {
        return count;
    }
    @Override
    public Object instantiateItem(View collection, int position) {
    	((ViewPager) collection).addView(adList.get(position), 0); 
		// The prebuilt view is inserted at index 0 and returned as its own key.
		return adList.get(position);
    }
    @Override
    public void destroyItem(View collection, int position, Object view) { 
        ((ViewPager) collection).removeView((ImageView) view); 
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }
    @Override
    public void finishUpdate(View container) {
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores what it is given.
        return null;
    }
    @Override
    public void startUpdate(View container) {
    }

    public void setViewImage(final Context context, final ImageView v, final String url) {
    	Log.e(LogFormat.tag,"url:"+url+LogFormat.e());
    	imageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
    		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
    			// A null drawable, or one with zero width, leaves the placeholder in place.
    			if (imageDrawable != null) {
    				if(imageDrawable.getIntrinsicWidth() > 0) v.setImageDrawable(imageDrawable);
    			}
    		}
    	});
    }


}
