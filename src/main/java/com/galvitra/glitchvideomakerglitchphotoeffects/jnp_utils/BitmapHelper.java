package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that read a bitmap from a local file and save one as a JPEG.
 */
public class BitmapHelper {

    /**
     * Decodes the local file that the Uri names, such as the image that uCrop writes; null when it
     * cannot be read.
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Writes the bitmap as a JPEG into the folder, made if needed, and has the media scanner add
     * it to the gallery.
     */
    public static void saveImage(Context context, Bitmap bitmap, String folder, String fileName) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
