/*
 * SimpleAdapter base that gives subclasses an ImageLoader built from the adapter's context, a busy
 * flag set through setFlagBusy, and an integer-keyed view map that reinitialize empties.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

import com.drarerel.ecsh.component.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSimpleAdapter extends SimpleAdapter {
	
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	
	protected boolean mBusy = false;   
    
	protected AsyncImageLoader imageLoader;
	protected ImageLoader mImageLoader;

	public BaseSimpleAdapter(Context context,
			List<? extends Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);

		mImageLoader = new ImageLoader(context);
	}

    public void setFlagBusy(boolean busy) {   
        this.mBusy = busy;   
    } 
    
    public ImageLoader getImageLoader(){
    	return mImageLoader;
    }
    
    public void reinitialize(){
    	viewMap.clear();
    }
	
}
