/*
 * Shows the signed-in member's avatar and nickname, refreshes them from the server on resume when
 * the network check passes, and lets the user replace the avatar with a camera shot or a gallery
 * picture. A chosen image goes from onActivityResult through resizeBitmap and saveBitmap into
 * uploadFile, which uploadThread posts on a worker thread. Worker threads report through integer
 * codes to handler, which dismisses the shared progress dialog and updates the screen. The fields
 * file and uploadFile carry the image between these steps, and handler clears them after a
 * successful upload.
 */
package com.drarerel.ecsh.component;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerel.ecsh.EditProfileActivity;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.adapter.AsyncImageLoader;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.common.SimplePost;
import com.drarerel.ecsh.model.FormFile;
import com.drarerel.ecsh.model.UserInfo;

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

@SuppressWarnings("deprecation")
public class MyProfileActivity extends MyActivity {
	static final String TAG = "MyProfileActivity";

	ImageView imgUserAvatar;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the camera
	 * result (1) from the gallery pick (2).
	 */
	private final static int TAKE_PHOTO_ID = 1;
	private final static int RESULT_LOAD_IMAGE = 2;
	/**
	 * Camera output target set by startCamera. When non-null, saveBitmap writes its copy into the
	 * tmp folder instead of the cache, and handler deletes this file after a successful upload.
	 */
	private File file = null;
	/**
	 * The file uploadThread sends; it is null when no upload is pending or when saveBitmap failed.
	 */
	private File uploadFile;
	Dialog photoUploadDialog;
	/**
	 * Built once when the class loads, from whatever Common.getAccessUrl() returns at that moment.
	 */
	private final static String FILE_UPLOADER_URL = Common.getAccessUrl() + "Member/uploadAvatar/";
	EditText nickname;
	TextView txtUsn;
	ImageView btnEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("我的");
		nickname = (EditText) findViewById(R.id.nickname);
		btnEdit = (ImageView) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyProfileActivity.this,EditProfileActivity.class);
				startActivity(intent);

			}

		});
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		imgUserAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhotoUploadDialog();
			}

		});
		// Shows the cached session values at once; onResume then fetches fresh ones.
		if (Session.getUserInfo() != null) {
			setAvatar(Session.getUserInfo().getAvatar());
			nickname.setText(Session.getUserInfo().getNickname());
		}
		createProgressDialog("数据加载中..");

	}

	/**
	 * Requires mounted external storage, otherwise it only shows a toast. The camera app writes
	 * the shot to file through EXTRA_OUTPUT, so the field must still hold that path when
	 * onActivityResult runs. The name is a yyMMddHHmmss stamp, so two shots within one second
	 * share a name.
	 */
	void startCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.d("ecsh", " File.separator " + File.separator);
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");// 设置日期格式
			String dateSfx = df.format(new Date());
			file = new File(Common.getsdCardPath("/shanping/tmp/").toString() + File.separator + dateSfx + ".jpg");
			Log.d("ecsh", "file is : " + file.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PHOTO_ID);
		} else {
			Toast.makeText(MyProfileActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes only when the network check passes; otherwise the screen keeps the session
		// values from onCreate.
		if (Common.networkChecking(this, false)) {
			Thread thread = new Thread(profileThread);
			thread.start();
		}
	}

	/**
	 * Fetches the profile with m=Member, a=profile. If rows come back, the first converted
	 * UserInfo becomes the session user (null if the conversion yields none) and code 3 refreshes
	 * the screen. If there are no rows and error_code is "101010", code 5 asks for a new login.
	 * Anything else sends 4.
	 */
	Runnable profileThread = new Runnable() {
		public void run() {

			Model model = new Model(MyProfileActivity.this, networkState);
			model.select(new PostData().add("m", "Member").add("a", "profile"));
			if (model.getList().size() > 0) {
				List<Map<String, Object>> data = model.getList();
				@SuppressWarnings("unchecked")
				List<UserInfo> list = (List<UserInfo>) Common.ListToBean(data,
						UserInfo.class);
				if (list.size() > 0) {
					Session.setUserInfo(list.get(0), MyProfileActivity.this);
				} else {
					Session.setUserInfo(null, MyProfileActivity.this);
				}

				handler.sendEmptyMessage(3);
			} else if (model.get("error_code") != null
					&& model.get("error_code").toString()
							.equals("101010")) {
				
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * Only removes token and userid through editor and commits; a false commit shows a toast. It
	 * neither calls the server nor leaves this screen.
	 */
	void logout() {
		editor.remove("token");
		editor.remove("userid");
		if (!editor.commit()) {
			showToast("数据写入错误");
		}
	}

	/**
	 * An upload starts only if a branch ends with tmpBitMap set. The camera branch decodes the
	 * full-size shot from file and deletes it on OutOfMemoryError. The gallery branch resolves the
	 * content URI to a path through the MediaStore DATA column and decodes it with
	 * Common.decodeFile(path, 300). The shared tail crops and scales, writes the copy through
	 * saveBitmap, and only then shows the dialog and starts uploadThread.
	 */
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap tmpBitMap = null;
		if (TAKE_PHOTO_ID == requestCode) {
			if (RESULT_OK == resultCode) {
				if (file != null) {
					try {
						Drawable drawable = Drawable.createFromPath(file.toString());
						tmpBitMap = ((BitmapDrawable) drawable).getBitmap();
						uploadFile = file;
						Log.d("ecsh", "图片保存成功");
					} catch (OutOfMemoryError ex) {
						Toast.makeText(MyProfileActivity.this, "内存不足，请释放后再重试!!",Toast.LENGTH_LONG).show();
						file.delete();
						file = null;
					}
				}
			}
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			// A null or empty path from the provider returns here before uploadFile is touched.
			if (picturePath == null || picturePath.equals("")) {
				Toast.makeText(MyProfileActivity.this, "您选择的图片不存在，请换个相册试试!!",Toast.LENGTH_LONG).show();
				cursor.close();
				return;
			}
			uploadFile = new File(picturePath);
			Log.d("ecsh", "图片路径： " + picturePath);
			cursor.close();
			tmpBitMap = Common.decodeFile(picturePath, 300);
		}
		// If neither branch produced a bitmap (cancelled, other request code, or out of memory),
		// nothing else happens.
		if (tmpBitMap != null) {
			tmpBitMap = resizeBitmap(tmpBitMap);
			// saveBitmap replaces uploadFile with the resized copy or nulls it on failure, so the
			// check below must come after it.
			saveBitmap(tmpBitMap);
			if (uploadFile == null) {
				Toast.makeText(MyProfileActivity.this, "图片保存失败!!", Toast.LENGTH_LONG).show();
				return;
			}
			progressDialog.setMessage("图片上传中..");
			progressDialog.show();
			Thread t = new Thread(uploadThread);
			t.start();
		}
	}

	/**
	 * Runs off the UI thread and reports back only through handler: 1 on success, 2 then -1 on a
	 * server refusal or an IOException.
	 */
	Runnable uploadThread = new Runnable() {

		@Override
		public void run() {

			try {
				List<FormFile> fileList = new ArrayList<FormFile>();

				// Precondition: uploadFile and Session.getUserInfo() are non-null; only
				// IOException is caught here.
				FormFile photo = new FormFile(uploadFile.toString(), "photo");
				fileList.add(photo);

				PostData postData = new PostData();
				postData.add("userid", Session.getUserInfo().getUid());
				postData.add("token", Session.getUserInfo().getToken());

				// Multipart POST carrying the resized image as field photo plus userid and token.
				Map<String, Object> result = SimplePost.post(FILE_UPLOADER_URL,
						postData.getMap(), fileList);
				if (result.get("status") != null
						&& result.get("status").toString().equals("1")) {
					handler.sendEmptyMessage(1);
					// The avatar path returned by the server replaces the session value.
					Session.getUserInfo().setAvatar(
							result.get("avatar").toString());
					return;
				} else {
					errorTip = result.get("info") != null ? result.get("info")
							.toString() : "图片上传失败!";
					handler.sendEmptyMessage(2);
				}
			} catch (IOException e) {
				Log.d("ecsh", e.toString());
				e.printStackTrace();
				errorTip = "图片上传失败!";
				handler.sendEmptyMessage(2);
			}
			handler.sendEmptyMessage(-1);

		}
	};
	/**
	 * Written by uploadThread just before it sends code 2; handler reads it for the toast.
	 */
	String errorTip;

	/**
	 * If either credential is null it sends 4, which only dismisses the dialog. With both it posts
	 * m=Member, a=logout and sends no message, so no result reaches handler.
	 */
	class LogoutThread implements Runnable {
		private String userid;
		private String token;

		public LogoutThread(String _userid, String _token) {
			userid = _userid;
			token = _token;
		}

		@Override
		public void run() {
			Log.d("ecsh", "token and userid: " + token + " " + userid);
			if (token == null || userid == null) {
				handler.sendEmptyMessage(4);
			} else {
				Model model = new Model(MyProfileActivity.this, networkState);
				model.select(new PostData().add("m", "Member").add("a", "logout")
						.add("token", token).add("userid", userid));
			}

		}

	}

	/**
	 * Every message first dismisses the progress dialog; 4 and -1 have no branch of their own, so
	 * for them that is all that happens. 3 shows the refreshed profile.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// Code 0 reads mModel; status 1 makes the trimmed text of the nickname field the
			// session nickname.
			if (msg.what == 0) {
				if (mModel.getStatus() == 1) {
					Session.getUserInfo().setNickname(nickname.getText().toString().trim());
					Toast.makeText(MyProfileActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyProfileActivity.this, mModel.getInfo(), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				// On success it shows the uploaded copy, deletes the camera original, and clears
				// uploadFile so a later code 3 refresh sets the avatar again.
				closePhotoUploadDialog();
				imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
				Toast.makeText(MyProfileActivity.this, "图片上传成功",Toast.LENGTH_SHORT).show();
				if (file != null) {
					file.delete();
					file = null;
				}
				uploadFile = null;

			} else if (msg.what == 2) {
				Toast.makeText(MyProfileActivity.this, errorTip,Toast.LENGTH_SHORT).show();

			} else if (msg.what == 3 && Session.getUserInfo() != null) {
				// While an upload runs, its own result shows the new avatar.
				if (uploadFile == null) {
					setAvatar(Session.getUserInfo().getAvatar());
				}
				nickname.setText(Session.getUserInfo().getNickname());

			} else if (msg.what == 5) {
				// Expired login. Confirming only clears the stored credentials through logout.
				AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
				builder.setMessage("当前登录已失效，请重新登录!!");
				builder.setPositiveButton(R.string.Confirm, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logout();

					}
				});

				builder.show();
			}
		}
	};

	/**
	 * Writes the resized bitmap as a JPEG at quality 100 to uploadFile, the file the upload thread
	 * sends: after a gallery pick, whose original stays as it is, avatar.jpg in the app's cache. On
	 * a failed write uploadFile is null.
	 */
	void saveBitmap(Bitmap bitmap) {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			// get the byte array from stream
			byte[] photoBytes = baos.toByteArray();

			// A non-null file gives the copy its own stamped name in the tmp folder, beside the
			// camera original that handler later deletes.
			if (file != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");// 设置日期格式
				String dateSfx = df.format(new Date());
				uploadFile = new File(Common.getsdCardPath("/shanping/tmp/").toString() + File.separator + dateSfx + ".jpg");
			} else {
				uploadFile = new File(getCacheDir(), "avatar.jpg");
			}
			// close runs in finally, so a failed write still closes fos before falling to the
			// IOException branch.
			FileOutputStream fos = new FileOutputStream(uploadFile);

			// write it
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

	/**
	 * A null or empty img is ignored. For example, an img ending in "/u/42.jpg" gives fileName
	 * "42.jpg"; with the network up, a plain file of that name under the module's image folder is
	 * deleted before the load. The callback keeps the current image unless the loaded drawable is
	 * non-null with positive width.
	 */
	void setAvatar(String img) {
		if (img != null && !img.equals("")) {
			if (Common.networkChecking(this, false)) {
				String fileName = img.substring(img.lastIndexOf("/") + 1);

				File fl = null;
				File tmpFile = Common.getsdCardPath("/" + Common.getModule(this) + "/image/");
				if (tmpFile != null) {
					fl = new File(tmpFile.toString() + "/" + fileName);
				}
				if (fl != null && !fl.isDirectory() && fl.isFile()) {
					fl.delete();
				}
			}
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			imageLoader.loadDrawable(this, img, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null
							&& imageDrawable.getIntrinsicWidth() > 0) {
						imgUserAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
		}
	}

	/**
	 * Position 0 starts the camera and position 1 the gallery picker; both answers arrive in
	 * onActivityResult. The dialog is kept in photoUploadDialog for closePhotoUploadDialog.
	 */
	void showPhotoUploadDialog() {

		AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(this);
		photoUploadBuilder.setTitle("修改头像");
		String[] photoUploadItems = new String[] { "拍照上传", "选择手机中的相片" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, photoUploadItems);
		ListView listView = new ListView(this);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					startCamera();
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(i, RESULT_LOAD_IMAGE);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(MyProfileActivity.this, "相册不可用!!",
								Toast.LENGTH_LONG).show();

					}
					break;
				}

			}
		});

		photoUploadBuilder.setView(listView);
		photoUploadBuilder.setNegativeButton(R.string.Cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		photoUploadDialog = photoUploadBuilder.show();
	}

	/**
	 * Needs showPhotoUploadDialog to have run first, because photoUploadDialog is used without a
	 * null check.
	 */
	void closePhotoUploadDialog() {
		if (photoUploadDialog.isShowing()) {
			photoUploadDialog.dismiss();
		}
	}
	/**
	 * Crops the top-left square with side min(w, h), then scales it to 300x300 only when it is
	 * larger. Example: 800x600 crops to 600x600 at (0,0) and scales by 0.5 to 300x300; 200x400
	 * crops to 200x200 and is returned unscaled.
	 */
	public Bitmap resizeBitmap(Bitmap src) {
		int newWidth = 300;
		int newHeight = 300;
		int w = src.getWidth();
		int h = src.getHeight();
		if (w > h) {
			src = Bitmap.createBitmap(src, 0, 0, h, h);
			w = h;
		} else if (w < h) {
			src = Bitmap.createBitmap(src, 0, 0, w, w);
			h = w;
		}
		if (w > newWidth) {
			float scaleWidth = ((float) newWidth) / w;
			float scaleHeight = ((float) newHeight) / h;

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, w, h,
					matrix, true);
			// The pre-scale bitmap is recycled, so callers must use only the returned one.
			src.recycle();
			src = resizedBitmap;
		}
		return src;

	}

	@Override
	public int getContentView() {
		return R.layout.activity_my_profile;
	}
}
