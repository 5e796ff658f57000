/*
 * A status layout hosting a four-column sticker grid. When first shown it displays a loading state
 * and asks the presenter for data. It creates its adapter only when the presenter first calls
 * updateStickers, and at that point hides the status views. Each later list from the presenter
 * replaces the grid's contents.
 */
package com.yy.im.module.room.whatsapp.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.ui.widget.status.CommonStatusLayout;
import com.yy.base.memoryrecycle.views.YYRecyclerView;
import com.yy.base.utils.ResolutionUtils;
import com.yy.im.module.room.whatsapp.WhatsAppInfo;
import com.yy.im.module.room.whatsapp.WhatsAppItemClickListener;
import com.yy.im.module.room.whatsapp.WhatsAppStickerPresenter;

import java.util.List;

public class WhatsAppStickerPanel extends CommonStatusLayout {
    private static final String TAG = "WhatsAppStickerPanel";

    /**
     * Set at construction; onShow delegates data loading to it.
     */
    private WhatsAppStickerPresenter presenter;

    private Context context;

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private WhatsAppItemClickListener itemClickListener;

    public WhatsAppStickerPanel(@NonNull Context context,  WhatsAppStickerPresenter presenter, WhatsAppItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.itemClickListener = clickListener;
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        recyclerView = new YYRecyclerView(context, TAG);

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Adds 2 dp above each cell and no horizontal gap, so the 10 dp left margin below is the
        // only side inset.
        recyclerView.addItemDecoration(new SpacingDecoration(ResolutionUtils.dip2Px(2)));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lp.leftMargin = ResolutionUtils.dip2Px(10);
        addView(recyclerView, lp);
    }

    private void initAdapter() {
        adapter = new StickerAdapter(context);
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void onShow() {
        // adapter stays null until the first data arrives, so loading shows only until then; later
        // shows keep the current grid.
        if (adapter == null) {
            showLoading();
        }
        if (presenter != null) {
            presenter.onPanelShow();
        }
    }

    public void updateStickers(List<WhatsAppInfo> infoList) {
        // On first data the adapter is built here rather than in the constructor, and the loading
        // state is hidden.
        if (adapter == null) {
            initAdapter();
            hideAllStatus();
        }
        adapter.updateItems(infoList);
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the top offset is set; the other sides stay at zero.
            outRect.top = spacing;
        }
    }
}
