/*
 * Builds ACTION_SEND chooser intents that hand an image or video to another app. The methods that
 * take a path turn it into a URI in one of two ways. Above Lollipop they get a content URI from
 * FileProvider, and on older levels they use a plain file URI. The Uri overload of shareVideo
 * passes the caller's URI through unchanged. No state is kept, and each call builds a fresh intent
 * and starts the chooser from the given Context.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareHelper {

    /**
     * Delegates with a null message, so the text extra is null. Any exception is printed and
     * swallowed rather than thrown, such as FileProvider rejecting a path outside its configured
     * roots.
     */
    public static void shareImage(Context context,String fileName) {

        try {
            shareImage(context,fileName,null);
        } catch (Exception e) {
            e.printStackTrace();


        }
    }
    public static void shareImage(Context context,String fileName, String message) {

        File imageFile = new File(fileName);

        // Newer platforms reject file URIs passed to other apps, which is why the content URI
        // branch covers them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { //use this if Lollipop_Mr1 (API 22) or above
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority must match a FileProvider declared for this app, and the file must sit
            // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(context, "com.galvitra.glitchvideomakerglitchphotoeffects.provider", imageFile);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            context.startActivity(Intent.createChooser(intent, "Share image using"));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri path = Uri.fromFile(imageFile);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            context.startActivity(Intent.createChooser(intent, "Share image using"));
        }
    }

    /**
     * The URI is forwarded as given, with no version check, so the caller must supply one the
     * receiving app can open.
     */
    public static void shareVideo(Context context,Uri fileUri, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        context.startActivity(Intent.createChooser(intent, "Share video using"));
    }

    /**
     * Branches like shareImage but sets no text extra and has no try/catch, so getUriForFile
     * failures reach the caller.
     */
    public static void shareVideo(Context context,String fileName) {

        File videoFile = new File(fileName);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { //use this if Lollipop_Mr1 (API 22) or above
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri videoURI = FileProvider.getUriForFile(context, "com.galvitra.glitchvideomakerglitchphotoeffects.provider", videoFile);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, videoURI);

            context.startActivity(Intent.createChooser(intent, "Share video using"));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri path = Uri.fromFile(videoFile);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, path);

            context.startActivity(Intent.createChooser(intent, "Share video using"));
        }
    }

}
