/*
 * Collects a company's name, address, legal person and phone, plus one licence picture, and posts
 * them with the picture file to the Enterprise insert endpoint. The picture comes from the camera
 * or the gallery through showPhotoUploadDialog and returns in onActivityResult. There resizeBitmap
 * shrinks it, and saveBitmap writes it out and sets uploadFile. The submit button checks each
 * field and uploadFile, builds postData and starts uploadThread on a background thread. That
 * thread reports through handler with 1 for success, 0 for a server refusal and -1 otherwise, and
 * the handler closes the progress dialog and shows the outcome on the main thread.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.common.SimplePost;
import com.drarerel.ecsh.component.MyActivity;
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

public class BrandAddActivity extends MyActivity {
	EditText editLegalPerson;
	EditText editName;
	EditText editTel;
	EditText editAddress;
	ImageView photo;
	/**
	 * Message taken from the server's info field, or a default, written by uploadThread and read
	 * by handler.
	 */
	String errorTip;
	Dialog photoUploadDialog;
	ImageView imgBtnSelecte;

	/**
	 * Camera target chosen by startCamera; null until a photo is taken, and reset after an
	 * out-of-memory decode or a successful upload.
	 */
	private File file = null;

	private static final int TAKE_PHOTO_ID = 1; // 拍照上传的ID
	private static final int RESULT_LOAD_IMAGE = 2; // 从相册选图片上传
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl()+"Member/uploadAvatar/";

	/**
	 * Picture file sent by uploadThread; submission is refused while it is null.
	 */
	private File uploadFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editName = (EditText) findViewById(R.id.editName);
		editLegalPerson = (EditText) findViewById(R.id.editLegalPerson);
		editTel = (EditText) findViewById(R.id.editTel);
		editAddress = (EditText) findViewById(R.id.editAddress);

		setHeader("申请市场");
		topMenu.topMenuRight.setText("提交");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in form order, and the first empty one gets a toast and focus
				// and stops the submit.
				if (!isFastDoubleClick()){
					String name = editName.getText().toString().trim();
					if(name.length() == 0) {
						showToast("企业名不能为空!");
						editName.requestFocus();
						return;
					}

					String address = editAddress.getText().toString().trim();
					if(address.length() == 0) {
						showToast("企业所在地址不能为空!");
						editAddress.requestFocus();
						return;
					}

					String legalPerson = editLegalPerson.getText().toString().trim();
					if(legalPerson.length() == 0) {
						showToast("企业法人不能为空!");
						editLegalPerson.requestFocus();
						return;
					}

					String tel = editTel.getText().toString().trim();
					if(tel.length() == 0) {
						showToast("企业联系电话不能为空!");
						editTel.requestFocus();
						return;
					}

					if(uploadFile == null || uploadFile.toString().trim().length() == 0){
						showToast("请点击上面的加号图标上传营业执照!!");
						return;
					}
					createProgressDialog("数据提交中..", false);
					showProgressDialog();
					// A fresh PostData for each submit, so values from an earlier attempt are not
					// carried over; uploadThread adds the user id and token to it.
					postData = new PostData();
					postData.add("name", name)
							.add("address", address)
							.add("tel", tel)
							.add("legal_person", legalPerson);
					// The network post runs off the UI thread, and its outcome comes back through
					// handler, which also closes the progress dialog.
					Thread thread = new Thread(uploadThread);
					thread.start();
				}
			}
		});

		photo = (ImageView) findViewById(R.id.photo);
		imgBtnSelecte = (ImageView) findViewById(R.id.imgBtnSelecte);
		imgBtnSelecte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoUploadDialog();
			}
		});
	}

	void showPhotoUploadDialog() {
		// The chooser opens only when checkNetworkState() returns true.
		if (checkNetworkState()) {
			AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(
					getActivity());
			photoUploadBuilder.setTitle("上传证书");
			String[] photoUploadItems = { "拍照上传", "选择手机中的相片" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_expandable_list_item_1, photoUploadItems);

			ListView listView = new ListView(getActivity());
			listView.setBackgroundColor(getResources().getColor(R.color.white));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// Row position 0 is the camera item and 1 the gallery item, matching the order
					// of photoUploadItems.
					switch (arg2) {
						case 0:
							// intent拍照
							startCamera();
							break;
						case 1:
							// intent选相片
							Intent i = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							try {
								startActivityForResult(i, RESULT_LOAD_IMAGE);
							} catch (ActivityNotFoundException ex) {
								showToast("相册不可用!!");
								return;
							}
					}
				}
			});
			photoUploadBuilder.setView(listView);
			photoUploadBuilder.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Kept so that onActivityResult can close the chooser once a picture is shown.
			photoUploadDialog = photoUploadBuilder.show();
		}
	}

	void closePhotoUploadDialog() {
		// Expects showPhotoUploadDialog to have stored the dialog first.
		if (photoUploadDialog.isShowing()) {
			photoUploadDialog.dismiss();
		}
	}

	void startCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 可用
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.d("nimei", " File.separator " + File.separator);
			// The yyMMddHHmmss stamp gives a twelve-digit file name under /ecsh/tmp/, and the
			// camera app writes the full image there through EXTRA_OUTPUT.
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
			String dateSfx = df.format(new Date());
			file = new File(Common.getsdCardPath("/ecsh/tmp/").toString() + File.separator  + dateSfx + ".jpg");
			Log.d("nimei", "file is : " + file.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PHOTO_ID);
		} else {
			showToast("请插入SD卡");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("nimei", "返回来了 " +requestCode +" -1");
		Bitmap tmpBitMap = null;
		// For a camera result the picture is read from file rather than from data, because
		// EXTRA_OUTPUT directed it there.
		if (TAKE_PHOTO_ID == requestCode) {
			if (resultCode != RESULT_OK) {
				return ;
			}
			if (file != null) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes every second pixel in each direction, so a 4000x3000 photo arrives
					// at resizeBitmap as 2000x1500.
					options.inSampleSize = 2;
					tmpBitMap = BitmapFactory.decodeFile(file.toString(), options);
					uploadFile = file;
					Log.d("nimei", "图片保存成功");
				} catch (OutOfMemoryError e) {
					showToast("内存不足，请释放后再重试!!");
					file.delete();
					file = null;
				}
			}
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
			if (null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Turns the picked content URI into a filesystem path through the MediaStore DATA
				// column.
				Cursor cursor = getActivity()
						.getContentResolver()
						.query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				if (picturePath == null || picturePath.equals("")) {
					showToast("您选择的图片不存在，请换个相册试试!!");
					cursor.close();
					return;
				}
				uploadFile = new File(picturePath);
				Log.d("nimei", "图片路径： " + picturePath);

				cursor.close();

				// Sampled down no further than 720, the size resizeBitmap shrinks to.
				tmpBitMap = Common.decodeFile(picturePath, 720);
			}
		}

		// Both sources meet here: the bitmap is shrunk, written to the file that becomes
		// uploadFile, and previewed; a null decode leaves the chooser open and nothing chosen.
		if (tmpBitMap != null) {
			tmpBitMap = resizeBitmap(tmpBitMap);
			saveBitmap(tmpBitMap);
			photo.setImageBitmap(tmpBitMap);
			closePhotoUploadDialog();
		}
	}

	void saveBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes as JPEG at quality 90, so the uploaded file holds the resized picture
			// rather than the full capture.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] photoBytes = baos.toByteArray();
			// Once a camera capture has set file it stays set, so later gallery picks also get a
			// new timestamped file; otherwise the copy goes to the app's cache, and the picked
			// picture stays as it is. A failed write leaves no image chosen.
			if (file != null) {

				SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
				String dateSfx = df.format(new Date());
				uploadFile = new File(Common.getsdCardPath("/ecsh/tmp/").toString() + File.separator  + dateSfx + ".jpg");
			} else {
				uploadFile = new File(getCacheDir(), "licence.jpg");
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


	/**
	 * Only ever shrinks. A 1440x1080 picture gets newWidth 1440*720/1080 = 960 and becomes
	 * 960x720, and 1080x1440 becomes 720x960. A 1000x1000 picture takes neither branch and becomes
	 * 720x720, while 600x800 gets newWidth 720, fails width > newWidth and comes back unchanged.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap) {
		int MAX_HW = 720;
		int newHeight = MAX_HW;
		int newWidth = newHeight;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.e("nimei", "图片尺寸："+width +" "+height);
		if (width != newWidth) {
			// scale so that the shorter side becomes MAX_HW
			if (width > height) {
				newWidth = width * newHeight/height;
			} else if (width < height) {
				newHeight = height * MAX_HW / width;
			}

			// Scaling happens only when the width exceeds its computed target, which for a
			// landscape picture means a height above 720 and for any other shape a width above
			// 720.
			if (width > newWidth) {
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				// The source is recycled here, so callers must use only the returned bitmap.
				bitmap.recycle();
				return resizedBitmap;
			}
		}
		return bitmap;
	}


	Runnable uploadThread = new Runnable() {
		@Override
		public void run() {
			try {
				// Wraps uploadFile's path with the name photo for SimplePost.post, next to the
				// text fields in postData.
				List<FormFile> fileList = new ArrayList<FormFile>();
				FormFile photo = new FormFile(uploadFile.toString(), "photo");
				fileList.add(photo);
				postData.add("userid", Session.getUserInfo().getUid());
				postData.add("token", Session.getUserInfo().getToken());
				Map<String, Object> map = SimplePost.post(Common.getAccessUrl()+"/Enterprise/insert/", postData.getMap(), fileList);

				// A null map falls through to the -1 message, as does an IOException; status 1
				// means success, and any other status is reported with the server's info.
				if (map != null) {
					if (map.get("status") != null && map.get("status").toString().equals("1")) {
						errorTip = (map.get("info")!=null)?map.get("info").toString():"数据提交成功!";
						handler.sendEmptyMessage(1);
						return;
					} else {
						errorTip = (map.get("info")!=null)?map.get("info").toString():"数据提交失败!";
						handler.sendEmptyMessage(0);
						return;
					}
				}
			} catch (IOException e) {
				Log.d("nimei", "噢，出错了!!");
				e.printStackTrace();
			}
			handler.sendEmptyMessage(-1);
		}
	};

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on the main thread, where dialogs and toasts can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Shows a non-cancelable dialog whose OK button closes the activity, then deletes the
			// camera temp file and clears uploadFile, so a repeat submit needs a new picture.
			if (msg.what == 1) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						BrandAddActivity.this);
				dialog.setCancelable(false);
				dialog.setMessage(errorTip);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int i) {

								finish();
							}
						});
				dialog.show();
				showToast("数据提交成功!!");
				if (file != null) {
					file.delete();
					file = null;
				}
				// 表示照片存储本地临时图片删除掉

				uploadFile = null;

			} else if (msg.what == 0) {
				// Shows the server's info text; any other value gets the generic failure toast.
				showToast(errorTip);
			} else {
				showToast("数据提交失败!!");
			}
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_brand_add;
	}
}
