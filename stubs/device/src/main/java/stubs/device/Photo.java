// Stand-in for the camera and gallery apps: the shell's `photo FILE` answers the app's latest request for a picture
// made outside the app (ACTION_IMAGE_CAPTURE, ACTION_PICK or ACTION_GET_CONTENT, started for a result) with that
// image file: the camera writes it where EXTRA_OUTPUT points, the gallery hands back its file:// URI.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

final class Photo {
    private Photo() {
    }

    static void answer(Device d, String file) {
        Intent request = null;
        for (Intent i : d.outside) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) || Intent.ACTION_PICK.equals(i.getAction())
                    || Intent.ACTION_GET_CONTENT.equals(i.getAction())) request = i;
        }
        if (request == null) throw new IllegalStateException("photo: the app asked for no picture");
        Uri image = Uri.fromFile(Paths.get(file).toAbsolutePath().toFile());
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                if (out != null) Files.copy(Paths.get(file), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            result.setData(image);
        }
        Activity top = d.top();
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, result);
        d.pump();
    }
}
