/*
 * Lists the user's favourite shops, requested with m=ShopFavorite, through ShopAdapter. Each row
 * maps cover, sname, address and average_score to their views. Tapping a row opens
 * ShopShowActivity with the Shop bean, its position and isfavorite "1". When that screen returns
 * result code 1 and the flag is "0" or missing, the row is removed from the local list without
 * reloading.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drarerel.ecsh.adapter.ShopAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;
import com.drarerel.ecsh.model.Shop;

/**
 * 我的收藏
 */
public class MyShopActivity extends MyListActivity {
    LinearLayout ownerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ownerInfo = (LinearLayout) this.findViewById(R.id.ownerInfo);
        ownerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // INVISIBLE hides the panel but keeps its layout space.
            ownerInfo.setVisibility(View.INVISIBLE);
            }
        });
        this.setHeader("我的收藏");
        topMenu.topMenuRight.setText("编辑");
        // The "编辑" button gets its text and a transparent background but stays hidden.
        topMenu.topMenuRight.setVisibility(View.INVISIBLE);
        topMenu.topMenuRight.setBackgroundResource(R.color.transparency);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 编辑事件
            }
        });
        postData.add("m", "ShopFavorite");

        mModel = new Model(getActivity(), networkState);
        mModel.addObserver(this);
        mAdapter = new ShopAdapter(getActivity(), result, R.layout.adapter_shop,
                new String[]{"cover", "sname", "address", "average_score"},
                new int[]{R.id.adapter_cover, R.id.adapter_sname, R.id.adapter_address, R.id.adapter_score});
        this.init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this.getActivity(), ShopShowActivity.class);
        // The row map is converted to a Shop bean by Common.MapToBean.
        intent.putExtra("shop", (Shop) Common.MapToBean(result.get(position), Shop.class));
        intent.putExtra("position", position);
        intent.putExtra("isfavorite", "1");
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // -1 is the fallback when no position is returned, and it skips removal.
            int position = data.getIntExtra("position", -1);
            if(position > -1){
                String isfavorite = data.getStringExtra("isfavorite");
                // A missing flag counts as "0". For example, a return with position 3 and no
                // isfavorite removes row 3.
                if(isfavorite == null){
                    isfavorite = "0";
                }
                if (position > -1 && isfavorite.equals("0")) {
                    // The position must still be within result's range. Removing it shifts later
                    // rows down by one.
                    result.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_my_shop;
    }
}
