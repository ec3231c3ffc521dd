/*
 * Pages through a list of image sources, either network URLs or file paths, with one blank View at
 * each end, so page p shows list entry p - 1. Real pages are TouchImageViews. getItemPosition
 * returns POSITION_NONE, so every page is rebuilt after setResources or remove, which keeps the
 * shifted indices right.
 */
package com.selredex.double_assistant.imagebrowse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.androidquery.AQuery;
import com.selredex.double_assistant.common.query.FileLoadQuery;
import com.selredex.double_assistant.imagebrowse.view.TouchImageView;

import java.io.File;
import java.util.List;

public class ImageBrowsePagerAdapter extends PagerAdapter {
	protected Context mContext;
	private OnItemClickListener onItemClickListener;

	protected List<String> mResources;

	private String cacheFileDir;

	private FileLoadQuery fileLoadQuery;

	private AQuery ajax;

	public ImageBrowsePagerAdapter(Context context, String cacheFileDir, List<String> resources) {
		this.mContext = context;
		// The caller's list is kept by reference, so remove also changes the caller's list.
		this.mResources = resources;
		this.cacheFileDir = cacheFileDir;
		ajax = new AQuery(context);
		fileLoadQuery = new FileLoadQuery(ajax);
	}

	public void setResources(List<String> resources) {
		this.mResources = resources;
		notifyDataSetChanged();
	}

	public void remove(int i) {
		mResources.remove(i);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two extra pages for the padding; e.g. 3 resources give 5 pages, with images at 1 to 3.
		return mResources.size() + 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only image pages need cleanup; padding pages are plain Views.
		if (object instanceof TouchImageView) {
			((TouchImageView) object).cleanup();
		}
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View page;
		// Skips padding positions 0 and size + 1.
		if (position != 0 && position != mResources.size() + 1) {

			final TouchImageView touchImageView = new TouchImageView(mContext);
			page = touchImageView;
			String resource = mResources.get(position - 1);
			// http and https sources load through FileLoadQuery with the cache directory; anything
			// else is read as a local file path.
			if (URLUtil.isNetworkUrl(resource)) {
				touchImageView.loadUrlImage(fileLoadQuery, mResources.get(position - 1), cacheFileDir,
                        null);
			} else {
				File file = new File(mResources.get(position - 1));
				touchImageView.loadFielImage(ajax, file, null);
			}
			touchImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						// Reports the list index, not the page index.
						onItemClickListener.onItemClick(touchImageView, position - 1);
					}
				}
			});
			container.addView(page, 0);
		} else {
			View view = new View(mContext);
			container.addView(view, 0);
			page = view;
		}
		return page;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
