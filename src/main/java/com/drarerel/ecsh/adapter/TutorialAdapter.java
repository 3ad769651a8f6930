/*
 * Pages through a list of views that the caller builds and passes in. The adapter only adds these
 * views to the pager and removes them again, logging each lifecycle call. The page count is read
 * once in the constructor.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class TutorialAdapter extends PagerAdapter {

    private int i;
    private List<View> adList;
    private ImageView[] imageView = new ImageView[3];
    private int count = 0;
    private Context context;

	public TutorialAdapter(Context context,List list ) {
        this.context = context;

		this.adList = list;

        // A null list throws here, and later changes to the list's size are not reflected.
        count = list.size();
    }
	
    @Override
    public int getCount() {
        return count;
    }

	
    @Override
    public Object instantiateItem(View collection, int position) {
    	((ViewPager) collection).addView(adList.get(position), 0); 
		// The caller's view goes in at index 0 and is its own key.
		return adList.get(position);
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
    	// Removal only detaches the view; the list still holds it for when it is added again.
    	Log.d("ecshdata","remove position:"+position);
        ((ViewPager) collection).removeView((View) view); 
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
    	Log.d("ecshdata","is view:");
        return view == ((View) object);
    }
    @Override
    public void finishUpdate(View container) {
    	Log.d("ecshdata","finishUpdate");
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    	Log.d("ecshdata","restore state:");
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
    @Override
    public void startUpdate(View container) {
    	Log.d("ecshdata","start update:");
    }


}
