/*
 * Defines the fragment life cycle the assistant's screens share. onCreateView inflates the
 * subclass's layout and runs three hooks in a fixed order: initView finds views, initData loads
 * data, and initEvent attaches listeners. These run again each time the fragment recreates its
 * view.
 */
package com.selredex.double_assistant.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates the layout named by setLayoutId, then runs initView, initData and
 * initEvent in that order on each view creation.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * @return the layout resource this fragment shows
     */
    protected abstract int setLayoutId();

    /**
     * Finds the views in the freshly inflated layout.
     */
    protected abstract void initView(View view);

    /**
     * Loads the data once the views exist. Nothing by default.
     */
    protected void initData() {
    }

    /**
     * Sets listeners after the data is loaded. Nothing by default.
     */
    protected void initEvent() {
    }
}
