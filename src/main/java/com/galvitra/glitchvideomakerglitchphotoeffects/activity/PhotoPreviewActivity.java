/*
 * Shows one saved image full screen and lets the user go back, delete it after a confirmation
 * dialog, or share it. The image path arrives as the "path" intent extra and is kept in a field.
 * The image loader, the delete handler and the share handler all reuse that path. onCreate must
 * run ui() before myClickListener(), because the listeners are attached to the views that ui()
 * looks up.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.FileHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.ShareHelper;

public class PhotoPreviewActivity extends Activity {

    private String path;
    private Context mContext;
    private ImageView ivPreview;
    private ImageView ivDelete, ivShare;
    private ImageView imgBack;
    private LinearLayout linearBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        mContext = PhotoPreviewActivity.this;
        // Null if the launching intent carries no "path" extra; every later use of the field
        // receives that same value.
        path = getIntent().getStringExtra("path");

        ui();
        myClickListener();
        // Glide decodes the file off the main thread and sets it into the preview once ready, so
        // onCreate returns before the image appears.
        Glide.with(mContext).load(path).into(ivPreview);

    }

    private void myClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so nothing from an earlier confirmation
                // carries over.
                final Dialog dialog = new Dialog(PhotoPreviewActivity.this);
                // The no-title feature has to be requested before setContentView, as the window
                // framework requires.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deletedialog);
                // A transparent window background lets the dialog layout draw its own shape
                // instead of sitting on the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView yesButton = dialog.findViewById(R.id.btnyes);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then the file is removed through the
                        // helper, the user is told, and the back action leaves the preview.
                        FileHelper.deleteImage(path);
                        Toast.makeText(mContext, R.string.del_img, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
                ImageView noButton = dialog.findViewById(R.id.btnno);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareImage(mContext, path);
            }
        });
    }

    private void ui() {

        TextView tv = findViewById(R.id.tv_heading);
        // The typeface is loaded from the app's assets folder each time the screen is created and
        // is applied only to the heading.
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light.otf");
        tv.setTypeface(face);
        ivPreview = findViewById(R.id.img_preview);
        imgBack = findViewById(R.id.imgBack);
        linearBottom = findViewById(R.id.linear_bottom);

        ivShare = findViewById(R.id.iv_share);
        ivDelete = findViewById(R.id.iv_delete);
    }
}
