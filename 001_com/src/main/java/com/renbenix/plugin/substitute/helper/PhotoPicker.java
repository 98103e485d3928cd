package com.renbenix.plugin.substitute.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obtenix.qmsdk.conversation.ConversationMethod;
import com.obtenix.qmsdk.listener.Conversation;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a picture from the gallery or the camera. Made with an avatar view, it crops the picture
 * to a square, uploads it as the user's photo and shows it there; made with null, it sends the
 * picture to the friend whose topic is set (the friend id is the global "curfriend"). The screen
 * must pass its activity results to onActivityResult.
 */
public class PhotoPicker {

    private static final int PICK = 0;
    private static final int CAMERA = 1;
    private static final int CROP = 2;

    private final Activity activity;
    private final CircleImageView avatarView;
    private String topic;
    private AlertDialog dialog;
    private File cameraFile, cropFile;

    public PhotoPicker(Activity activity, CircleImageView avatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
    }

    /** The topic of the friend a picked picture is sent to. */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTargetTopic(String topic) {
        setTopic(topic);
    }

    public void setImagePath(String topic) {
        setTopic(topic);
    }

    public void show() {
        showPicker(StringResolver.getString(R.string.set_icon));
    }

    public void showPicker(String title) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(new String[]{StringResolver.getString(R.string.photo_album_),
                        StringResolver.getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launch(which == 0 ? PICK : CAMERA);
                    }
                })
                .setNegativeButton(StringResolver.getString(R.string.cancel_), null)
                .show();
    }

    public void showDialog(String title) {
        showPicker(title);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void launch(int source) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), CommonUtils.getAppParentFileName() + "/temp");
        } else {
            dir = new File(activity.getFilesDir(), CommonUtils.getAppParentFileName() + "/temp");
        }
        dir.mkdirs();
        cameraFile = new File(dir, "tmp.jpg");
        cropFile = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
        if (source == PICK) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            activity.startActivityForResult(intent, PICK);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            activity.startActivityForResult(intent, CAMERA);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        Uri picked;
        switch (requestCode) {
            case PICK:
                if (data == null || data.getData() == null) return;
                picked = data.getData();
                break;
            case CAMERA:
                picked = Uri.fromFile(cameraFile);
                break;
            case CROP:
                upload(decode(Uri.fromFile(cropFile)));
                return;
            default:
                return;
        }
        if (avatarView != null) {
            crop(picked);
        } else {
            send(decode(picked));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** A 320x320 JPEG written to cropFile. */
    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP);
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void upload(final Bitmap picture) {
        if (picture == null) return;
        LoadingDialog.show("");
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(picture, new ResultCallback() {
            @Override
            public void processMessage(String message) {
                LoadingDialog.dismiss();
                UploadFileResult result = JsonUtils.jsonToBean(message, UploadFileResult.class);
                HostInterfaceManager.getHostApplicationItf().get_me().setUser_photo(result.getUrl());
                avatarView.setImageBitmap(picture);
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.upload_photo_success));
            }

            @Override
            public void onError(int error) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_photo_error));
            }
        }, "/app/user/uploadportrait");
    }

    private void send(Bitmap picture) {
        if (picture == null) return;
        long friendId = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        ConversationMethod.sendPhoto(friendId, topic, picture, new Conversation.sendMsgListener() {
            @Override
            public void uploadStart() {
                LoadingDialog.show("");
            }

            @Override
            public void uploadComplete(MsgInfo info) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));
                // the sent picture shows in the friend's history (type 9: my picture)
                VideoHistory history = new VideoHistory();
                history.setContactid(info.getReceiver_uid() + "");
                history.setTime(info.getTime());
                history.setDuration(0);
                history.setVideomessagefile("");
                history.setMsg_content(info.getMsg_content());
                history.setMsg_type(9);
                history.setIsvideomessage(0);
                history.setReadflag(0);
                HostInterfaceManager.getHostApplicationItf().addHistory(activity,
                        PreferenceUtil.getInstance().getIdentity() + ".db", history);
            }

            @Override
            public void uploadFailure(int errorCode) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_photo_error));
            }
        });
    }
}
