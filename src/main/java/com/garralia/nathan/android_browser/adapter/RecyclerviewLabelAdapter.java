/*
 * Shows a list of bitmaps in a RecyclerView with one ImageView per item. onCreateViewHolder
 * inflates the item layout, the holder finds the image view once, and onBindViewHolder puts the
 * bitmap at the given position into it. getItemCount reports the size of the list the caller
 * passed in.
 */
package com.garralia.nathan.android_browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garralia.nathan.android_browser.R;

import java.util.ArrayList;

public class RecyclerviewLabelAdapter extends RecyclerView.Adapter<RecyclerviewLabelAdapter.MyViewHolder> {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so a null list passed in makes
     * getItemCount throw.
     */
    private ArrayList<Bitmap> itemList = new ArrayList<>();
    public RecyclerviewLabelAdapter(Context context, ArrayList<Bitmap> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with no parent, so the layout_ attributes on the item's root are
        // not applied from a parent.
        View  view = View.inflate(context, R.layout.viewpager_label_item, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.mIvLabel.setImageBitmap(itemList.get(position));

        holder.mIvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

   class MyViewHolder extends RecyclerView.ViewHolder{

        private final ImageView mIvLabel;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The lookup runs once per holder, so binding only sets the bitmap and does not search
            // the view tree again.
            mIvLabel = (ImageView) itemView.findViewById(R.id.iv_label_item);
        }
    }
}
