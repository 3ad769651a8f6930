/*
 * Shows one shop's details, taking the Shop from the launch intent or, when only a shop_id is
 * given, fetching it on a worker thread and mapping the first returned row to a Shop. init then
 * wires the share button, cover, phone, address navigation, services link, review buttons and
 * favorite icon, all of which read the shared shop field, so init must run only after shop is set.
 * The favorite state comes from a caller-supplied extra or a server query, is toggled by a server
 * insert request, and is handed back to the caller by finish. Worker threads reach the UI only
 * through Handler messages, which dismiss the progress dialog and update the views.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.ecsh.component.MyFragmentActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Shop;

import java.util.Map;

public class ShopShowActivity extends MyFragmentActivity {

	/**
	 * Set once, from the intent extra or from the fetched row, before init runs; every click
	 * listener built in init reads it at click time.
	 */
	private Shop shop;
	ImageView btnAddFavorite;
	/**
	 * Reported to the caller in finish as "1" or "0"; changed by the intent extra, the server
	 * status query and the insert toggle.
	 */
	boolean isfavorite=false;
	/**
	 * Written on the ShopRun worker thread and read by shopHandler after the worker's message
	 * arrives.
	 */
	private Model shopModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeader("商户详情");

		Intent intent = getIntent();
		// A Shop passed directly skips the network fetch; when neither a shop nor a shop_id extra
		// is present, init never runs and only the header is shown.
		if (intent.getSerializableExtra("shop") != null) {
			shop = (Shop) intent.getSerializableExtra("shop");
			init();
		} else if (intent.getStringExtra("shop_id") != null) {
			Thread thread = new Thread(new ShopRun(intent
					.getStringExtra("shop_id")));
			thread.start();
			// The dialog cannot be cancelled, so the screen stays blocked until shopHandler
			// dismisses it after the fetch.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据获取中..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Fetches a single shop by id on a background thread; the result is read from shopModel, not
	 * passed in the message.
	 */
	class ShopRun implements Runnable {
		String shopId = "";

		public ShopRun(String _shopId) {
			shopId = _shopId;
		}

		@Override
		public void run() {
			shopModel = new Model(ShopShowActivity.this, true);
			shopModel
					.select(new PostData().add("m", "Shop").add("id", shopId));
			// Sent only after select returns, so shopHandler always sees a filled shopModel.
			shopHandler.sendEmptyMessage(0);
		}
	}

	Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// An empty result shows the model's info text and leaves init unrun, so none of the
			// buttons are wired.
			if (shopModel.getList().size() > 0) {
				// Only the first row is used; Common.MapToBean turns that map into a Shop.
				shop = (Shop) Common.MapToBean(shopModel.getList()
						.get(0), Shop.class);
				init();
			} else {
				showToast("数据获取失败：" + shopModel.getInfo());
			}
		}
	};
	/**
	 * Runs on the main thread after shop is set, and binds every view and listener of the detail
	 * layout to that shop.
	 */
	void init()
	{
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setText("分享");		
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				// 配置需要分享的相关平台
				final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				// The shared link is the ecsh_share string resource followed directly by the
				// shop's sid, so sid 42 gives the resource text ending in 42.
				String ecsh_domain=getResources().getString(R.string.ecsh_share)+shop.getSid().toString();
				UMImage urlImage = new UMImage(ShopShowActivity.this, R.drawable.icon);
				
				String appId=getResources().getString(R.string.weixin_appid);

				String weiXinText= shop.getSname().toString()+"已入驻E诚商惠";
				String content="E诚商惠";
				// 微信
				UMWXHandler wxHandler = new UMWXHandler(ShopShowActivity.this,
						appId);
				// Each tap registers fresh handlers and share contents, so the share panel always
				// reflects the current shop.
				wxHandler.addToSocialSDK();
				wxHandler.showCompressToast(false);
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setTitle(weiXinText);
				weixinContent.setShareContent(content);
				weixinContent.setTargetUrl(ecsh_domain);
				weixinContent.setShareImage(urlImage);
				mController.setShareMedia(weixinContent);

				// 微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(
						ShopShowActivity.this,
						appId);
				// The second WeChat handler is marked for the moments circle, so the same app id
				// serves both the chat and circle targets.
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				wxCircleHandler.showCompressToast(false);
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTitle(weiXinText);
				circleMedia.setShareContent(content);
				circleMedia.setTargetUrl(ecsh_domain);
				circleMedia.setShareImage(urlImage);
				mController.setShareMedia(circleMedia);
				
				SmsHandler smsHandler=new SmsHandler();
				smsHandler.addToSocialSDK();
				SmsShareContent smsShareContent=new SmsShareContent();
				smsShareContent.setShareContent("E诚商惠，您专属的移动应用专家，详情："+ecsh_domain);
				mController.setShareMedia(smsShareContent);


				mController.setShareImage(urlImage);
				mController.setShareContent(content);
				mController.setAppWebSite(ecsh_domain);

				mController.setAppWebSite(SHARE_MEDIA.WEIXIN,ecsh_domain);
				mController.setAppWebSite(SHARE_MEDIA.SINA,ecsh_domain);

				// The share panel lists seven targets; WeChat, circle and SMS get the content
				// built above, the rest fall back to the controller-wide image, text and web site.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SMS);

				mController.openShare(ShopShowActivity.this, false);
			}
		});
		btnAddFavorite=(ImageView)findViewById(R.id.btnAddFavorite);
		
		btnAddFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login needs both a stored user info and a uid; otherwise only a toast is shown
				// and no request is sent.
				if(Session.getUserInfo(ShopShowActivity.this)!=null && Session.getUserInfo().getUid() != null){
					Thread thread=new Thread(favoriteThread);
					thread.start();
				}else{
					showToast("您还未登录或登录已失效!!");
				}
			}
		});
		
		
		Intent intent =this.getIntent();
		// When the caller supplies an isfavorite extra, the filled icon is shown at once and no
		// server query is made; otherwise the state starts false until getFavoriteState answers.
		if(intent.getStringExtra("isfavorite")!=null){
			isfavorite=true;
			btnAddFavorite.setBackgroundResource(R.drawable.favorite_y);
		}else{
			isfavorite=false;
			Thread thread=new Thread(getFavoriteState);
			thread.start();
		}
		
		// The cover is loaded and made clickable only when big_cover is non-empty; tapping it
		// opens the photo screen for this shop's sid.
		if (!shop.getBig_cover().equals("")){
			ImageView shop_cover=(ImageView)findViewById(R.id.shop_cover);
			ImageLoader mImageLoader=new ImageLoader(this);
			mImageLoader.DisplayImage(shop.getBig_cover(), shop_cover, false);
			shop_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShopPhotoActivity.class);
					intent.putExtra("shop_id", shop.getSid());
					startActivity(intent);
				}
			});
		}
		TextView txtDiscount = (TextView) findViewById(R.id.txtDiscount);
		txtDiscount.setText(Common.CutOutDiscount(shop.getDiscount()
				.toString()));
		ImageView txtTel = (ImageView) findViewById(R.id.txtTel);
		txtTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the shop's first phone number through Common.makeAPhoneCall.
				Common.makeAPhoneCall(shop.getTel_1().toString(),getActivity());
			}
		});
		
		TextView txtShopName = (TextView) findViewById(R.id.txtShopName);
		txtShopName.setText(shop.getSname());

		TextView txtReviews = (TextView) findViewById(R.id.txtReviews);
		// Review count followed by a fixed suffix, e.g. 12 becomes "12人评论".
		txtReviews.setText(shop.getReviews()+"人评论");
        
		RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		// average_score must be numeric text; "4.5" shows four and a half stars, and parseFloat
		// throws on anything else.
		ratingbar.setRating(Float.parseFloat(shop.getAverage_score()));

		TextView txtDetail = (TextView) findViewById(R.id.txtDetail);
		txtDetail.setText(shop.getDetail());
		TextView txtBushour = (TextView) findViewById(R.id.txtBushour);
		txtBushour.setText(shop.getBushour());
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtAddress.setText(shop.getAddress());
		txtAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Navigation starts only when both coordinates parse to values above zero; a
				// latitude of "0" or a negative one shows the position-error toast instead.
				if (Float.parseFloat(shop.getLat()) > 0
						&& Float.parseFloat(shop.getLng()) > 0) {
					startNavi();
				} else
					showToast("商户位置错误");
			}
		});
		RelativeLayout txtServices = (RelativeLayout) findViewById(R.id.txtServices);
		
		
		txtServices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a services value beginning with "http" opens the web page; any other value
				// makes the tap do nothing.
				if (shop.getServices().startsWith("http")) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("title", "我的店铺");
					intent.putExtra("url", shop.getServices());
					startActivity(intent);
				}
			}
		});
		TextView showMoreReview = (TextView) findViewById(R.id.showMoreReview);
		showMoreReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getActivity(), ReviewActivity.class);
				intent.putExtra("shop_id", shop.getSid());
				startActivity(intent);
			}
		});

		TextView btnAddReview = (TextView) findViewById(R.id.btnAddReview);
		btnAddReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A user without info or uid is sent to the login screen; otherwise the review
				// input screen opens with request code 1.
				if (Session.getUserInfo() == null
						|| Session.getUserInfo().getUid() == null) {
					startActivity(new Intent(getActivity(),
							RegLoginActivity.class));
					showToast("您还未登陆~!");
				} else {
					Intent intent = new Intent(getActivity(),
							ReviewInputActivity.class);
					intent.putExtra("shop_id", shop.getSid());
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	void openMap() {
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra("lat", Float.parseFloat(shop.getLat()));
		intent.putExtra("lng", Float.parseFloat(shop.getLng()));
		intent.putExtra("name", shop.getSname());
		intent.putExtra("address", shop.getAddress());
		startActivity(intent);
	}

	public void startNavi() {
		LatLng myPoint = new LatLng(Session.getLat(), Session.getLon());
		LatLng shopPoint = new LatLng(Float.parseFloat(shop.getLat()),
				Float.parseFloat(shop.getLng()));
		// 构建 导航参数
		NaviPara para = new NaviPara();
		// The route starts at the position stored in Session and ends at the shop's parsed
		// coordinates, labelled with its address.
		para.startPoint = myPoint;
		para.startName = "我在这里";
		para.endPoint = shopPoint;
		para.endName = shop.getAddress();

		// When the installed Baidu Maps app cannot navigate, the exception path asks whether to
		// fetch the latest app instead.
		try {

			BaiduMapNavigation.openBaiduMapNavi(para, getActivity());

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(getActivity());
				}
			});

			builder.setNegativeButton("取消",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	/**
	 * Passes a null array so inFavorite reads the stored list itself, then shows the filled or
	 * empty icon.
	 */
	void showFavoriteIcon() {

		if (inFavorite(shop.getSid(), null)) {
			btnAddFavorite.setBackgroundResource(R.drawable.favorite_y);
		} else {
			btnAddFavorite.setBackgroundResource(R.drawable.favorite_n);
		}
	}

	public String getFavoriteToString() {
		String myFavoriteShops = sp.getString("myFavoriteShop", "");
		return myFavoriteShops;
	}

	/**
	 * With a null array the comma-separated myFavoriteShop preference is split and searched for an
	 * exact match; stored "3,17,25" gives true for "17" and false for "1", since only whole ids
	 * match.
	 */
	public boolean inFavorite(String key, String[] array) {
		if (array == null)
			array = sp.getString("myFavoriteShop", "").split(",");
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				if (key.equals(array[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Toggles the key in the local list: present means removed and the empty icon; absent means
	 * appended, so "" becomes "8" and "8" becomes "8,15".
	 */
	public void addFavoriteWithKey(String key) {

		String myFavoriteShops = sp.getString("myFavoriteShop", "");
		String[] array = myFavoriteShops.split(",");

		if (inFavorite(key, array)) {
			removeFavoriteWithKey(key, array);
			btnAddFavorite.setBackgroundResource(R.drawable.favorite_n);
			showToast("取消收藏成功");
		} else {
			if (myFavoriteShops.equals(""))
				myFavoriteShops = key;
			else
				myFavoriteShops += "," + key;
			editor.putString("myFavoriteShop", myFavoriteShops);
			editor.commit();
			btnAddFavorite.setBackgroundResource(R.drawable.favorite_y);
			showToast("添加收藏成功");
		}
	}

	/**
	 * Rebuilds the list without any entry equal to key and drops the trailing comma;
	 * ["3","17","25"] with key "17" gives "3,25,", then "3,25", and removing the sole entry stores
	 * "".
	 */
	public void removeFavoriteWithKey(String key, String[] array) {
		String str = "";

		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				if (!key.equals(array[i]))
					str += array[i] + ",";
			}
		}

		if (!str.equals("")) {
			str = str.substring(0, str.length() - 1);
		}
		editor.putString("myFavoriteShop", str);
		editor.commit();
	}

	boolean isFavorite() {
		String favorites = sp.getString("myfavorites", "");
		if (!favorites.equals("")) {
			String[] arr = favorites.split(",");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(shop.getSid()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks the server whether this shop is a favorite. The status is sent as msg.what, and only 1
	 * shows the filled icon and sets isfavorite.
	 */
	Runnable getFavoriteState=new Runnable(){
		@Override
		public void run() {
			Model model=new Model(ShopShowActivity.this,true);
			PostData data=new PostData().add("m","ShopFavorite").add("a", "isFavorite").add("shop_id", shop.getSid());
			model.select(data);
			handler.sendEmptyMessage(model.getStatus());
		}
	};
	/**
	 * Any status other than 1 shows the empty icon but leaves isfavorite as it is, which init
	 * already set to false before starting the query.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				isfavorite=true;
	            btnAddFavorite.setBackgroundResource(R.drawable.favorite_y);
			}else{
				btnAddFavorite.setBackgroundResource(R.drawable.favorite_n);
			}
		}
	};
	
	/**
	 * Stores its Model in mModel so that favoriteHandler can read the status and info after the
	 * request returns.
	 */
	Runnable favoriteThread=new Runnable() {
		@Override
		public void run() {
			mModel=new Model(ShopShowActivity.this,true);
			PostData data=new PostData().add("m","ShopFavorite").add("a", "insert").add("shop_id", shop.getSid());
			mModel.select(data);
			// The message is always 0, so favoriteHandler decides only from mModel's status.
			favoriteHandler.sendEmptyMessage(0);
		}
	};
	
	private Handler favoriteHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
			// Status 1 means the server added the favorite and 2 means it removed it. So the
			// "insert" request toggles, and any other status shows the server's info text and
			// leaves the state as it was.
			if(msg.what==0){
				if(mModel.getStatus()==1){
					isfavorite=true;
					btnAddFavorite.setBackgroundResource(R.drawable.favorite_y);
					showToast("收藏添加成功");
				}else if(mModel.getStatus()==2){
					isfavorite=false;
					btnAddFavorite.setBackgroundResource(R.drawable.favorite_n);
					showToast("收藏取消成功");
				}else{
					showToast(mModel.getInfo());
				}
			}else if(msg.what==1){
				showToast("你已经收藏过该商铺");
			}
		}
	};
	
	@Override
	public void finish(){		
		Intent intent =getIntent();	
		// The result is written into this activity's own launch intent and returned with result
		// code 1; the position extra is read only for the log line.
		intent.putExtra("isfavorite", isfavorite?"1":"0");
		Log.e("ecsh","终于返回了"+(isfavorite?"1":"0")+" "+intent.getIntExtra("position", -1));
		setResult(1,intent );
		super.finish();
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_shop_show;
	}
}
