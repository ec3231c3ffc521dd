/*
 * A RecyclerView that shows image entries in one horizontal row and, when one is tapped, opens a
 * full-screen image browser at that image. Each constructor builds the layout manager and adapter
 * first and only then attaches the click listener. The adapter holds the same list instance that
 * setImageList appends to, so appending to imageList and notifying the adapter is how the row is
 * updated.
 */
package com.selredex.double_assistant.bdyy.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.selredex.double_assistant.bdyy.adpter.HorizontalImgAdapter;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;
import com.selredex.double_assistant.entity.ImageInfo;
import com.selredex.double_assistant.imagebrowse.activity.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: 应用详情横向滚动 Viewer
 */

public class AppDetailHorizontalScrollView extends RecyclerView {

	/**
	 * Shared by reference with the adapter. It is only appended to and never cleared, so repeated
	 * setImageList calls add to the images already shown.
	 */
	private List<ImageInfo> imageList;
	private HorizontalImgAdapter horizontalImgAdapter;
	private int imgMaxNumber = 7;

	public AppDetailHorizontalScrollView(Context context) {
		super(context);
		init();
        initEvent();
	}

	public AppDetailHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
        initEvent();
	}

	public AppDetailHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
        initEvent();
	}

	private void init() {
		imageList = new ArrayList<ImageInfo>();
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		setLayoutManager(manager);
		// The adapter gets imageList itself, not a copy, which is why later addAll calls on the
		// field reach it.
		horizontalImgAdapter = new HorizontalImgAdapter(getContext(),imageList);
		setAdapter(horizontalImgAdapter);
	}

    /**
     * Must run after init, because it registers on horizontalImgAdapter, which init creates;
     * reversing the order would throw a NullPointerException.
     */
    private void initEvent() {
        horizontalImgAdapter.setOnItemClickListener(new HorizontalImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // cachePath stays null if the cache directory lookup throws. The exception is
                // swallowed and the browser still opens, with a null path extra.
                String cachePath = null;
                try {
                    cachePath = CacheFileManager.getInstance().getCacheDir(CacheType.Cache.images);
                } catch (Exception e) {
                }
                // Every URL is sent, not just the tapped one, and position is the starting page;
                // tapping the third of five images sends five URLs and page 2.
                ArrayList<String> imageUrlList = new ArrayList<>();
                for (ImageInfo info : imageList) {
                    imageUrlList.add(info.getUrl());
                }
                Intent intent = new Intent(getContext(), ImageBrowseActivity.class);
                intent.putStringArrayListExtra(ImageBrowseActivity.EXTRA_IMAGE_URLS, imageUrlList);
                intent.putExtra(ImageBrowseActivity.EXTRA_CACHE_FILE_PATH, cachePath);
                intent.putExtra(ImageBrowseActivity.EXTRA_CURRENT_PAGE, position);
                getContext().startActivity(intent);
            }
        });
	}

	/**
	 * 
	 * Description: 设置数据源
	 */
	public void setImageList(List<ImageInfo> mList) {
		// Null or empty input is ignored and the current images stay. Otherwise the new items are
		// added after the existing ones.
		if (mList != null && mList.size() > 0) {
			this.imageList.addAll(mList);
			horizontalImgAdapter.notifyDataSetChanged();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE takes the view out of layout, unlike INVISIBLE, so neighbouring views close the
		// gap.
		setVisibility(View.GONE);
	}
}
