/*
 * Lets the user replace the avatar with a camera shot or a gallery picture, cropped square by the
 * system crop screen, then uploaded. The submit button shows a menu; openCamera or openGallery
 * starts an activity for a result; onActivityResult hands the picture to cropImage, whose output
 * is written to tempPhotoFile. When the crop returns, that file is decoded, deleted and re-saved
 * as a JPEG in cropPhotoFile, and uploadAvatar sends that path. After a successful upload,
 * fetchAvatarUrl stores the server URL under the "photo" preference and shows it. The two files
 * and three request codes tie these callbacks together.
 */
package com.alretec.reader.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.adapter.user.LoginResponseCallback;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.zendevan.library.UserCenter;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.request.Request;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改头像
 */
public class ChangePhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TEMP_PHOTO_NAME = "temp_head_photo.jpg";
    private static final String CROP_PHOTO_NAME = "crop_head_photo.jpg";
    /**
     * The three request codes let onActivityResult tell which step has returned.
     */
    private static final int REQUEST_CAMERA = 0x001; //相机拍摄头像
    private static final int REQUEST_GALLERY = 0x002; //相册选取头像
    private static final int REQUEST_CROP = 0x003; //裁剪
    private static final String LOG_TAG = "ChangePhotoActivity";

    private File tempPhotoFile; //临时文件,用来保存拍照原图及裁剪结果
    private File cropPhotoFile; //保存本地裁剪的图片
    private Base2345ImageView avatarView; //头像View
    private RelativeLayout menuLayout; //选择相机或相册的弹窗
    private UserManager userManager;
    /**
     * Upper bound for the crop output size. Camera crops use these values as they are, and gallery
     * crops are clamped to them.
     */
    private final int avatarWidth = 200;
    private final int avatarHeight = 200;
    private SharedPreferences prefs;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.user_change_photo_activity);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle("头像");
    }

    @Override
    protected void onInitView() {
        TextView photoCancelBtn = (TextView) findViewById(R.id.photo_cancel_btn);
        RelativeLayout useCamera = (RelativeLayout) findViewById(R.id.useCamera);
        RelativeLayout useGallery = (RelativeLayout) findViewById(R.id.useGallery);
        RelativeLayout cancelMenu = (RelativeLayout) findViewById(R.id.cancel_menu);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        avatarView = (Base2345ImageView) findViewById(R.id.avatarView);
        Button submitBtn = (Button) findViewById(R.id.submitBtn); //"上传头像"按钮
        photoCancelBtn.setOnClickListener(this);
        useCamera.setOnClickListener(this);
        useGallery.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        cancelMenu.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        userManager = UserManager.getInstance();
        prefs = MainApplication.getSharePrefer();
        // Both files live under ROOT_DIR/wtzwReader. They are created here and used by every later
        // callback, so onInitData must run before any menu action.
        tempPhotoFile = new File(AppConstants.ROOT_DIR + "/wtzwReader", TEMP_PHOTO_NAME);
        cropPhotoFile = new File(AppConstants.ROOT_DIR + "/wtzwReader", CROP_PHOTO_NAME);
        //将本地头像覆盖在默认图片上
        String avatarUrl = prefs.getString("photo", "");
        int isAutoRegister = prefs.getInt("is_auto_register", 0);
        //判断是否为通过手机自动注册的用户 如果是则不显示头像
        if (isAutoRegister == 0) {
            int uid = prefs.getInt("passid", 0);
            // The stored URL is shown only when it is non-empty and a nonzero passid is saved;
            // otherwise an empty URI is set.
            if (!TextUtils.isEmpty(avatarUrl) && uid != 0) {
                avatarView.setImageURI(avatarUrl);
            } else {
                avatarView.setImageURI("");
            }
        }
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(LOG_TAG, "onActivityResult___requestCode___" + requestCode + "__resultCode__" + resultCode + "__data__" + data);
        Log.i(LOG_TAG, "onActivityResult___RESULT_CANCELED >>>" + Activity.RESULT_CANCELED);
        //获取本地图片
        if (requestCode == REQUEST_GALLERY) {
            // Each cancelled branch returns early, so super.onActivityResult is not reached for
            // those results.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (data != null && data.getData() != null) {
                int width = avatarWidth;
                int height = avatarHeight;
                final Uri uri = data.getData();
                try {
                    // The whole picture is decoded only to read its size; the bitmap is recycled
                    // right after.
                    Bitmap mBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    if (mBitmap != null) {
                        width = mBitmap.getWidth();
                        height = mBitmap.getHeight();
                        // Each side is capped at 200; for example, a 1000x120 picture gives a
                        // 200x120 crop and a 150x400 one gives 150x200. A nonpositive size also
                        // falls back to 200.
                        if (width <= 0 || width >= avatarWidth) {
                            width = avatarWidth;
                        }
                        if (height <= 0 || height >= avatarHeight) {
                            height = avatarHeight;
                        }
                        mBitmap.recycle();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                cropImage(uri, width, height, REQUEST_GALLERY);
            }
        } else if (requestCode == REQUEST_CAMERA) {//调用相机
            //用户选择"取消"按钮
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // The camera wrote its shot into tempPhotoFile through EXTRA_OUTPUT, so that file is
            // the crop input.
            if (hasSdcard() && tempPhotoFile != null) {
                final Uri pUri = Uri.fromFile(tempPhotoFile);
                cropImage(pUri, avatarWidth, avatarHeight, REQUEST_CAMERA);
            } else {
                ToastUtil.showToast("未找到存储卡，无法存储照片");
            }
        } else if (requestCode == REQUEST_CROP) {//裁剪
            //用户选择"取消"按钮
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            try {
                // cropImage set tempPhotoFile as the crop output, so the cropped picture is read
                // back from there.
                final Uri uri = Uri.fromFile(tempPhotoFile);
                final Bitmap mBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                // Deleting only after decoding keeps the bitmap in memory; the delete result is
                // just logged.
                boolean deleteResult = tempPhotoFile.delete();
                Logger.info(LOG_TAG,"uri：" + uri.toString() + "ready save upload " + deleteResult);
                //保存图片
                final boolean saveBitmap = saveBitmap(mBitmap);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    Logger.info(LOG_TAG,"mBitmap recycle");
                    mBitmap.recycle();
                }
                //将本地图片上传至服务器
                if (saveBitmap) {
                    String avatorPath = Uri.fromFile(cropPhotoFile).getPath();
                    uploadAvatar(avatorPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for every non-cancelled result and for unknown request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_cancel_btn://"取消"按钮
                menuLayout.setVisibility(View.GONE);
                break;

            case R.id.useCamera://调用相机拍摄照片
                CommonMethod.reportEvent(this, "avatar_modifyavatar_picture");
                menuLayout.setVisibility(View.GONE);
                openCamera();
                break;

            case R.id.useGallery://从相册选取照片
                CommonMethod.reportEvent(this, "avatar_modifyavatar_photo");
                menuLayout.setVisibility(View.GONE);
                openGallery();
                break;

            case R.id.cancel_menu:
                CommonMethod.reportEvent(this, "avatar_modifyavatar_cancle");
                menuLayout.setVisibility(View.GONE);
                break;

            case R.id.submitBtn://弹出选择框('相机、相册、取消')
                CommonMethod.reportEvent(this, "avatar_modifyavatar");
                menuLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 打开相机调用系统相机拍照
     */
    public void openCamera() {
        if (hasSdcard()) {
            Intent imageCaptureIntent = new Intent();
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            //将拍照结果保存至临时文件的Uri中
            Uri uri = Uri.fromFile(tempPhotoFile);
            if (Build.VERSION.SDK_INT >= 24) {
                imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.alretec.reader.fileprovider", tempPhotoFile);
            }
            Log.i(LOG_TAG, "useCamera：" + uri.toString());
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imageCaptureIntent, REQUEST_CAMERA);
        } else {
            ToastUtil.showToast("未找到存储卡，无法存储照片");
        }
    }

    /**
     * 打开系统相册
     */
    public void openGallery() {
        Log.i(LOG_TAG, "gallery");
        final Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        choosePictureIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // If no app can handle the pick intent, the tap does nothing.
        if (choosePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(choosePictureIntent, REQUEST_GALLERY);
        }
    }

    /**
     * 设置裁剪的宽，高，输出到指定文件，保留纵横比乘数（这里是1:1）
     *
     * @param uri            原图uri
     * @param outputHeight   裁剪后高
     * @param outputWidth    裁剪后宽
     * @param requestCropKey 本次裁剪调用的方式
     */
    private void cropImage(Uri uri, int outputWidth, int outputHeight, int requestCropKey) {
        Log.i(LOG_TAG, "__uri：" + uri);
        // The crop intent asks for a 1:1 JPEG of the given size. With return-data false the result
        // is written to the output file rather than returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Only the camera's file needs the content URI; a gallery URI is passed on as received.
        if (requestCropKey == REQUEST_CAMERA && Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.alretec.reader.fileprovider", tempPhotoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The output goes back into tempPhotoFile, overwriting the camera original, which the
        // REQUEST_CROP branch then reads.
        Uri outputUri = Uri.fromFile(tempPhotoFile);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputWidth);// 输出图片大小
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        //不通过intent返回数据,裁剪结果写入输出文件
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 上传头像
     *
     * @param avatorPath 生成的裁剪文件路径
     */
    private void uploadAvatar(String avatorPath) {
        Logger.info(LOG_TAG,"uploadAvator avatorPath___" + avatorPath);
        final String uid = UserManager.getInstance().getUid();
        // If the upload request can't be built, nothing is sent and no message is shown.
        Request request = UserCenter.getInstance().buildAvatarUpload(uid, avatorPath);
        if (request != null) {
            request.execute(new LoginResponseCallback(this, "正在上传头像") {
                @Override
                public void onResponse(UserCenterResult result) {
                    super.onResponse(result);
                    // The new avatar URL is fetched only after the upload succeeds.
                    fetchAvatarUrl();
                    ToastUtil.show("上传头像成功");
                    BookApi.fetchRemote("userAvatar", null);
                }

                @Override
                public void onError(okhttp3.Request request, UserCenterResult result) {
                    super.onError(request, result);
                    ToastUtil.showToast(result.message);
                }
            });
        }
    }

    /**
     * 获取服务器端头像的url,并保存在本地配置中
     */
    private void fetchAvatarUrl() {
        Logger.info(LOG_TAG,"getUserAvatorAUrl");
        final String uid = userManager.getUid();
        Request request = userManager.getAvatarRequest(uid);
        if (request != null) {
            request.execute(new LoginResponseCallback(this, "正在获取头像") {
                @Override
                public void onResponse(UserCenterResult result) {
                    super.onResponse(result);
                    try {
                        // The result's data is parsed as JSON and its "url" field is read. A parse
                        // error leaves the preference and the view unchanged.
                        JSONObject jsonObject = new JSONObject(result.data);
                        String avatarUrl = jsonObject.optString("url");
                        if (TextUtils.isEmpty(avatarUrl)) {
                            ToastUtil.showToast("无法获取头像");
                        } else {
                            Logger.info(LOG_TAG,"the url is：" + avatarUrl);
                            // apply writes the preference asynchronously; the view is updated
                            // right away and does not wait for the write.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("photo", avatarUrl);
                            edit.apply();
                            // On API 11 and above the view loads the new URL; below that
                            // setExitSwichLayout is called instead.
                            if (Build.VERSION.SDK_INT >= 11) {
                                avatarView.setImageURI(avatarUrl);
                            } else {
                                setExitSwichLayout();
                            }
                        }
                    } catch (JSONException e1) {
                    }
                }

                @Override
                public void onError(okhttp3.Request request, UserCenterResult result) {
                    super.onError(request, result);
                    ToastUtil.showToast("获取头像失败:" + result.message);
                }
            });
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into cropPhotoFile, creating the File object if it
     * is null. It returns the compress result, or false on a null bitmap or any exception. A
     * non-null bitmap is always recycled and the stream closed, so callers must not use the bitmap
     * afterwards.
     */
    private boolean saveBitmap(Bitmap mBitmap) {
        if (mBitmap != null) {
            boolean saveResult = false;
            if (cropPhotoFile == null) {
                cropPhotoFile = new File(AppConstants.ROOT_DIR + "/wtzwReader", CROP_PHOTO_NAME);
            }
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(cropPhotoFile);
                saveResult = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                Logger.debug("ChangePhotoActivity", "Compress bitmap " + (saveResult ? "succeed" : "failed"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mBitmap.recycle();
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return saveResult;
        }
        return false;
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        Log.i(LOG_TAG, "hasSdcard");
        // Only MEDIA_MOUNTED counts; read-only or any other storage state returns false, which
        // blocks the camera path.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
