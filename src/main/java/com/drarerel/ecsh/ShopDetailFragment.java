/*
 * Shows one shop's details and ties its fields to actions: calling the shop, opening the map
 * screen, starting turn-by-turn navigation and opening the services link in a web view. The Shop
 * is read back from the fragment arguments in onCreate, and every click listener reads that same
 * field. openMap and startNavi both parse the shop's lat and lng strings as floats. startNavi also
 * takes the current position from Session, and it falls back to a dialog when the map app cannot
 * navigate.
 */
package com.drarerel.ecsh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.model.Shop;
import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.component.Session;

/**
 * The Shop comes in through the constructor, which also keeps it in the arguments for a fragment
 * the framework rebuilds; the lint check against non-default fragment constructors is turned off.
 */
@SuppressLint("ValidFragment")
public class ShopDetailFragment extends MyFragment {

	/**
	 * The shop on display. The constructor sets it, and onCreate then replaces it with the copy
	 * from the arguments, which all listeners read.
	 */
	Shop shop;

	/**
	 * The framework uses this constructor when it recreates the fragment, so in that case the shop
	 * comes only from the arguments.
	 */
	public ShopDetailFragment() {
	}

	public ShopDetailFragment(Shop shop) {
		this.shop = shop;
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reading from the arguments rather than the field works both after the one-argument
		// constructor and after recreation through the empty one.
		shop = (Shop) getArguments().getSerializable("shop");
		TextView txtDiscount = (TextView) findViewById(R.id.txtDiscount);
		System.out.println(shop.getDiscount().toString());
		txtDiscount.setText("折扣：" + shop.getDiscount().toString());
		TextView txtTel = (TextView) findViewById(R.id.txtTel);
		txtTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.makeAPhoneCall(shop.getTel_1().toString(), getActivity());
			}
		});

		TextView txtShopName = (TextView) findViewById(R.id.txtShopName);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtDistance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMap();
			}
		});
		TextView txtReviews = (TextView) findViewById(R.id.txtReviews);
		RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		TextView txtDetail = (TextView) findViewById(R.id.txtDetail);
		TextView txtBushour = (TextView) findViewById(R.id.txtBushour);
		TextView txtServices = (TextView) findViewById(R.id.txtServices);

		TextView txtNav = (TextView) findViewById(R.id.txtNav);
		txtNav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Navigation starts only when both coordinates parse to values above zero. A
				// stored lat of "0", for example, shows the toast instead.
				if (Float.parseFloat(shop.getLat()) > 0 && Float.parseFloat(shop.getLng()) > 0) {
					startNavi();
				} else {
					showToast("商户位置错误");
				}
			}
		});
		txtShopName.setText(shop.getSname());
		txtAddress.setText(shop.getAddress());
		txtAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMap();
			}
		});
		txtDistance.setText(shop.getDistance());
		txtReviews.setText(shop.getReviews() + "人评论");
		// average_score is stored as a string and is parsed to a float for the rating bar.
		ratingbar.setRating(Float.parseFloat(shop.getAverage_score()));
		txtBushour.setText(shop.getBushour());
		txtDetail.setText(shop.getDetail());
		txtServices.setText(shop.getServices());
		txtServices.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only services given as a link open in the web view
				if (shop.getServices().startsWith("http")) {
					Intent mIntent = new Intent(getActivity(), WebActivity.class);
					mIntent.putExtra("title", "其他服务");
					mIntent.putExtra("url", shop.getServices());
					startActivity(mIntent);
				}
			}
		});
	}

	/**
	 * Opens MapActivity with float coordinates plus the name and address. Unlike the navigation
	 * button, it does not check the coordinates first.
	 */
	void openMap() {
		Intent mIntent = new Intent(getActivity(), MapActivity.class);
		mIntent.putExtra("lat", Float.parseFloat(shop.getLat()));
		mIntent.putExtra("lng", Float.parseFloat(shop.getLng()));
		mIntent.putExtra("name", shop.getSname());
		mIntent.putExtra("address", shop.getAddress());
		startActivity(mIntent);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_shop_detail;
	}

	/**
	 * Left empty, so item clicks do nothing in this fragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Builds a route that starts at Session's stored position and ends at the shop's coordinates,
	 * with the end labelled by the shop's address.
	 */
	public void startNavi() {
		LatLng myPoint = new LatLng(Session.getLat(), Session.getLon());
		LatLng shopPoint = new LatLng(Float.parseFloat(shop.getLat()), Float.parseFloat(shop.getLng()));
		NaviPara para = new NaviPara();
		para.startPoint = myPoint;
		para.startName = "我在这里";
		para.endPoint = shopPoint;
		para.endName = shop.getAddress();
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(getActivity());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
