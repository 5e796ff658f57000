/*
 * Stand-in for the app's album module (the picture picker): picking hands back a picture file as
 * if the user had chosen it, a small plain picture it makes in the cache folder. No photos are
 * read from the device.
 */
package album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Album {
    public interface PickListener {
        /** The picture chosen: its file. */
        void onPicked(String path);
    }

    private Album() {
    }

    /** Picks a picture; the listener hears on the main thread, and not at all when none was made. */
    public static void pick(Context context, PickListener listener) {
        File dir = new File(context.getCacheDir(), "album");
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPicked(file.getPath()));
    }
}
