/*
 * Shows five banner images, each as wide as the screen minus margins and one third as tall, that
 * open other screens when tapped. init sizes each ImageView, decodes its drawable through
 * setBitmap and registers this activity as the click listener, and onClick dispatches on the view
 * id. Four banners open WebActivity with "title" and "url" extras, while the charge banner opens
 * TelephoneChargeActivity with a title only.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;

public class EConvenienceActivity extends MyActivity implements
		View.OnClickListener {
	private ImageView img_jd;
	private ImageView img_meili;
	private ImageView img_huafei;
	private ImageView Img_taxi;
	private ImageView img_baidu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("E便民");
		init();
	}

	private void init() {
		// Width is the screen width from MyActivity minus 20dp; for example a 1080px screen at
		// density 3 gives 1080 − 60 = 1020 wide and 1020 / 3 = 340 high.
		int sW = Common.dip2px(this, 20.0F);
		int width = widthOfScreen - sW;
		int height = width / 3;
		img_jd = (ImageView) findViewById(R.id.img_jd);
		// Sizes are written straight into the existing layout params before the bitmap is set, so
		// the image is laid out at this size.
		img_jd.getLayoutParams().height = height;
		img_jd.getLayoutParams().width = width;
		setBitmap(img_jd, R.drawable.convenience4);

		img_meili = (ImageView) findViewById(R.id.img_meili);
		img_meili.getLayoutParams().height = height;
		img_meili.getLayoutParams().width = width;
		setBitmap(img_meili, R.drawable.convenience2);

		img_huafei = (ImageView) findViewById(R.id.img_huafei);
		img_huafei.getLayoutParams().height = height;
		img_huafei.getLayoutParams().width = width;
		setBitmap(img_huafei, R.drawable.convenience3);

		Img_taxi = (ImageView) findViewById(R.id.img_taxi);
		Img_taxi.getLayoutParams().height = height;
		Img_taxi.getLayoutParams().width = width;
		setBitmap(Img_taxi, R.drawable.taxi);

		img_baidu = (ImageView) findViewById(R.id.img_baidu);
		img_baidu.getLayoutParams().height = height;
		img_baidu.getLayoutParams().width = width;
		setBitmap(img_baidu, R.drawable.convenience1);

		img_jd.setOnClickListener(this);
		img_meili.setOnClickListener(this);
		img_huafei.setOnClickListener(this);
		Img_taxi.setOnClickListener(this);
		img_baidu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_jd:

			// Each WebActivity launch passes the same two extra keys, title and url.
			Intent intent = new Intent(getActivity(),
					WebActivity.class);
			intent.putExtra("title", "购物");
			intent.putExtra("url", "http://wq.jd.com");
			startActivity(intent);
			break;
		case R.id.img_meili:
			Intent tripIntent = new Intent(getActivity(), WebActivity.class);
			tripIntent.putExtra("title", "携程");
			tripIntent.putExtra("url", "http://m.ctrip.com/webapp/activity/");
			startActivity(tripIntent);
			break;
		case R.id.img_huafei:
			// This target is a native screen, so only a title is passed and no url.
			Intent i = new Intent(getActivity(), TelephoneChargeActivity.class);
			i.putExtra("title", "话费充值");
			startActivity(i);
			break;
		case R.id.img_taxi:
			Intent taxiIntent = new Intent(getActivity(),
					WebActivity.class);
			taxiIntent.putExtra("title", "E诚打车");
			taxiIntent.putExtra("url",
					"http://api.kuaidadi.com:9898/taxi/h5/index.htm?source=h5weixin&key=YOUR_KUAIDADI_KEY");
			startActivity(taxiIntent);
			break;
		case R.id.img_baidu:
			Intent takeoutIntent = new Intent(getActivity(),
					WebActivity.class);
			takeoutIntent.putExtra("title", "百度外卖");
			takeoutIntent.putExtra("url",
					"http://waimai.baidu.com/mobile/waimai?qt=confirmcity");
			startActivity(takeoutIntent);
			break;
		default:
			break;
		}
	}

	/*
	 * 以RGB_565格式解码图片资源，减小Bitmap的内存占用
	 */
	public void setBitmap(ImageView img, int id) {
		// With inJustDecodeBounds the first decode fills the options with the image dimensions
		// without allocating pixels, and it returns null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bit = BitmapFactory.decodeResource(getResources(), id, options);
		options.inJustDecodeBounds = false;
		// RGB_565 needs 2 bytes per pixel instead of 4 for ARGB_8888; a 1020×340 image then takes
		// about 694 KB rather than 1.39 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;// 同时设置才会有效
		options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		// The second decode uses the same options object, now with bounds-only off, and produces
		// the bitmap actually shown.
		bit = BitmapFactory.decodeResource(getResources(), id, options);
		img.setImageBitmap(bit);
	}

	@Override
	public int getContentView() {
		// This layout must contain all five image ids that init looks up.
		return R.layout.activity_econvenience;
	}

}
