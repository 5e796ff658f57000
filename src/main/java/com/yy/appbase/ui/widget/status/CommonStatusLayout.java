package com.yy.appbase.ui.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.appbase.R;

/**
 * A frame over its content that can show a status instead: loading, no data, an error or a network
 * error. A tap on an error status goes to the status click listener (a retry).
 */
public class CommonStatusLayout extends FrameLayout {
    private TextView statusView;
    private OnClickListener statusClickListener;

    public CommonStatusLayout(Context context) {
        super(context);
    }

    public CommonStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStatusClickListener(OnClickListener listener) {
        statusClickListener = listener;
    }

    public void showLoading() {
        showStatus(R.string.common_status_loading, false);
    }

    public void showNoData() {
        showStatus(R.string.common_status_no_data, false);
    }

    public void showError() {
        showStatus(R.string.common_status_error, true);
    }

    public void showNetworkError() {
        showStatus(R.string.common_status_network_error, true);
    }

    public void hideAllStatus() {
        if (statusView != null) {
            statusView.setVisibility(GONE);
        }
    }

    /** The status shown, or null when none is. */
    public CharSequence getStatusText() {
        return statusView != null && statusView.getVisibility() == VISIBLE ? statusView.getText() : null;
    }

    private void showStatus(int textRes, boolean retry) {
        if (statusView == null) {
            statusView = new TextView(getContext());
            statusView.setGravity(Gravity.CENTER);
            statusView.setBackgroundColor(0xFFFFFFFF);
            statusView.setTextColor(0xFF999999);
        }
        if (statusView.getParent() == null) {
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            statusView.bringToFront();
        }
        statusView.setText(textRes);
        statusView.setVisibility(VISIBLE);
        statusView.setOnClickListener(retry ? (View v) -> {
            if (statusClickListener != null) {
                statusClickListener.onClick(v);
            }
        } : null);
    }
}
