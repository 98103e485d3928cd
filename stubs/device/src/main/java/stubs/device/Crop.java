// Stand-in for the gallery's crop screen: the shell's `crop` saves the crop the app asked for last
// ("com.android.camera.action.CROP", started for a result): the middle square of the picture at its data URI,
// scaled to outputX x outputY, is written as a JPEG where EXTRA_OUTPUT points, and the app gets RESULT_OK.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

final class Crop {
    static final String ACTION = "com.android.camera.action.CROP";

    private Crop() {
    }

    static void save(Device d) {
        Intent request = null;
        for (Intent i : d.outside) {
            if (ACTION.equals(i.getAction())) request = i;
        }
        if (request == null) throw new IllegalStateException("crop: the app asked for no crop");
        Bitmap picture = BitmapFactory.decodeFile(request.getData().getPath());
        if (picture == null) throw new IllegalStateException("crop: no picture at " + request.getData());
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        int w = request.getIntExtra("outputX", side), h = request.getIntExtra("outputY", side);
        Bitmap out = Bitmap.createScaledBitmap(square, w, h, true);
        Uri to = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(to.getPath())) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Activity top = d.top();
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, new Intent());
        d.pump();
    }
}
