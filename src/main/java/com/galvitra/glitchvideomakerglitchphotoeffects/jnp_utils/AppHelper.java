package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galvitra.glitchvideomakerglitchphotoeffects.R;

import java.io.File;

/**
 * Static helpers for the app's name, its output folder, logging and toasts.
 */
public class AppHelper {

    /**
     * The app's folder in the shared Pictures folder, made if it does not exist yet.
     */
    public static String getOutputPath(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getAppName(context));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static void log(Throwable throwable) {
        Log.e("AppHelper", throwable.getMessage(), throwable);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
