/*
 * Shows the signed-in user's avatar and nickname from Session, and refreshes them in a background
 * thread on every resume. Through a two-item dialog the user takes a photo or picks a gallery
 * image. onActivityResult crops it to a square, scales it to at most 300 pixels, rewrites it as a
 * JPEG and starts uploadThread to post it. Worker threads never touch views; they report through
 * handler message codes, and the handler dismisses the progress dialog before acting. Several
 * fields are shared across threads and callbacks: file (the camera target), uploadFile (what gets
 * posted, null when nothing is pending) and errorTip (written before message 2).
 */
package com.drarerel.ecsh;

import android.app.Activity;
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

import com.drarerel.ecsh.adapter.AsyncImageLoader;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.common.SimplePost;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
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

public class MyProfileActivity extends MyActivity {
    static final String TAG = "MyProfileActivity";
    /**
     * Request codes that onActivityResult matches to tell a camera result from a gallery pick.
     */
    private static final int TAKE_PHOTO_ID = 1;
    private static final int RESULT_LOAD_IMAGE = 2;
    /**
     * Built once, when the class is initialised, from Common.getAccessUrl().
     */
    private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "Member/uploadAvatar/";
    ImageView btnEdit;
    ImageView imgUserAvatar;
    EditText nickname;

    TextView txtUsn;
    Dialog photoUploadDialog;

    /**
     * Camera output path set by startCamera. While non-null it also makes saveBitmap write a new
     * timestamped file instead of the cache file. It is deleted and nulled after a successful
     * upload or an out-of-memory decode.
     */
    private File file = null;


