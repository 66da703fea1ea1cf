/*
 * Plays one saved video in a loop and lets the user pause and resume it, go back, delete it after
 * a confirmation dialog, or share it. The path comes from the "path" intent extra and feeds
 * playVideo, the delete handler and the share handler. Pausing records the playback position in
 * stopPosition, and resuming seeks back to it before starting. The volume is set through setVolume
 * each time the player is prepared and each time a loop restarts.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.FileHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.ShareHelper;

public class VideoPreviewActivity extends Activity {
    private String path;
    private Context mContext;
    private VideoView vvPreview;
    private ImageView ivDelete, ivShare;
    private ImageView imgBack, ivPlay;
    private LinearLayout linearBottom;
    /**
     * Milliseconds into the video where the last pause happened; it starts at 0, so resuming
     * before any pause seeks to the beginning.
     */
    private int stopPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        mContext = VideoPreviewActivity.this;
        path = getIntent().getStringExtra("path");

        ui();
        myClickListener();
        playVideo(path);
    }

    private void myClickListener() {
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will perform: play while paused, pause
                // while playing.
                if (vvPreview.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.play);
                    vvPreview.pause();
                    // Read after pausing, so a later resume continues from the same point.
                    stopPosition = vvPreview.getCurrentPosition();
                } else {
                    ivPlay.setImageResource(R.drawable.pause);
                    // Example: paused at 4200 ms, the next tap seeks to 4200 and starts from
                    // there.
                    vvPreview.seekTo(stopPosition);
                    vvPreview.start();
                }
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideoPreviewActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deletedialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView yesButton = dialog.findViewById(R.id.btnyes);
                // The shared delete layout is reused; only its message text is swapped for the
                // video wording.
                TextView tv1 = dialog.findViewById(R.id.text1);
                tv1.setText(getString(R.string.delete_vid));
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The video file goes through the same FileHelper call the photo screen
                        // uses.
                        FileHelper.deleteImage(path);
                        Toast.makeText(mContext, R.string.del_video, Toast.LENGTH_SHORT).show();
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
                ShareHelper.shareVideo(mContext, path);
            }
        });
    }

    private void ui() {
        TextView tv = findViewById(R.id.tv_heading);
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light.otf");
        tv.setTypeface(face);
        vvPreview = findViewById(R.id.vv_preview);
        ivPlay = findViewById(R.id.iv_play);
        imgBack = findViewById(R.id.imgBack);
        linearBottom = findViewById(R.id.linear_bottom);

        ivShare = findViewById(R.id.iv_share);
        ivDelete = findViewById(R.id.iv_delete);
    }

    private void playVideo(final String filePath) {

        vvPreview.setVideoURI(Uri.parse(filePath));
        // The MediaPlayer is only handed over once preparation is done, so the volume is set here
        // and not earlier.
        vvPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVolume(mp, 50);
            }
        });
        vvPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Calling start from the completed state plays from the beginning, which makes the
                // video loop; the volume is applied again before the restart.
                setVolume(mp, 50);
                vvPreview.start();
            }
        });

        // VideoView holds this start request until preparation finishes, then begins playback.
        vvPreview.start();

    }

    private void setVolume(MediaPlayer mp, int volume) {
        int maxVolume = 100;
        // Example: volume 50 gives currVolume 50 and gain 1 - ln 50 / ln 100 ≈ 1 - 0.85 = 0.15.
        // Volume 100 gives currVolume 0 and gain 1.0. Volume 99 gives currVolume 1, and since ln 1
        // = 0 the gain is also 1.0.
        int currVolume = maxVolume - volume;
        // logarithmic volume scale; full volume when nothing is subtracted
        float gain = (float) (1 - (currVolume > 0 ? Math.log(currVolume) : 0.0) / Math
                .log(maxVolume));
        // The same gain goes to the left and right channels, on MediaPlayer's 0.0 to 1.0 scale.
        mp.setVolume(gain, gain);
    }
}
