/*
 * Lists the saved glitch videos in a two-column grid and starts a preview screen with the path of
 * the tapped entry. onViewCreated stores the activity as mContext, sets up the grid and the
 * empty-state text, then starts a LoadVideos task. onResume starts one as well, so the list is
 * reread each time the fragment resumes. The task reads the folder in doInBackground, replaces
 * videoList and reverses it. onPostExecute then chooses between a new VideoAdapter and the empty
 * text.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.VideoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.adapter.VideoAdapter;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.FileHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVGridSpacing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideosFragment extends Fragment {

    private Context mContext;
    private RecyclerView rvVideos;
    private TextView tvNoGlitch;
    private VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.effect_fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before ui() because ui() reads resources through it; the task and the click
        // handler use it as well.
        mContext = getActivity();
        ui(view);
        // ui() must run first, since onPostExecute touches rvVideos and tvNoGlitch.
        new LoadVideos().execute();
    }

    /**
     * Each load swaps in a new list from the background thread.
     */
    private ArrayList<String> videoList = new ArrayList<>();

    /**
     * Binds the views and sets the grid's spacing and two-column layout; no data is shown until a
     * LoadVideos task finishes.
     */
    private void ui(View view) {
        rvVideos = view.findViewById(R.id.rv_videos);
        tvNoGlitch = view.findViewById(R.id.no_data);
        // The float dimension in pixels is truncated by the cast, for example 8.75 becomes 8.
        int spacing = (int) mContext.getResources().getDimension(R.dimen.category_padding);
        // The 2 here and the 2 in the GridLayoutManager below both give the column count and
        // should change together.
        rvVideos.addItemDecoration(new RVGridSpacing(2, spacing, true));
        rvVideos.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated on a new view too, so two LoadVideos tasks start when the
        // fragment first appears.
        new LoadVideos().execute();
    }

    private class LoadVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads through mContext, since the fragment may be detached by now.
            String path = AppHelper.getOutputPath(mContext)
                    + File.separator + mContext.getString(R.string.glitch_video);
            // Swaps in a new list object; the shownList captured by an earlier adapter still
            // refers to the list it was built with.
            videoList = FileHelper.loadFiles(path);
            // Reverses the returned order in place, so with files [x, y] position 0 of the grid
            // shows y.
            Collections.reverse(videoList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Chooses between the grid and the empty text from the size of the list this load
            // produced.
            if (videoList.size() > 0) {
                tvNoGlitch.setVisibility(View.GONE);
                rvVideos.setVisibility(View.VISIBLE);
                final ArrayList<String> shownList = videoList;
                // A fresh adapter replaces any earlier one on every successful load instead of
                // being updated in place.
                adapter = new VideoAdapter(mContext, videoList, new RVClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent mIntent = new Intent(mContext, VideoPreviewActivity.class);
                        // The list that this adapter shows, even if a newer load has replaced
                        // the field.
                        mIntent.putExtra("path", shownList.get(position));
                        startActivity(mIntent);
                    }
                });
                rvVideos.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                // No files: the empty text is shown and the grid hidden, while its old adapter, if
                // any, stays set.
                tvNoGlitch.setVisibility(View.VISIBLE);
                rvVideos.setVisibility(View.GONE);
            }
        }
    }
}
