/*
 * Fills a RecyclerView with filter preview images taken from an array of drawable resource ids,
 * one cell per entry. A tap on a cell sends that cell's adapter position to the RVClickListener
 * given to the constructor, and the listener decides what the selection does.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Kept as passed; its length is the item count.
     */
    private int[] filterList;
    private RVClickListener clickListener;

    public FiltersAdapter(Context mContext, int[] list,RVClickListener clickListener) {
        this.mContext = mContext;
        this.filterList=list;
        this.clickListener=clickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_filters, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so a holder rebound to another row
                // reports that row.
                clickListener.onItemClick(holder.getPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Each thumbnail is scaled from a 1080 x 1920 reference. A 720 x 1280 screen gives
        // 720*190/1080 = 126 by 1280*235/1920 = 156 pixels, since integer division truncates.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 190 / 1080,mContext.getResources().getDisplayMetrics().heightPixels * 235 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        holder.ivFilter.setLayoutParams(layoutParams);
        // Glide treats the int as a resource id and loads it asynchronously into the cell.
        Glide.with(mContext).load(filterList[position] ).into(holder.ivFilter);
    }

    @Override
    public int getItemCount() {
        return filterList.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivFilter;

        public MyViewHolder(View view) {
            super(view);
            ivFilter = view.findViewById(R.id.iv_filter);
        }

    }

}
