/*
 * Shows screenshot thumbnails from a list of file paths. The first slot always shows a fixed
 * resource image, and every other slot is loaded from disk through Universal Image Loader. Each
 * thumbnail is sized from the measured height of the RelativeLayout given to the constructor,
 * which is kept in a static field read by ViewHolder. Clicks reach the registered listener with
 * the position shifted down by one, and add, remove and releaseMemorCache change the data or the
 * cache before notifying the RecyclerView.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cu2new.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private List<String> mDataset;
    private onItemClickListener itemclickListener;
    private onItemLongClickListener itemLongclickListener;
    private int selectPosition;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same resource appears while loading, for an empty path and on failure.
     * resetViewBeforeLoading stops a recycled view from showing the previous picture while it
     * waits.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.monitor_screen_photo).showImageForEmptyUri(R.mipmap.monitor_screen_photo)
            .showImageOnFail(R.mipmap.monitor_screen_photo).cacheInMemory(true).resetViewBeforeLoading(true).build();

    private RelativeLayout recycle;
    /**
     * Static, so the adapter constructed most recently sets the size used by every ViewHolder
     * created afterwards.
     */
    private static int gallaryHight;
    // 提供一个构造器 初始化数据源
    public RecyclerAdapter(Context context, List<String> myDataset, RelativeLayout recycle) {
        mDataset = myDataset;
        this.recycle = recycle;
        // Measures with both specs 0 (UNSPECIFIED), so the height is the layout's natural height
        // rather than its laid-out size.
        this.recycle.measure(0, 0);
        gallaryHight = recycle.getMeasuredHeight();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View v = View.inflate(viewgroup.getContext(), R.layout.item_recyclerview, null);
        final ViewHolder viewHolder = new ViewHolder(v);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        Log.i("dxsmonitor", "i-->" + i + "path-->" + mDataset.get(i));
        selectPosition = i;
        if (i == 0) {
            viewHolder.ivImage.setImageResource(R.mipmap.recy_test);
        } else {
            imageLoader.displayImage("file://" + mDataset.get(i), viewHolder.ivImage, options);
        }

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Subtracts one so that list index 1 is reported as 0; a tap on the first slot
                    // reports -1. The click listener must be set before any tap.
                    itemclickListener.onClick(v, viewHolder.getAdapterPosition() - 1);

            }
        });
        viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // 提供setOnItemClickListener方法，方便我们给item添加点击事件
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.itemclickListener = onItemClickListener;
    }

    // 提供setOnItemLongClickListener方法，方便我们给item添加长按事件
    public void setOnItemLongClickListener(onItemLongClickListener onItemLongClickListener) {
        this.itemLongclickListener = onItemLongClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_sreenshot_monitor);
            // Width is height times 16/9 in integer arithmetic; for a height of 100 that is 1600/9
            // = 177 pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gallaryHight * 16/9,gallaryHight );
            ivImage.setLayoutParams(params);
        }
    }


    public interface onItemClickListener {
        public void onClick(View view, int position);
    }

    public interface onItemLongClickListener {
        public void onLongClick(View view, int position);
    }


    public void remove(int position) {
        mDataset.remove(position);
        // Notifies only the removed position, so the RecyclerView animates the removal instead of
        // rebinding everything.
        notifyItemRemoved(position);
    }

    public void add(String imagePath, int selectPosition) {
        // With more than one entry, the path is inserted only if it differs from the one already
        // at selectPosition. For [a,b,c], add("b",1) changes nothing, while add("x",1) gives
        // [a,x,b,c].
        if (mDataset.size() > 1) {
            if (!mDataset.get(selectPosition).equals(imagePath)) {
                mDataset.add(selectPosition, imagePath);
                notifyItemInserted(selectPosition);
            }
        } else {
            mDataset.add(selectPosition, imagePath);
            notifyItemInserted(selectPosition);
        }


    }

    public void releaseMemorCache() {
        // Clears the loader's memory cache and then rebinds every item, so the visible thumbnails
        // are reloaded from disk.
        imageLoader.clearMemoryCache();
        notifyDataSetChanged();
    }
}