    /**
     * Set by the upload thread just before it sends message 2, so the handler's toast shows the
     * matching text.
     */
    String errorTip;
    Runnable uploadThread = new Runnable() {

        @Override
        public void run() {
            try {
                List<FormFile> fileList = new ArrayList<FormFile>();
                // Sends the current uploadFile as the form field "photo", together with userid and
                // token from Session. Session.getUserInfo() must be non-null here.
                FormFile photo = new FormFile(uploadFile.toString(), "photo");
                fileList.add(photo);
                PostData postData = new PostData();
                postData.add("userid", Session.getUserInfo().getUid());
                postData.add("token", Session.getUserInfo().getToken());
                Map<String, Object> result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);
                // The status is compared as text, so both a numeric 1 and the string "1" from the
                // server count as success.
                if (result.get("status") != null && result.get("status").toString().equals("1")) {
                    handler.sendEmptyMessage(1);
                    // The server's returned avatar value is stored in the session. The handler for
                    // message 1 shows the local file instead.
                    Session.getUserInfo().setAvatar(result.get("avatar").toString());
                    return;
                } else {
                    errorTip = (result.get("info") != null
                            ? result.get("info").toString()
                            : "图片上传失败!");
                    handler.sendEmptyMessage(2);
                }
            } catch (IOException e) {
                Log.d("ecsh", e.toString());
                e.printStackTrace();
                errorTip = "图片上传失败!";
                handler.sendEmptyMessage(2);
            }
            // Reached after a failure, which message 2 has shown; the handler has no branch for
            // -1, so it only closes the progress dialog.
            handler.sendEmptyMessage(-1);
        }
    };
    /**
     * Message codes: 0 nickname save result, 1 upload done, 2 upload error, 3 profile refreshed, 5
     * login expired. Codes 4 and -1 have no branch and only close the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every code, so even codes with no branch below close the progress
            // dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (msg.what == 0) {
                // Reads the save result from mModel. On status 1 the trimmed text of the nickname
                // field becomes the session nickname.
                if (mModel.getStatus() == 1) {
                    Session.getUserInfo().setNickname(nickname.getText().toString().trim());
                    Toast.makeText(MyProfileActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyProfileActivity.this, mModel.getInfo(), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 1) {
                closePhotoUploadDialog();
                // Decodes the file that was just uploaded, so the new avatar shows without
                // downloading it.
                imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
                Toast.makeText(MyProfileActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                if (file != null) {
                    file.delete();
                    file = null;
                }
                // Clearing uploadFile lets later profile refreshes (message 3) update the avatar
                // again.
                uploadFile = null;
            } else if (msg.what == 2) {
                Toast.makeText(MyProfileActivity.this, errorTip, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3 && Session.getUserInfo() != null) {
                // While an upload runs, its own result shows the new avatar.
                if (uploadFile == null) {
                    setAvatar(Session.getUserInfo().getAvatar());
                }
                nickname.setText(Session.getUserInfo().getNickname());
            } else if (msg.what == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                builder.setMessage("当前登录已失效，请重新登录!!");
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // logout only clears the stored token and userid; it shows no other
                        // screen.
                        logout();
                    }
                });
                builder.show();
            }
        }
    };
    Runnable profileThread = new Runnable() {
        public void run() {
            // Uses its own Model rather than mModel. On success it turns the first returned row
            // into a UserInfo, stores it in Session and sends message 3.
            Model model = new Model(MyProfileActivity.this, networkState);
            model.select(new PostData().add("m", "Member")
                    .add("a", "profile")
            );
            if (model.getList().size() > 0) {
                List<Map<String, Object>> data = model.getList();
                // Common.ListToBean's result is cast to a list of UserInfo without a runtime
                // check.
                List<UserInfo> list = (List<UserInfo>) Common.ListToBean(data, UserInfo.class);
                if (list.size() > 0) {
                    Session.setUserInfo(list.get(0), MyProfileActivity.this);
                } else {
                    // If conversion yields no bean the session user is cleared, but message 3 is
                    // still sent. The handler checks for null before reading it.
                    Session.setUserInfo(null, MyProfileActivity.this);
                }
                handler.sendEmptyMessage(3);
                return;
            } else {
                // An empty list with error_code "101010" leads to the login-expired dialog
                // (message 5). Any other empty result sends 4, which only closes the progress
                // dialog.
                if (model.get("error_code") != null && model.get("error_code").toString().equals("101010")) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHeader("我的");
        nickname = (EditText) findViewById(R.id.nickname);
        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyProfileActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });

        imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
        imgUserAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoUploadDialog();
            }
        });

        if (Session.getUserInfo() != null) {
            this.setAvatar(Session.getUserInfo().getAvatar());
            nickname.setText(Session.getUserInfo().getNickname());
        }

        createProgressDialog("数据加载中..");

    }

    /**
     * Needs mounted external storage. The camera is asked to write the full image to file through
     * EXTRA_OUTPUT, so onActivityResult reads the photo from that path rather than from the
     * returned intent. The name is a 12-digit yyMMddHHmmss timestamp plus .jpg.
     */
    void startCamera() {
        // 启动相机
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Log.d("ecsh", " File.separator " + File.separator);
            SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
            String dateSfx = df.format(new Date());
            file = new File(Common.getsdCardPath("/shanping/tmp/").toString() + File.separator + dateSfx + ".jpg");
            Log.d("ecsh", "file is : " + file.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, TAKE_PHOTO_ID);
        } else {
            Toast.makeText(MyProfileActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on every resume, including a return from EditProfileActivity, but only when
     * Common.networkChecking passes.
     */
    public void onResume() {
        super.onResume();
        if (Common.networkChecking(this, false)) {
            Thread thread = new Thread(profileThread);
            thread.start();
        }
    }

    /**
     * Removes token and userid through the inherited editor. commit() returning false means
     * nothing was written, and a toast reports it.
     */
    void logout() {

        editor.remove("token");
        editor.remove("userid");
        if (editor.commit() == false) {
            this.showToast("数据写入错误");
        }

    }

    /**
     * Posts a Member/logout request with the given token and userid. If either is null it sends
     * message 4 instead, which only closes the progress dialog. The model's reply is not read
     * here.
     */
    class LogoutThread implements Runnable {
        private String userid;
        private String token;

        public LogoutThread(String userid, String token) {
            this.userid = userid;
            this.token = token;
        }

        public void run() {
            Log.d("ecsh", "token and userid: " + this.token + " " + this.userid);
            if (this.token == null || this.userid == null) {
                handler.sendEmptyMessage(4);
                return;
            }
            Model model = new Model(MyProfileActivity.this, networkState);
            model.select(new PostData()
                    .add("m", "Member")
                    .add("a", "logout")
                    .add("token", token)
                    .add("userid", userid));
        }
    }

    /**
     * The file the upload thread posts. It first points at the camera file or gallery path, then
     * saveBitmap replaces it with the re-encoded copy. It is null when no upload is pending or the
     * write failed.
     */
    private File uploadFile;

    /**
     * Both sources end in tmpBitMap; it is cropped, scaled, rewritten by saveBitmap, and then the
     * upload thread starts. If no bitmap was decoded or saved, nothing is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap tmpBitMap = null;
        if (TAKE_PHOTO_ID == requestCode) {

            if (Activity.RESULT_OK != resultCode) {
                // 操作取消
                return;
            }

            if (file != null) {

                try {
                    // Decodes the full-size photo. The cast assumes Drawable.createFromPath
                    // returned a BitmapDrawable. Very large photos can throw OutOfMemoryError,
                    // which the catch below turns into a toast.
                    Drawable d = Drawable.createFromPath(file.toString());
                    BitmapDrawable bd = (BitmapDrawable) d;
                    tmpBitMap = bd.getBitmap();
                    // Marks an upload as pending; saveBitmap later points this at its own output.
                    uploadFile = file;
                    Log.d("ecsh", "图片保存成功");

                } catch (OutOfMemoryError e) {
                    Toast.makeText(MyProfileActivity.this, "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
                    file.delete();
                    file = null;
                }
            }

        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // 相册图片.
            Uri selectedImage = data.getData();
            // The DATA column of MediaStore gives a filesystem path for the picked content Uri.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            // A null or empty path means the pick cannot be read as a file. The cursor is closed
            // before returning.
            if (picturePath == null || picturePath.equals("")) {
                Toast.makeText(MyProfileActivity.this, "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show();
                cursor.close();
                return;
            }
            uploadFile = new File(picturePath);
            Log.d("ecsh", "图片路径： " + picturePath);
            cursor.close();
            // Decoded through Common.decodeFile with 300, the same edge length resizeBitmap
            // targets.
            tmpBitMap = Common.decodeFile(picturePath, 300);
        }
        // When nothing was decoded, for example after an out-of-memory catch, the method ends
        // without uploading or showing a message.
        if (tmpBitMap != null) {
            tmpBitMap = resizeBitmap(tmpBitMap);
            saveBitmap(tmpBitMap);
            // saveBitmap sets uploadFile to null when writing failed.
            if (uploadFile == null) {
                Toast.makeText(MyProfileActivity.this, "图片保存失败!!", Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog is shown before the thread starts, so the handler's dismiss on messages
            // 1, 2 and -1 closes it.
            progressDialog.setMessage("图片上传中..");
            progressDialog.show();
            Thread t = new Thread(uploadThread);
            t.start();
        }
    }

    /**
     * Re-encodes as JPEG at quality 100. When `file` is set, the bytes go to a fresh timestamped
     * file; otherwise (a gallery pick, whose original stays as it is) to avatar.jpg in the app's
     * cache. On a failed write uploadFile is null.
     */
    void saveBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps JPEG compression at its least lossy setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            if (file != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
                String dateSfx = df.format(new Date());
                uploadFile = new File(Common.getsdCardPath("/shanping/tmp/").toString() + File.separator + dateSfx + ".jpg");
            } else {
                uploadFile = new File(getCacheDir(), "avatar.jpg");
            }

            FileOutputStream fos = new FileOutputStream(uploadFile);
            // The finally block closes the stream even if write throws. That IOException is then
            // caught below and nulls uploadFile.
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
     * 设置头像
     *
     * @param img
     */
    void setAvatar(String img) {

        // An empty or null URL leaves the current image in place.
        if (img == null || img.equals("")) {
            return;
        }

        // 如果联网，就自动删除原来的
        if (Common.networkChecking(this, false)) {
            // The name is the last path segment; for example ".../a/b/face.jpg" gives "face.jpg".
            // A local file of that name in the module's image folder is deleted, but only while
            // online, so offline viewing keeps its copy.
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

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {

                // A null drawable, or one with no intrinsic width, leaves the current image as it
                // is.
                if (imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
                    imgUserAvatar.setImageDrawable(imageDrawable);
                }
            }
        });

    }

    /**
     * 显示头像上传的弹出框
     */
    void showPhotoUploadDialog() {
        // The dialog stays open during the camera or gallery round trip. Message 1 closes it after
        // a successful upload.
        AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(this);
        photoUploadBuilder.setTitle("修改头像");
        String[] photoUploadItems = new String[]{"拍照上传", "选择手机中的相片"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, photoUploadItems);
        ListView listView = new ListView(this);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the camera item and position 1 is the gallery item, in the order
                // of photoUploadItems.
                switch (position) {
                    case 0:
                        // 拍照上传
                        startCamera();
                        break;
                    case 1:
                        Intent i = new Intent(
                                Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        try {
                            // ActivityNotFoundException means no app handles ACTION_PICK for
                            // images.
                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyProfileActivity.this, "相册不可用!!", Toast.LENGTH_LONG).show();
                        }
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
        photoUploadDialog = photoUploadBuilder.show();
    }

    void closePhotoUploadDialog() {
        // photoUploadDialog is non-null here because an upload can only start from a choice made
        // in that dialog.
        if (photoUploadDialog.isShowing()) {
            photoUploadDialog.dismiss();
        }
    }

    // 设置相片的宽与高
    public Bitmap resizeBitmap(Bitmap bitmap) {
        // 图片高宽
        int newHeight = 300;
        // The target is a square, so width and height share the value 300.
        int newWidth = newHeight;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 裁剪为以短边为边长的正方形
        if (width > height) {
            width = height;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
        } else if (width < height) {
            height = width;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
        }

        // Only larger images are scaled, never enlarged. Continuing the example, 800 gives a scale
        // of 300/800 = 0.375, so the result is 300x300. A 200x400 image becomes 200x200 and is
        // left at that size.
        if (width > newWidth) {
            // 计算压缩的比率
            float scaleWidth = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;

            // 获取想要缩放的matrix
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 获取新的bitmap
            Bitmap newBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    width,
                    height,
                    matrix,
                    true);
            // The cropped intermediate is recycled once the scaled copy exists.
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_my_profile;
    }
}
