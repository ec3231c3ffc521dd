/*
 * Shows a help page from the app's bundled assets in a WebView with JavaScript enabled, and closes
 * the host activity when the back control is tapped.
 */
package com.selredex.double_assistant.assistant.fragment;

import android.view.View;
import android.webkit.WebView;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.BaseFragment;

public class HelpCenterFragment extends BaseFragment implements View.OnClickListener {

    WebView webView;
    @Override
    protected int setLayoutId() {
        return R.layout.help_center_fragment;
    }

    @Override
    protected void initView(View parent) {
        parent.findViewById(R.id.help_back).setOnClickListener(this);

        webView = (WebView) parent.findViewById(R.id.help_web_view);
        webView.getSettings().setJavaScriptEnabled(true);//设置可加载js
        String url = "file:///android_asset/help.html";
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help_back:
                // Finishing the activity, rather than popping the fragment, leaves the whole host
                // screen.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
