/*
 * Lets the user pick a square portrait from the photo album or the camera, crops it, uploads it
 * and passes the resulting URL on. showChooser opens the source dialog, launchSource starts the
 * gallery or camera activity, and onPickResult receives each activity result and either starts the
 * crop or decodes the cropped file. The decoded bitmap sits in a field until a connection test
 * succeeds, and only then does connectCallback upload it. uploadCallback reads the returned URL
 * and hands it to SpecialOrderFragment when that fragment is the current one.
 */
package com.renbenix.plugin.substitute.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment2.SpecialOrderFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvatarPicker implements View.OnClickListener {
    /**
     * Decoded cropped image, written by onPickResult and read later by connectCallback when the
     * upload starts.
     */
    Bitmap bitmap;
    AlertDialog dialog;
    ResultCallback connectCallback;
    ResultCallback uploadCallback;
    private final int pickRequestCode = 0;
    private final int cameraRequestCode = 1;
    private final int cropRequestCode = 1;
    private Activity activity;
    /**
     * Dialog items in click order: index 0 opens the album and index 1 the camera, matching the
     * switch in showChooser.
     */
    private final String[] itemLabels = new String[]{StringResolver.getString(
            R.string.photo_album_), StringResolver.getString(R.string.take_photo)};
    /**
     * photoUri is where the crop writes its output; cropUri is the crop's input, either the
     * camera's tmp.jpg or the gallery item's URI.
     */
    private Uri photoUri, cropUri;
    private String avatarUrl;
    private PopupWindow popupWindow;
    private File photoFile;

    public AvatarPicker(Activity activity) {
        // Runs after the "/app/testconnect" check and ignores the reply body, using success only
        // as the signal to upload.
        connectCallback = new ResultCallback() {
            @Override
            public void processMessage(String message) {

                // Uploads the bitmap kept from the last crop result, so onPickResult must have set
                // it first.
                HostInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap, uploadCallback, "/app/user/uploadportrait");
            }

            @Override
            public void onError(int error) {
                // A failed connection test ends the flow here, so the loading dialog shown before
                // the test has to be closed.
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(
                        R.string.send_photo_error));
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(
                        R.string.send_photo_error));
            }
        };
        uploadCallback = new ResultCallback() {
            @Override
            public void processMessage(String message) {
                // Closes the loading dialog that was opened before the connection test, since this
                // callback ends the whole upload chain.
                LoadingDialog.dismiss();
                UploadFileResult uploadFileResult = JsonUtils.jsonToBean(
                        message, UploadFileResult.class);
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(
                        R.string.upload_photo_success));
                // The URL is stored even when no fragment receives it below.
                avatarUrl = uploadFileResult.getUrl();
                // Only SpecialOrderFragment is told about the upload, and only while it is the
                // fragment FragmentSwitcher last switched to.
                if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SpecialOrderFragment.class.getName())) {
                    SpecialOrderFragment fragment = (SpecialOrderFragment) FragmentSwitcher.getInstance()
                            .getFragmentByTag(SpecialOrderFragment.class.getName());
                    fragment.onImageUploaded(avatarUrl);
                }
            }

            @Override
            public void onError(int error) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(
                        R.string.send_photo_error));
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(
                        R.string.send_photo_error));
            }
        };
        // The callbacks reference fields rather than this activity, so building them before the
        // assignment does not matter.
        this.activity = activity;
    }


    public void showChooser() {
        // Hides the back button for as long as the dialog is up; both the cancel button and the
        // dismiss listener show it again.
        CommonUtils.hideAppBackBtn();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(StringResolver.getString(R.string.set_icon))
                .setItems(itemLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                launchSource(pickRequestCode);
                                break;
                            case 1:
                                launchSource(cameraRequestCode);
                                break;

                            default:
                                break;
                        }
                    }

                })

                .setNegativeButton(StringResolver.getString(R.string.cancel_),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CommonUtils.showAppBackBtn();
                                CommonUtils.hideBottomUIMenu();
                            }
                        }).show();

        // Runs after show(), because the dialog's window has to exist before its UI flags can be
        // changed.
        CommonUtils.hideDialogUIMenu(dialog);
        // Also fires when an item is picked or the dialog is cancelled outside the buttons, so the
        // back button comes back on every exit path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        });
    }

    /**
     * Takes pickRequestCode or cameraRequestCode; any other value is treated as the camera. Any
     * exception is printed and no activity is started.
     */
    private void launchSource(int which) {
        try {
            File path;
            // Uses shared external storage when it is mounted, otherwise a folder with the same
            // relative path under the app's private files directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                path = new File(Environment.getExternalStorageDirectory(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!path.exists()) {
                    path.mkdirs();
                }
            } else {
                path = new File(this.activity.getFilesDir().getAbsolutePath(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!path.exists()) {
                    path.mkdirs();
                }
            }
            // Gives a 14-digit name with one-second resolution, so two launches in the same second
            // reuse the same file name.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + ".jpg";
            // The crop is told to write into this file, and onPickResult checks whether it exists
            // to tell a finished crop apart from a fresh gallery pick.
            photoFile = new File(path, fileName);
            photoUri = Uri.fromFile(photoFile);
            // The same fixed tmp.jpg is reused on every launch, and the camera overwrites it.
            File tempFile = new File(path, "tmp.jpg");
            cropUri = Uri.fromFile(tempFile);

            if (which == pickRequestCode) {
                Intent intent = createPickIntent();
                this.activity
                        .startActivityForResult(intent, pickRequestCode);
            } else {
                // The camera writes its full-size photo to tmp.jpg through EXTRA_OUTPUT, and
                // startCrop later uses that file as the crop input.
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                this.activity.startActivityForResult(intent,
                        cameraRequestCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an ACTION_PICK intent limited to image MIME types, so the picker offers only images.
     */
    public Intent createPickIntent() {

        Intent picImage = new Intent(Intent.ACTION_PICK, null);

        picImage.setType("image/*");

        return picImage;

    }

    /**
     * Asks the crop activity for a 1:1 selection scaled to 320 by 320 and saved as JPEG.
     */
    private void configureCrop(Intent cropIntent) {
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 320);
        cropIntent.putExtra("outputY", 320);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("scale", true);
        // With return-data false, the cropped image is not returned in the result intent but
        // written to photoUri, where onPickResult looks for it.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
    }

    // The crop result comes back under the pick request code, where the cropped file is uploaded.
    private void startCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cropUri, "image/*");
        configureCrop(intent);
        this.activity.startActivityForResult(intent, pickRequestCode);
    }

    /**
     * Handles every result of the activities started here and must be called from the activity's
     * result handling. A pick result comes either from the gallery or from the crop, and the two
     * are told apart by whether photoFile already exists.
     */
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case pickRequestCode:
                try {
                    // The crop's output file exists only after a crop has finished, so this branch
                    // is the final step before uploading.
                    if (photoUri != null && photoFile.exists()) {
                        // Can be null if the file can't be opened or decoded, and that null is
                        // still what gets uploaded.
                        bitmap = decodeBitmap(photoUri);
                        LoadingDialog.show("");
                        // Tests the connection first, and connectCallback then performs the actual
                        // upload.
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);
                        return;
                    }
                    // For a gallery pick, the chosen item's URI becomes the crop input in place of
                    // tmp.jpg.
                    cropUri = data.getData();
                    startCrop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // For a camera result, crop the captured tmp.jpg only when the capture succeeded.
            case cameraRequestCode:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        startCrop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the share and cancel buttons of a popup: share uploads the bitmap currently
        // held, and cancel restores the back button and bottom UI state.
        switch (v.getId()) {

            case R.id.btn_share:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadingDialog.show("");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);
                break;
            case R.id.btn_cancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
                break;

        }
    }

    /**
     * Returns null if the stream can't be opened or the data isn't a decodable image. The stream
     * is closed automatically by try-with-resources.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = this.activity
                .getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
