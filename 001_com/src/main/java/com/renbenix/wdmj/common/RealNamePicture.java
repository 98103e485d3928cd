package com.renbenix.wdmj.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 实名认证的身份证照片：拍照或从相册选一张，显示在 imageView 里；提交前存成文件上传。
 * 结果经 SubContactFragment → RealNamePager.onActivityResult 转到这里。
 */
public class RealNamePicture {

    private static final int PICK = 301;
    private static final int CAMERA = 302;

    private final Activity activity;
    private final ImageView imageView;
    private final File cameraFile;

    public RealNamePicture(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
        cameraFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "idcard_camera.jpg");
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{StringResolver.getString(R.string.take_photo),
                        StringResolver.getString(R.string.photo_album_)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                            activity.startActivityForResult(intent, CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, PICK);
                        }
                    }
                })
                .setNegativeButton(StringResolver.getString(R.string.cancel_), null)
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri;
        if (requestCode == CAMERA) {
            uri = Uri.fromFile(cameraFile);
        } else if (requestCode == PICK && data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把图存成 JPEG 文件（每次覆盖同一个），失败时返回 null。
     */
    public File saveBitmapFile(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
