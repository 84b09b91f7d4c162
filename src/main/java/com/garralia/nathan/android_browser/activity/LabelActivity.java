/*
 * Shows a single horizontal row of images decoded from the byte arrays passed under "bitmapList",
 * and returns the user's choice to the caller as a result code. The add button finishes with
 * ADD_LABEL. Tapping an image finishes with CHANGE_LABEL and that image's index in a "position"
 * extra. Decoding happens once in initData into itemList, which the adapter holds by reference.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;

import java.util.ArrayList;

public class LabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes the caller receives: ADD_LABEL for the add button, CHANGE_LABEL for an image
     * tap.
     */
    private static final int ADD_LABEL = 1;
    private static final int CHANGE_LABEL = 2;
    private Button mBtnAdd;
    private RecyclerView mRvLbaleList;
    /**
     * Decoded in the same order as bitmapList, so an adapter position is also the index of the
     * source byte array.
     */
    private ArrayList<Bitmap> itemList = new ArrayList<Bitmap>();
    private ArrayList<byte[]> bitmapList = new ArrayList<byte[]>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListen();
    }

    private void initView()
    {
        setContentView(R.layout.activity_label);
        mRvLbaleList = (RecyclerView) findViewById(R.id.recyclerview_label);
        mBtnAdd = (Button) findViewById(R.id.btn_add_label);
    }

    private void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            bitmapList = (ArrayList<byte[]>) intent.getSerializableExtra("bitmapList");
            // Each array is decoded in full with BitmapFactory.decodeByteArray; data it cannot
            // decode yields null, which is still added and keeps the positions aligned.
            for (byte[] bt : bitmapList)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                itemList.add(bitmap);
            }
        }

        // A span count of 1 with HORIZONTAL orientation lays the images out as one row that
        // scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mRvLbaleList.setLayoutManager(staggeredGridLayoutManager);
        RecyclerviewLabelAdapter recyclerviewLabelAdapter = new RecyclerviewLabelAdapter(getApplicationContext(),
                itemList);
        mRvLbaleList.setAdapter(recyclerviewLabelAdapter);
    }

    private void initListen()
    {
        mBtnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_add_label:
                setResult(ADD_LABEL);
                finish();
                break;
        }
    }

    class RecyclerviewLabelAdapter extends RecyclerView.Adapter<RecyclerviewLabelAdapter.MyViewHolder>
    {
        private Context context;
        private ArrayList<Bitmap> itemList = new ArrayList<Bitmap >();

        public RecyclerviewLabelAdapter(Context context,ArrayList<Bitmap> itemList)
        {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
        {
            // Inflated with a null root, so the item layout's own layout params are not applied
            // from a parent.
            View view = View.inflate(context, R.layout.viewpager_label_item,null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder,final int position)
        {
            // The position is captured at bind time and sent back in the "position" extra, so it
            // refers to the index in the incoming list.
            holder.mIvLabel.setImageBitmap(itemList.get(position));
            holder.mIvLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",position);
                    System.out.println("label" + position);
                    intent.putExtras(bundle);
                    // Returns CHANGE_LABEL with the tapped index and closes the screen.
                    setResult(CHANGE_LABEL,intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            private final ImageView mIvLabel;

            public MyViewHolder(View view)
            {
                super(view);
                mIvLabel = (ImageView) view.findViewById(R.id.iv_label_item);

            }
        }

    }
}
