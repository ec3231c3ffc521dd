/*
 * Shows a row of image thumbnails in a RecyclerView, one item per ImageInfo in the list given to
 * the constructor. Each row's image view is filled by AQuery from the item's thumbnail URL, with a
 * default bitmap shown meanwhile. Row clicks pass the view and position to the
 * OnItemClickListener. clear() releases the loader and the default bitmap once the adapter is no
 * longer needed.
 */
package com.selredex.double_assistant.bdyy.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.entity.ImageInfo;

import java.util.List;

/**
 * Description : 水平显示的图片
 * 
 */
public class HorizontalImgAdapter extends RecyclerView.Adapter<HorizontalImgAdapter.ViewHolder> {

    private Context context;

    private OnItemClickListener onItemClickListener;

    private List<ImageInfo> imgList;
    private LayoutInflater mInflater;
    
    private AQuery aq;
    
    /**
     * Decoded once in the constructor and reused as the placeholder for every row, so each bind
     * does not decode the resource again; clear() recycles it.
     */
    private Bitmap mPreset = null;

    public HorizontalImgAdapter(Context context, List<ImageInfo> mDatas) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.imgList = mDatas;
        aq = new AQuery(context);
        this.mPreset = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_detail_default);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return imgList != null ? imgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Loads the thumbnail URL for this position with both cache flags false and a target width
        // of 150, showing mPreset until the image arrives and using the default drawable as
        // fallback.
        aq.id(viewHolder.reminderView)
        .image(imgList.get(position).getThumbUrl(), false, false, 150, R.drawable.app_detail_default, mPreset, -1);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Forwards the position captured at bind time; setOnItemClickListener must be
            	// called before any row can be clicked.
            	onItemClickListener.onItemClick(v, position);
            }
            
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.app_detail_horizontal_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView reminderView;
        public ViewHolder(View view) {
            super(view);
            reminderView = (ImageView) view.findViewById(R.id.app_detail_horizontal_reminder);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    
    /**
     * Call only once no more rows will be bound, because aq is left null and the shared preset
     * bitmap is recycled.
     */
    public void clear() {
        if(aq != null) {
            aq.clear();
            aq = null;
        }
        
        if(mPreset != null) {
            mPreset.recycle();
        }
        
    }
}
