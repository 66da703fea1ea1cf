/*
 * Lists saved video paths in a RecyclerView, showing a frame taken from each video with a centred
 * play icon on top. Each bind starts a LoadVideoThumb task that extracts the frame off the main
 * thread and then hands the bitmap to Glide on the main thread. Cell height follows the display
 * width as in the photo list. Taps send the adapter position to the RVClickListener given to the
 * constructor.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.DisplayHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.CategoryHolder> {
    ArrayList<String> videoList = new ArrayList<>();
    Context mContext;
    public RVClickListener clickListener;
    int width;

    public VideoAdapter(Context context, ArrayList<String> videoList, RVClickListener clickListener) {

        this.mContext = context;
        this.videoList = videoList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false);
        final CategoryHolder holder = new CategoryHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so a recycled holder reports the row it shows
                // now.
                clickListener.onItemClick(holder.getPosition());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {


        // A new task runs on every bind, including rebinds while scrolling, and each task writes
        // into the ImageView it was given.
        new LoadVideoThumb(holder.icon, videoList.get(position)).execute();

        // Example: a width of 1080 and 8 px category_padding give 540 - 16 = 524 px.
        holder.icon.getLayoutParams().height = DisplayHelper.getDisplayWidth(mContext) / 2 -
                (int) mContext.getResources().getDimension(R.dimen.category_padding) * 2;


        // The play icon scales from a 1080 x 1920 reference. A 720 x 1280 screen gives
        // 720*100/1080 = 66 by 1280*100/1920 = 66 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 100 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        // Centred in the RelativeLayout cell, so it sits over the middle of the thumbnail.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.play.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView play;

        public CategoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category_icon);
            play = itemView.findViewById(R.id.iv_play);
        }

    }

    /**
     * Holds the target view and the path, and stores the frame produced in doInBackground for
     * onPostExecute to read.
     */
    public class LoadVideoThumb extends AsyncTask<Void, Void, Void> {
        ImageView icon;
        String path;
        Bitmap bitmap;

        public LoadVideoThumb(ImageView icon, String path) {
            this.icon = icon;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread. MINI_KIND asks for a small frame, and the result is
            // null when no frame can be read.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, which is why the ImageView is only touched
            // here.
            super.onPostExecute(aVoid);
            // The application context, because the activity may be destroyed by the time the
            // thumbnail is ready.
            Glide.with(mContext.getApplicationContext()).load(bitmap).into(icon);
        }
    }

}
