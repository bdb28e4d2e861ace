/*
 * Builds the footer row for a paged list and switches it between hidden, loading, no-more and
 * waiting text. createFooter() must run before setState(), since it creates the progress bar and
 * text view, which both start hidden.
 */
package com.alsania.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hailang.ui.R;

/**
 * 加载更多Footer
 */
public class LoadMoreFooter {

    private Activity activity;
    private View view;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreFooter(Activity activity) {
        this.activity = activity;
    }

    public View createFooter() {
        view = activity.getLayoutInflater().inflate(
                R.layout.loadingmore, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_more);
        textView = (TextView) view.findViewById(R.id.tv_loading_more);

        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        return view;
    }

    /**
     * 0：隐藏 1：加载中 2：没有更多 3：补妆提示
     */
    public void setState(int state) {
        // Values outside 0 to 3 leave the footer unchanged; ConsumListView sets 0 after a full
        // page and 2 once a page comes back short or empty.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.now_upload);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.not_have_more);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("更多主播正在补妆中....");
                break;

        }
    }
}
