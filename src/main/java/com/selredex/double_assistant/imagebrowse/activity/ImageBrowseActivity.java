/*
 * Shows a swipeable set of images, given in the launching intent as network URLs or local file
 * paths. The ImageBrowsePagerAdapter pads the list with a blank page at each end, so pager item i
 * shows imageUrls entry i - 1. The page listener steps off either padding page and otherwise
 * updates the indicator. imageUrls is the same list object the adapter holds, so both the rename
 * receiver and adapter removals act on it. Delete clicks reach onClickDelete, which does nothing
 * here; remove takes out one entry and finishes once no image is left.
 */
package com.selredex.double_assistant.imagebrowse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.BaseFragmentActivity;
import com.selredex.double_assistant.imagebrowse.adapter.ImageBrowsePagerAdapter;
import com.selredex.double_assistant.imagebrowse.view.HackyViewPager;
import com.selredex.double_assistant.util.StringUtil;

import java.util.ArrayList;

public class ImageBrowseActivity extends BaseFragmentActivity {
    /** 本地文件存储目录 */
    public static final String EXTRA_CACHE_FILE_PATH = "cache_file_path";

    /** 远程图片，或者文件路径。 */
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    /** 当前指定的图片位置，从0开始。 */
    public static final String EXTRA_CURRENT_PAGE = "current_page";

    /** 是否能删除 */
    public static final String EXTRA_DELETE = "delete";

    public final static String ACTION_FILE_RENAME = "com.qida.action_file_rename";

    /** 存储本地路径 */
    public final static String EXTRA_SOURCE_FILE_PATH = "source_file_path";

    /** 远程文件名 */
    public final static String EXTRA_REMOTE_PATH = "remote_path";

    protected HackyViewPager imageViewPager;

    private String cacheFilePath;

    /**
     * Shared by reference with pagerAdapter, so edits made here or through the adapter change
     * both.
     */
    protected ArrayList<String> imageUrls;

    private ImageView delImg;

    private TextView pageIndexTxt;

    private ImageBrowsePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_browse_activity);
        init();
    }

    private void init() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_FILE_RENAME);
        // Registered before any early finish below; onDestroy unregisters it unconditionally, so
        // this must stay ahead of the return on an empty list.
        registerReceiver(receiver,intentFilter);
        imageViewPager = (HackyViewPager) findViewById(R.id.common_image_browse_viewpage);
        delImg = (ImageView) findViewById(R.id.common_image_delete);
        delImg.setOnClickListener(onClickListener);
        pageIndexTxt = (TextView) findViewById(R.id.common_indicator);
        if (getIntent() != null) {
            cacheFilePath = getIntent().getStringExtra(EXTRA_CACHE_FILE_PATH);
            try {
                // EXTRA_IMAGE_URLS may carry either a list of strings or a single string, so the
                // key is read both ways.
                imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // An empty list is created so that the single-string case below has somewhere to
                // go.
                if (imageUrls == null || imageUrls.isEmpty()) {
                    imageUrls = new ArrayList<String>();
                }
                String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URLS);
                if (!StringUtil.isEmpty(imageUrl)) {
                    imageUrls.add(imageUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With nothing to show, the activity closes before any adapter is built.
            if (imageUrls == null || imageUrls.isEmpty()) {
                finish();
                return;
            }

            boolean deletable = getIntent().getBooleanExtra(EXTRA_DELETE, false);
            if (deletable) {
                delImg.setVisibility(View.VISIBLE);
            } else {
                delImg.setVisibility(View.GONE);
            }

            pagerAdapter = new ImageBrowsePagerAdapter(this, cacheFilePath, imageUrls);
            pagerAdapter.setOnItemClickListener(onItemClickListener);

            // currentPage is a 0-based index into imageUrls; the pager item is one higher because
            // item 0 is padding, e.g. currentPage 2 opens item 3.
            int currentPage = getIntent().getIntExtra(EXTRA_CURRENT_PAGE, 0);
            imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Items 0 and count - 1 are blank padding, so selecting one moves one step
                    // inward; e.g. with 3 images (count 5) item 4 jumps back to 3. Otherwise
                    // position already equals the 1-based image number.
                    if (position == 0) {
                        imageViewPager.setCurrentItem(position + 1);
                    } else if (position == imageViewPager.getAdapter().getCount() - 1) {
                        imageViewPager.setCurrentItem(position - 1);
                    } else {
                        CharSequence text = getString(R.string.common_viewpager_indicator, position, imageUrls.size());
                        pageIndexTxt.setText(text);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            imageViewPager.setAdapter(pagerAdapter);
            // count - 2 strips the two padding pages and equals imageUrls.size(); the indicator is
            // filled here directly with currentPage + 1.
            CharSequence text = getString(R.string.common_viewpager_indicator, currentPage + 1,
                    imageViewPager.getAdapter().getCount() - 2);
            pageIndexTxt.setText(text);
            imageViewPager.setCurrentItem(currentPage + 1);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the first entry equal to the broadcast source path with the remote path;
            // because the list is shared, pages the adapter builds afterwards use the new value.
            String sourceFile=intent.getStringExtra(EXTRA_SOURCE_FILE_PATH);
            for(int j=0;j<imageUrls.size();j++){
                String imageURL=imageUrls.get(j);
                if(sourceFile.equals(imageURL)){
                    String remotePath= intent.getStringExtra(EXTRA_REMOTE_PATH);
                    imageUrls.set(j, remotePath);
                    break;
                }
            }
        }
    };

    /**
     * TouchImageView Item Click 的监听事件
     */
    private ImageBrowsePagerAdapter.OnItemClickListener onItemClickListener = new ImageBrowsePagerAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Tapping any image closes the browser.
            finish();
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.common_image_delete == v.getId()) {
                // The pager item minus one gives the imageUrls index, e.g. item 1 is entry 0.
                int position = imageViewPager.getCurrentItem();
                onClickDelete(position - 1, imageUrls.get(position - 1));
            }
        }
    };

    /**
     * Empty hook for the delete button, given the imageUrls index and that entry.
     */
    public void onClickDelete(int position, String resource) {

    }

    /**
     * position is an imageUrls index, since the adapter removes from the same list. Once only the
     * two padding pages remain (count <= 2) the activity finishes; otherwise a current item on
     * padding is moved inward, or the indicator is refreshed with the new image count.
     */
    public void remove(int position) {
        pagerAdapter.remove(position);
        int i = imageViewPager.getCurrentItem();
        if(imageViewPager.getAdapter().getCount()<=2){
            finish();
        }else{
        if (i == 0) {
            imageViewPager.setCurrentItem(i + 1);
        } else if (i == imageViewPager.getAdapter().getCount() - 1) {
            imageViewPager.setCurrentItem(i - 1);
        } else {
            CharSequence text = getString(R.string.common_viewpager_indicator, i,
                    imageViewPager.getAdapter().getCount() - 2);
            pageIndexTxt.setText(text);
        }}
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
