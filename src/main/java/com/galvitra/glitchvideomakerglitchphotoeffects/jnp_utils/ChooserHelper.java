package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the system's image chooser; the pick comes back to the activity's onActivityResult with
 * the request code.
 */
public class ChooserHelper {

    public static void chooseImage(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select image"), requestCode);
    }
}
