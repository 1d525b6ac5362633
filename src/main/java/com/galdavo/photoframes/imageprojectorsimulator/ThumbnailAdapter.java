/*
 * Supplies the twelve thumbnail images of the frame picker to a RecyclerView. Each row is inflated
 * from the swipe layout and shows the drawable at its position. Positions match OldJars1's
 * frameDrawables by index.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * This array fixes the length of the list, and its trailing comma adds no entry.
     */
    private int[] thumbnails = {
            R.drawable.bg_thumb1,
            R.drawable.bg_thumb2,
            R.drawable.bg_thumb3,
            R.drawable.bg_thumb4,
            R.drawable.bg_thumb5,
            R.drawable.bg_thumb6,
            R.drawable.bg_thumb7,
            R.drawable.bg_thumb8,
            R.drawable.bg_thumb9,
            R.drawable.bg_thumb10,
            R.drawable.bg_thumb11,
            R.drawable.bg_thumb12,};

    @Override
    public int getItemCount() {
        return thumbnails.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createThumbnailHolder.
        bindThumbnail((ThumbnailHolder) holder, position);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            // Looks up the row's image view once per holder, so binding only sets the drawable.
            thumbnail = itemView.findViewById(R.id.imageView1);
        }
    }

    public void bindThumbnail(ThumbnailHolder holder, int position) {
        holder.thumbnail.setImageResource(thumbnails[position]);
    }

    public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe, parent, false);
        return new ThumbnailHolder(v);
    }
}
