/*
 * Lists saved image paths in a RecyclerView and loads each one through Glide. Every cell's height
 * is set from the display width. A tap on a cell sends its adapter position to the RVClickListener
 * passed in, so the caller maps it back to its own list of paths.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.DisplayHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.CategoryHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, which stays shared with the
     * caller; the item count follows that list's size.
     */
    ArrayList<String> photoList = new ArrayList<>();
    Context mContext;
    public RVClickListener clickListener;
    int width;

    public PhotoAdapter(Context context, ArrayList<String> photoList, RVClickListener clickListener) {

        this.mContext = context;
        this.photoList = photoList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_photo, parent, false);
        final CategoryHolder holder = new CategoryHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a recycled holder reports the row it
                // currently shows.
                clickListener.onItemClick(holder.getPosition());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {


        Glide.with(mContext).load(photoList.get(position)).into(holder.icon);
        // Height is half of DisplayHelper.getDisplayWidth minus twice category_padding. The
        // padding is cast to int before doubling, so 8.5 px counts as 16. A width of 1080 with 8
        // px padding gives 540 - 16 = 524.
        holder.icon.getLayoutParams().height = DisplayHelper.getDisplayWidth(mContext) / 2 -
                (int) mContext.getResources().getDimension(R.dimen.category_padding) * 2;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so one holder layout serves every row.
        return super.getItemViewType(position);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public CategoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category_icon);
        }

    }
}
