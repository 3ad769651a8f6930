/*
 * Runs the app's settings screen, switching between a logged-in view (avatar, nickname, intro,
 * logout) and a login prompt, and opening the seven menu entries in the list. Changing the avatar
 * takes several steps: showPhotoUploadDialog starts the camera or the gallery, onActivityResult
 * decodes the result, resizeBitmap crops and scales it, saveBitmap writes it as a JPEG, and
 * uploadThread posts it on a worker thread. The fields file, uploadFile and errorTip carry state
 * between these steps. handler turns the worker's message codes into UI updates on the main
 * thread. onResume picks loginAfter or loginBefore from whether Session holds a user.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.drarerel.ecsh.adapter.SettingAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.common.SimplePost;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettingFragment extends MyFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	
	LinearLayout layoutLoginBefore;
	
	LinearLayout layoutLoginAfter;
	
	TextView nickname;
	
	TextView intro;
	
	Button btnLogin;
	
	/**
	 * Set on the upload worker thread just before message 2 is sent; handler reads it to show the
	 * toast.
	 */
	String errorTip;
	
	private AlertDialog.Builder builder;
	
	private Model checkUpdateModel;
	
	/**
	 * Matches the platform's Activity.RESULT_OK value of -1, so it can be compared with the
	 * resultCode that onActivityResult receives.
	 */
	int RESULT_OK = -1;
	
	private final static int TAKE_PHOTO_ID = 1;
	
	private static final int RESULT_LOAD_IMAGE = 2;

	/**
	 * Built once when the class loads, from whatever Common.getAccessUrl() returns at that moment.
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "Member/uploadAvatar/";
	
	/**
	 * Target file for a camera capture, set by startCamera. It is deleted after a successful
	 * upload or when decoding runs out of memory; its being non-null also tells saveBitmap that
	 * the image came from the camera.
	 */
	private File file = null;
	
	/**
	 * File that is actually uploaded: the original capture or pick at first, then replaced by
	 * saveBitmap's resized copy. It is null when saving failed.
	 */
	private File uploadFile;
	
	/**
	 * Kept so that closePhotoUploadDialog can dismiss it once an upload succeeds;
	 * showPhotoUploadDialog must have assigned it first.
	 */
	Dialog photoUploadDialog;
	
	ImageView imgUserAvatar;
	
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// This runs for every message, so codes with no branch below, such as -1 from the
        	// upload task and 4 from LogoutThread, still close the progress dialog.
        	if(progressDialog.isShowing())progressDialog.dismiss();
        	if(msg.what==0){
        		// Code 0 is treated as the result of a nickname change: on status 1 the text now
        		// in the nickname view is copied into the session's user info.
        		if(mModel.getStatus()==1){
        			Session.getUserInfo().setNickname(nickname.getText().toString().trim());
        			showToast("昵称修改成功");
        		}else{
        			showToast(mModel.getInfo());
        		}
        	}else if(msg.what==1){//图片上传成功
        		// Code 1 means the upload succeeded. The avatar view is filled from the local
        		// uploadFile, not downloaded again, and then the camera original and uploadFile
        		// are dropped so that the next change starts clean.
        		closePhotoUploadDialog();
        		imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
        		showToast("图片上传成功");
        		if(file !=null){
        			file.delete();
        			file = null;
        		}
        		uploadFile = null;
        	}else if(msg.what==2){
        		showToast(errorTip);
        	}else if(msg.what==5){
        		// Code 5 means the login has expired; the only way out of this dialog is
        		// confirming, which runs logout.
        		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        		builder.setMessage("当前登录已失效，请重新登录!!");
        		builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
        		builder.show();
        	}
        }
    };
    
	/**
	 * Worker body: it queries the update endpoint with this build's version code, then hands the
	 * result to checkUpdateHandler with code 0.
	 */
	Runnable checkUpdateThread = new Runnable() {
		public void run() {
			checkUpdateModel = new Model(getActivity(), true);
			checkUpdateModel.select(new PostData().add("m","Public").add("a","checkUpdate").add("platform","android").add("appkey","").add("versionCode",String.valueOf(Common.getVersionCode(getActivity()))));
			checkUpdateHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Runs on the main thread after checkUpdateThread. Status 1 offers a download; any other
	 * status just shows the server's message.
	 */
	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing())progressDialog.dismiss();
			builder = new AlertDialog.Builder(getActivity());
			if(msg.what==0){
				if(checkUpdateModel.getStatus()==1){
					builder.setTitle("版本有更新");
					builder.setMessage(checkUpdateModel.getInfo());
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download address is read from the model's "downurls" value and
							// opened with ACTION_VIEW.
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(checkUpdateModel.get("downurls").toString()));
							startActivity(viewIntent);
						}
					});
					builder.setNegativeButton("暂不更新", null);
				}else{
					builder.setMessage(checkUpdateModel.getInfo());
					builder.setNegativeButton("好的", null);
				}
				builder.show();
			}
		}
	};
    
	/**
	 * Dismisses the dialog only if it is still showing, so a second call does nothing.
	 */
	void closePhotoUploadDialog(){
		if(photoUploadDialog.isShowing()){
			photoUploadDialog.dismiss();
		}
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_setting;
	}

	
	/**
	 * Fills the logged-in view from Session and replaces the top-right listener set in onCreate
	 * with one that asks for confirmation before logging out.
	 */
	void loginAfter(){
		setAvatar(Session.getUserInfo().getAvatar());
		layoutLoginAfter.setVisibility(View.VISIBLE);
		layoutLoginBefore.setVisibility(View.INVISIBLE);
		nickname.setText(Session.getUserInfo().getNickname());
		intro.setText(Session.getUserInfo().getIntro());
		topMenu.topMenuLeft.setVisibility(View.GONE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("您确定要退出登录吗??");
				builder.setTitle("温馨提示");
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(Session.getUserInfo() != null){
							// The uid and token are read here, before logout clears the stored
							// login, so the logout request still carries them.
							Thread t = new Thread(new LogoutThread(Session.getUserInfo().getUid(),Session.getUserInfo().getToken()));
							t.start();
						}
						SettingFragment.this.logout();
					}
				});
				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
	
	/**
	 * Clears the session user as well as switching the layouts, so a later onResume stays in the
	 * logged-out state.
	 */
	void loginBefore(){
		topMenu.topMenuRight.setVisibility(View.INVISIBLE);
		Session.setUserInfo(null,getActivity());
		layoutLoginAfter.setVisibility(View.INVISIBLE);
		layoutLoginBefore.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The screen switches to the logged-out view only when removing token and userid has been
	 * committed; otherwise it stays and shows a write-error toast.
	 */
	void logout(){
		editor.remove("token");
		editor.remove("userid");
		if(editor.commit()){
			loginBefore();
		}else{
			showToast("数据写入错误~");
		}
		
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ecsh","返回来了 "+requestCode+" "+RESULT_OK);
		Drawable drawable;
		Bitmap tmpBitMap =null;
		if(TAKE_PHOTO_ID == requestCode){
			// A cancelled capture returns here and leaves file in place; the next startCamera call
			// replaces it.
			if(resultCode!=this.RESULT_OK){
				return ;
			}
			if(file != null){
				try {
					drawable = Drawable.createFromPath(file.toString());
					tmpBitMap=((BitmapDrawable)drawable).getBitmap();
					// This is a provisional value; saveBitmap replaces it with the resized copy,
					// or sets it to null on failure.
					uploadFile = file;
					Log.d("ecsh","图片保存成功");
				} catch (OutOfMemoryError e) {
					showToast("内存不足，请释放后再重试!!");
					file.delete();
					file = null;
				}
			}
		}else if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data){
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			// An empty or null path means the pick has no local file; the cursor is closed before
			// returning so it does not stay open.
			if(picturePath==null || picturePath.equals("")){
				showToast("您选择的图片不存在，请换个相册试试!!");
				cursor.close();
				return ;
			}
			uploadFile = new File(picturePath);
			Log.d("ecsh","图片路径： "+picturePath);
			cursor.close();
			tmpBitMap = Common.decodeFile(picturePath, 300);
		}
		// A bitmap exists only when a capture or pick succeeded and decoded. Otherwise, or when it
		// could not be saved, no upload starts and the progress dialog is never shown.
		if(tmpBitMap != null){
			tmpBitMap = resizeBitmap(tmpBitMap);
			saveBitmap(tmpBitMap);
			if(uploadFile == null){
				showToast("图片保存失败!!");
				return ;
			}
			//执行上传
			progressDialog.setMessage("图片上传中..");
			progressDialog.show();
			Thread t = new Thread(uploadThread);
			t.start();
		}
		
	}	
	
	/**
	 * Runs off the main thread. It sends uploadFile as the multipart part "photo" with the user's
	 * id and token, and reports back through handler.
	 */
	Runnable uploadThread = new Runnable(){
		public void run() {
			try {
				List<FormFile> fileList = new ArrayList<FormFile>();
				FormFile photo = new FormFile(uploadFile.toString(),"photo");
				fileList.add(photo);
				PostData postData = new PostData();
				postData.add("userid",Session.getUserInfo().getUid());
				postData.add("token",Session.getUserInfo().getToken());
				
				Map<String,Object> map = SimplePost.post(FILE_UPLOADER_URL,postData.getMap(),fileList);
				if(map != null){
					// Success needs the status to be present and to read exactly "1"; a missing
					// status goes to the failure branch.
					if(map.get("status")!=null && map.get("status").toString().equals("1")){
						// Message 1 is queued before the avatar URL is stored, so handler's
						// success branch does not depend on the saved URL.
						handler.sendEmptyMessage(1);
						Session.getUserInfo().setAvatar(map.get("avatar").toString());
						editor.putString("avatar", map.get("avatar").toString());
						editor.commit();
						Log.e("ecsh","保存图片："+map.get("avatar").toString());
						return ;
					}else{
						// The server's info text is shown when present; otherwise a fixed failure
						// message is used.
						errorTip = map.get("info")!=null? map.get("info").toString():"图片上传失败!";
						handler.sendEmptyMessage(2);
					}
				}
			} catch (IOException e) {
				Log.d("ecsh","噢，出错了!!");
				e.printStackTrace();
				errorTip = "图片上传失败!";
				handler.sendEmptyMessage(2);
			}
			// Reached on a null map, a non-1 status or an IOException. After a status failure or an
			// IOException this follows message 2.
			handler.sendEmptyMessage(-1);
		}	
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("更多");
		topMenu.topMenuLeft.setVisibility(View.INVISIBLE);
		topMenu.topMenuRight.setText("注销");
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Session.getUserInfo() != null){
					Thread t = new Thread(new LogoutThread(Session.getUserInfo().getUid(),Session.getUserInfo().getToken()));
					t.start();
				}
				Session.setUserInfo(null,getActivity());
				editor.remove("userid");
				editor.remove("token");
				editor.commit();
				loginBefore();
			}
		});
		
		
		TextView btnEdit = (TextView) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),EditProfileActivity.class));
			}
		});
		
		listView = (ListView) mView.findViewById(R.id.mListView);
		// titles and icons are matched by index, and onItemClick's cases 0 to 6 follow the same
		// order; adding an entry means changing all three.
		String[] titles = {"证书查询","我的收藏","二维码","好友分享","用户反馈","联系我们","使用指南"};
		int[] icons = {R.drawable.icon_shichang,R.drawable.icon_favorite,R.drawable.icon_qrcode,R.drawable.icon_share,R.drawable.icon_feedback,R.drawable.icon_contactus,R.drawable.icon_update};
		
		listView.setAdapter(new SettingAdapter(getActivity(),titles,icons,R.layout.adapter_setting));
		listView.setOnItemClickListener(this);
	
		
		layoutLoginBefore = (LinearLayout) findViewById(R.id.layoutLoginBefore);
		layoutLoginAfter = (LinearLayout) findViewById(R.id.layoutLoginAfter);
		
		nickname = (TextView) findViewById(R.id.nickname);
		intro = (TextView) findViewById(R.id.intro);
		
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RegLoginActivity.class));
			}
		});
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		imgUserAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoUploadDialog();
			}
		});
		
		// The progress dialog is created here, after the views, because both handler methods and
		// onActivityResult call it.
		progressDialog = new ProgressDialog(getActivity());
	}
	
	/**
	 * Skips loading when the session has no avatar URL, so the view keeps its layout image.
	 */
	void setAvatar(String img){
		if(img != null && !img.equals("")){
			ImageLoader mImageLoader = new ImageLoader(getActivity());
			mImageLoader.DisplayImage(img, imgUserAvatar, false);
		}
	}
	
	/**
	 * Does nothing without a network connection. Item 0 starts the camera and item 1 starts the
	 * gallery, each with its own request code so that onActivityResult can tell them apart.
	 */
	void showPhotoUploadDialog(){
		if(!checkNetworkState())return ;
		android.app.AlertDialog.Builder photoUploadBuilder = new android.app.AlertDialog.Builder(getActivity());
		photoUploadBuilder.setTitle("修改头像");
		String[] photoUploadItems = {"拍照上传","选择手机中的相片"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_expandable_list_item_1,photoUploadItems);
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 上传头像
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0://拍照上传
					startCamera();
					break;
				case 1://相片中上传
					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(i, RESULT_LOAD_IMAGE);
					} catch (ActivityNotFoundException e) {
						showToast("相册不可用!!");
					}
					break;
				default:
					break;
				}
			}
		});
		photoUploadBuilder.setView(listView);
		photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show() returns the dialog, which is kept so that the upload success branch can close it.
		photoUploadDialog = photoUploadBuilder.show();
	}
	
	/**
	 * Needs mounted external storage, because the camera app writes the full image into file
	 * through EXTRA_OUTPUT.
	 */
	void startCamera(){
		if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	Log.d("ecsh"," File.separator "+File.separator);
            //拍照成功后 保存图片文件的路径  
        	SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
    		String dateSfx=df.format(new Date());
			// The name is twelve digits (two each for year, month, day, hour, minute and second)
			// plus .jpg; two captures in the same second get the same path.
			file = new File(Common.getsdCardPath("/ecsh/tmp/").toString()+File.separator+dateSfx+".jpg");
			Log.d("ecsh", "file is : "+file.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri  
                    .fromFile(file));  
            //启动拍照intent  
            startActivityForResult(intent, TAKE_PHOTO_ID);  
        }else{
        	showToast("请插入SD卡");
        }  
		
	}
	/**
	 * Crops to a square from the top-left corner using the shorter side, then scales down to 300
	 * by 300 if larger. For example, 800x600 becomes 600x600 and then, scaled by 0.5, 300x300;
	 * 200x400 becomes 200x200 and is not scaled.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap){
    	int newWidth = 300;
    	int newHeight = 300;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
        	width = height;
		}else if(width < height){
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
			height = width;
		}
		
        // width and height are equal after the crop, so one check covers both, and smaller squares
        // are never enlarged.
        if(width>newWidth){
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
	        matrix, true);
	        // Frees the cropped square once the scaled copy exists; when nothing is scaled, the
	        // cropped bitmap itself is returned.
	        bitmap.recycle();
        	bitmap = resizedBitmap;
        }
        return bitmap;
    }
	
	/**
	 * Writes the bitmap as a JPEG to a new uploadFile. Any failure sets uploadFile to null, and
	 * onActivityResult checks for that before uploading.
	 */
	void saveBitmap(Bitmap bitmap){
		try {
   		 	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the 300-pixel image at full JPEG quality; only the resize reduces
            // its size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            // The camera case writes the resized JPEG to a new timestamped file, so the original
            // capture in file stays separate and is deleted only after a successful upload. A
            // gallery pick's original stays as it is too: the copy goes to the app's cache.
            if (file != null) {
            	 SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
                 String dateSfx=df.format(new Date());
        		 uploadFile = new File(Common.getsdCardPath("/ecsh/tmp/").toString()+File.separator+dateSfx+".jpg");
			}else{
				uploadFile = new File(getActivity().getCacheDir(), "avatar.jpg");
			}
    		FileOutputStream fos = new FileOutputStream(uploadFile);
    		try {
    			fos.write(photoBytes);
    		} finally {
    			fos.close();
    		}
    		
    		Log.d("info", "onPictureTaken - wrote bytes: " + photoBytes.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			uploadFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			uploadFile = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		Intent intent ;
		switch (position) {
		case 0://证书查询
			intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("title", "市场主证书");
			intent.putExtra("url", "http://slbzxm.ggs.so/slbzxm/page/fingagent.jsp");
			startActivity(intent);
			break;
		case 1://我的收藏
			// Favorites need a logged-in user with a uid; otherwise the login screen opens
			// instead.
			if(Session.getUserInfo() == null || Session.getUserInfo().getUid()==null){
				startActivity(new Intent(getActivity(),RegLoginActivity.class));
				showToast("您还未登陆~!");
				return ;
			}
			intent = new Intent(getActivity(),MyShopActivity.class);
			intent.putExtra("title", "我的收藏");
			startActivity(intent);
			break;
			
		case 2://二维码
			intent = new Intent(getActivity(),QRCodeActivity.class);
			startActivity(intent);
			break;

		case 3://好友分享
			// Sets up the share panel with three targets (WeChat friends, WeChat Moments and SMS),
			// each given the same title, text, app icon and link, apart from SMS, which gets a
			// short text with the link.
			final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			String ecsh_domain = getResources().getString(R.string.ecsh_domain);
			final UMImage image = new UMImage(getActivity(), R.drawable.icon);
			String appId = getResources().getString(R.string.weixin_appid);
			String appName = getResources().getString(R.string.app_name);
			String title = "E诚商惠";
			String content = "“E诚商惠”,是某示例企业集购物，生活，健身，交友，教育，婚庆，医疗，美食，娱乐，汽车，房产，文化等构建的以圆型社区中心，是全国性德各城市大型生活服务类信息平台，可以让你足不出户，衣食住行吃喝玩乐购皆能一手掌握，给你带来方便快捷的生活，是您专属的移动应用专家。";
			
			UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId);
			wxHandler.addToSocialSDK();
			wxHandler.showCompressToast(false);
			// 设置微信好友分享内容  
			WeiXinShareContent weixinContent = new WeiXinShareContent();  
			//设置分享文字  
			weixinContent.setTitle(title);
			weixinContent.setShareContent(content);  
			// 设置分享内容跳转URL  
			weixinContent.setTargetUrl(ecsh_domain); 
			// 设置分享图片  
			weixinContent.setShareImage(image);  
			mController.setShareMedia(weixinContent);  
			
			// 设置朋友圈分享内容  
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.showCompressToast(false);
			CircleShareContent circleMedia = new CircleShareContent();  
			circleMedia.setTitle(title);
			circleMedia.setShareContent(content);  
			circleMedia.setTargetUrl(ecsh_domain);
			circleMedia.setShareImage(image);  
			mController.setShareMedia(circleMedia);
			
			//短信好友
	        SmsHandler smsHandler = new SmsHandler();
	        smsHandler.addToSocialSDK(); 
			SmsShareContent smsShareContent = new SmsShareContent();
			smsShareContent.setShareContent("E诚商惠，您专属的移动应用专家，详情："+ecsh_domain);
			mController.setShareMedia(smsShareContent);
			
			
			mController.setShareImage(image);// 设置分享图片
			mController .setShareContent(content);// 设置分享内容
			// 设置点击分享内容的跳转链接
			mController.setAppWebSite(ecsh_domain);
			mController.setAppWebSite(SHARE_MEDIA.WEIXIN, ecsh_domain);
			mController.setAppWebSite(SHARE_MEDIA.SINA, ecsh_domain);
			// Opens the share panel only after every target's content has been set on mController.
			mController.openShare(getActivity(), false);
			break;
		case 4://用户反馈
			intent = new Intent(getActivity(),FeedbackActivity.class);
			startActivity(intent);
			break;
		case 5://联系我们
			intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("title", "联系我们");
			intent.putExtra("url", Common.getHostName()+"/Contactus/show");
			startActivity(intent);
			break;
		case 6://使用指南
			intent = new Intent(getActivity(),InstructionsActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Sends the server-side logout on a worker thread with the id and token captured when it is
	 * built, so clearing Session straight after start() does not affect the request.
	 */
	class LogoutThread implements Runnable{
		private String userid;
		private String token;
		public LogoutThread(String userid, String token) {
			super();
			this.userid = userid;
			this.token = token;
		}
		public void run() {
			Log.d("ecsh", "userid: "+userid);
			// The request is sent only when both values exist; otherwise code 4 is posted, and
			// handler only dismisses the progress dialog for it.
			if(this.token != null && this.userid !=null) {
				Model model = new Model(getActivity(),true);
				PostData p = new PostData();
				p.add("m","Member");
				p.add("a","logout");
				p.add("token",token);
				p.add("userid",userid);
				
				model.select(p);
			}else{
				handler.sendEmptyMessage(4);
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(Session.getUserInfo() != null){
			topMenu.topMenuRight.setVisibility(View.VISIBLE);
			loginAfter();
		}else{
			topMenu.topMenuRight.setVisibility(View.INVISIBLE);
			loginBefore();
		}
	}
}
