package com.yy.im.oas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.YYUriService;
import com.yy.im.ImTestBase;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** The official pages' tests: the links followed, the window on top and the texts it shows. */
public abstract class OfficialTestBase extends ImTestBase {
    /** The links the app was asked to follow. */
    protected final List<String> links = new ArrayList<>();

    @Before
    public void recordLinks() {
        ServiceManagerProxy.getServiceManager().setService(IYYUriService.class, (env, sm) -> new YYUriService() {
            @Override
            public boolean handleUriString(String uri) {
                links.add(uri);
                return super.handleUriString(uri);
            }
        });
    }

    /** Taps the list row that holds view, as a finger on view does when view takes no taps. */
    protected static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The view under root showing text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
