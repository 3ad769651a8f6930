/*
 * Fills list rows with Business entries, each showing name, address, a network-loaded cover image
 * and an icon chosen by the entry's iden value. The adapter keeps the list it was given by
 * reference, so changes to that list show after the adapter is told to refresh. Rows are recycled
 * through a tag-stored ViewHolder.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.VolleyUtil;
import com.drarerel.ecsh.model.Business;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {

    private List<Business> mDatas;
    protected LayoutInflater mInflater;
    private VolleyUtil volleyUtil;

    public BusinessAdapter(Context context, List<Business> businesses) {
        // The list is kept as passed, not copied, and getCount and getItem read it directly.
        mDatas = businesses;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        volleyUtil = new VolleyUtil(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its child views looked up only when no recycled view comes in;
        // recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_business, null);
            holder = new ViewHolder();
            holder.business_cover = (NetworkImageView) convertView.findViewById(R.id.business_cover);
            holder.business_address = (TextView) convertView.findViewById(R.id.business_address);
            holder.business_sname = (TextView) convertView.findViewById(R.id.business_sname);
            holder.business_iden = (ImageView) convertView.findViewById(R.id.business_iden);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.business_sname.setText(mDatas.get(position).getSname());
        holder.business_address.setText(mDatas.get(position).getAddress());
        // VolleyUtil loads the cover URL into the NetworkImageView, and the same placeholder
        // drawable is passed for both image arguments.
        volleyUtil.showImageByNetworkImageView(mDatas.get(position).getCover(),
                holder.business_cover, R.drawable.adapter_shopcover_placeholder, R.drawable.adapter_shopcover_placeholder);
        // Only an exact "商家" gets the business icon; every other value gets the enterprise icon.
        // getIden() must not be null, since equals is called on it.
        if (mDatas.get(position).getIden().equals("商家")) {
            holder.business_iden.setImageResource(R.drawable.ic_business);
        } else {
            holder.business_iden.setImageResource(R.drawable.ic_enterprise);
        }
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView business_cover;
        TextView business_address;
        TextView business_sname;
        ImageView business_iden;
    }
}
