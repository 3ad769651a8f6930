/*
 * Shows one ImageView for each Ad, scaled to fill the page. Each view's image starts loading
 * through ImageLoader while the adapter is being constructed. A tap goes through
 * ImageOnClickListener, which checks the network and then opens ShopShowActivity for "Shop" ads or
 * WebActivity for "Link" ads, using the Ad's value. The page count is fixed when the adapter is
 * built.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drarerel.ecsh.ShopShowActivity;
import com.drarerel.ecsh.WebActivity;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.ecsh.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<ImageView> adList = new ArrayList<ImageView>();
    private int count = 0;
    private Context context;
    private List myList;
    
    ImageLoader mImageLoader;
    public ViewPagerAdapter(Context context,List list) { 
        this.context = context;
		mImageLoader = new ImageLoader(context);
        myList = list;

        // A null or empty list gives zero pages.
        if (list != null && list.size() > 0) {
        	count = list.size();
        	for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setClickable(true);
                iv.setTag(i);
                // Each listener holds its own index, so clicks do not depend on the tag.
                iv.setOnClickListener(new ImageOnClickListener(i));
                adList.add(iv);

				// Every image starts loading here, before its page is shown; each list element
				// must be an Ad.
				mImageLoader.DisplayImage(((Ad) list.get(i)).getImage(), adList.get(i), false);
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
		// The prebuilt view is added at index 0 and returned as its own key.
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
        // No state is saved, and restoreState does nothing.
        return null;
    }
	//点击事件响应
	class ImageOnClickListener implements View.OnClickListener
	{   
	    /**
	     * The index into myList that was fixed when the listener was created.
	     */
	    int position;
	    public ImageOnClickListener(int _position){
	    	position  =  _position; 
	    } 
		@Override
		public void onClick(View v) {
            // A tap does nothing unless Common.networkChecking returns true.
            if(Common.networkChecking(context,true)) {
                Ad ad = (Ad) myList.get(position);
                String module = ad.getModule();
                String value = ad.getValue();
                String title = ad.getTitle();
                Log.e("ecsh","点击："+module+" "+value);
                // The module is compared by exact, case-sensitive match, and any other module does
                // nothing. For example, "Link" with value "x" opens WebActivity with url "x" and
                // the ad's title.
                if(module.equals("Shop")){//跳转到某商家
                    // An empty value makes the tap do nothing.
                    if(value.length()>0) {
                        //跳转至商店主页
                        Intent intent = new Intent(context, ShopShowActivity.class);//跳转至商店主页
                        // The value is passed on unchanged as a string shop_id.
                        intent.putExtra("shop_id", value);
                        context.startActivity(intent);
                    }
                }else if(module.equals("Link")){//跳转到某web页
                    if(value.length()>0) {
                        Intent intent = new Intent(context, WebActivity.class);//创建web内容浏览类
                        intent.putExtra("title",title);
                        intent.putExtra("url",value);
                        context.startActivity(intent);
                    }
                }
            }
		}
	}
}
