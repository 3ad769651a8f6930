/*
 * Shows an Enterprise's photos in a grid: the count and items come straight from its photo list.
 * Each cell's NetworkImageView loads the photo's path through VolleyUtil, with the icon drawable
 * as both default and error image. Cells are recycled through a ViewHolder tag, so only freshly
 * inflated cells look up their image view.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.VolleyUtil;
import com.drarerel.ecsh.model.Enterprise;
import com.drarerel.ecsh.model.EnterprisePhoto;

public class EnterpriseGridViewAdapter extends BaseAdapter {
	
    protected LayoutInflater mInflater;  
    
    private Enterprise ent;
    
    private VolleyUtil volleyUtil;
    
    public EnterpriseGridViewAdapter(Enterprise ent,Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.ent = ent;
		this.volleyUtil = new VolleyUtil(context);
	}
	
	@Override
	public int getCount() {
		return ent.getPhoto().size();
	}

	@Override
	public Object getItem(int position) {
		return ent.getPhoto().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list index doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {  
            holder = new ViewHolder();   
            convertView = mInflater.inflate(R.layout.adapter_enterprise_photo, null);  
            holder.enterprise_img = (NetworkImageView) convertView.findViewById(R.id.enterprise_img);
            convertView.setTag(holder);
        }else {  
        	holder = (ViewHolder)convertView.getTag();  
        }  
		
		// Runs on every call, recycled cells included, so a reused cell is pointed at the new
		// position's photo; each photo list element must be an EnterprisePhoto or the cast throws.
		this.volleyUtil.showImageByNetworkImageView(((EnterprisePhoto) ent.getPhoto().get(position)).getPath(), holder.enterprise_img, R.drawable.icon, R.drawable.icon);
		
		return convertView;
	}

	final static class ViewHolder {
		NetworkImageView enterprise_img;
	}

}
