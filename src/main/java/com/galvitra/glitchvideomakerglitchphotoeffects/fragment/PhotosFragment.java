/*
 * Shows the saved glitch photos in a two-column grid and opens a preview screen for the one
 * tapped. onCreateView inflates the layout, then onViewCreated binds the grid and the empty-state
 * text through ui() and starts a LoadPhotos task. onResume starts another task, so a newly created
 * view runs two loads back to back. Each task builds the folder path and fills photoList off the
 * main thread. Its onPostExecute then either attaches a fresh PhotoAdapter or shows the empty
 * text, so photoList is the state shared between the two steps.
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
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.PhotoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.adapter.PhotoAdapter;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.FileHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVGridSpacing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotosFragment extends Fragment {

    private Context mContext;
    private RecyclerView rvPhotos;
    private TextView tvNoGlitch;
    private PhotoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity, used by ui(), by both steps of the task and by the click handler; it
        // stays null until this line runs.
        mContext = getActivity();
        ui(view);
        // ui() must run first, since onPostExecute touches rvPhotos and tvNoGlitch.
        new LoadPhotos().execute();
    }

    private ArrayList<String> photoList = new ArrayList<>();

    /**
     * Runs once per inflated view, so the spacing decoration is added a single time; the adapter
     * is attached later by the load task.
     */
    private void ui(View view) {
        rvPhotos = view.findViewById(R.id.rv_photos);
        tvNoGlitch = view.findViewById(R.id.no_data);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 12.6 becomes
        // 12.
        int spacing = (int) mContext.getResources().getDimension(R.dimen.category_padding);
        // Passes the same span count, 2, as the GridLayoutManager set below; keep the two equal
        // when changing the column count.
        rvPhotos.addItemDecoration(new RVGridSpacing(2, spacing, true));
        rvPhotos.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so photos saved while this screen was hidden appear when it returns.
        new LoadPhotos().execute();
    }

    private class LoadPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads through mContext, since the fragment may be detached by now.
            String path = AppHelper.getOutputPath(mContext)
                    + File.separator + mContext.getString(R.string.glitch_photo);
            // Assigns a new list instead of clearing the old one, so an adapter built by an
            // earlier load keeps the list it was given.
            photoList = FileHelper.loadFiles(path);
            // Reverses in place the order loadFiles returned; for example [a, b, c] becomes [c, b,
            // a], and grid position 0 then shows c.
            Collections.reverse(photoList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (photoList.size() > 0) {
                tvNoGlitch.setVisibility(View.GONE);
                rvPhotos.setVisibility(View.VISIBLE);
                final ArrayList<String> shownList = photoList;
                // Builds a new adapter on each load rather than updating the old one, so the grid
                // shows exactly this load's list.
                adapter = new PhotoAdapter(mContext, photoList, new RVClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent mIntent = new Intent(mContext, PhotoPreviewActivity.class);
                        // The list that this adapter shows, even if a newer load has replaced
                        // the field.
                        mIntent.putExtra("path", shownList.get(position));
                        startActivity(mIntent);
                    }
                });
                rvPhotos.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                // With an empty list the grid is hidden, and any adapter from an earlier load
                // stays attached but out of sight.
                tvNoGlitch.setVisibility(View.VISIBLE);
                rvPhotos.setVisibility(View.GONE);
            }
        }
    }
}
