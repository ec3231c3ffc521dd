/*
 * Feeds a banner gallery that never reaches an end. It reports Integer.MAX_VALUE items and maps
 * each position onto the banner list with a modulo. Each item view is a recycled image view whose
 * banner is loaded by AQuery, with a placeholder bitmap shown until the image arrives.
 */
package com.selredex.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.entity.BannerInfo;

import java.util.List;

public class GalleryIndicatorAdapter extends BaseAdapter {
    private List<BannerInfo> bannerInfoList;
    private Context context;
    private AQuery aq;
    private Bitmap defaultBitmap;
    public GalleryIndicatorAdapter(Context context,
                                   List<BannerInfo> bannerInfoList) {
        this.bannerInfoList = bannerInfoList;
        this.context = context;
        if (aq == null) {
            aq = new AQuery(context);
        }
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.banner_holder);
    }

    @Override
    public int getCount() {
        // The modulo in getItem and getView divides by the list size, so the banner list must not
        // be empty.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 banners, position 7 gives 7 % 3 = 1, the second banner.
        return bannerInfoList.get(position % bannerInfoList.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw position, not the wrapped banner index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated against the gallery so the item keeps its match_parent width: a wrap_content
            // item is 0 wide while its image loads, and the gallery would fill forever.
            convertView = LayoutInflater.from(context).inflate(R.layout.headline_gallery_item, parent, false);
            holder.headline_gallery_imageview = (ImageView) convertView.findViewById(R.id.headline_gallery_imageview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        int index = position % bannerInfoList.size();
        // Passes the view's current width as the target width, which is 0 before the view has been
        // laid out, and uses both caches with the placeholder bitmap as the preset.
        aq.id(holder.headline_gallery_imageview).image(bannerInfoList.get(index).getImage(), true, true, holder.headline_gallery_imageview.getWidth(), 0,defaultBitmap,0 );
        return convertView;
    }

    static class Holder {
        ImageView headline_gallery_imageview;
    }
}
