/*
 * Feeds WhatsAppInfo items into a RecyclerView, creating one StickerItemView per holder and
 * routing taps to the click listener through the tag that StickerViewHolder.bind sets on each item
 * view.
 */
package com.yy.im.module.room.whatsapp.sticker;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.base.utils.FP;
import com.yy.im.module.room.whatsapp.WhatsAppInfo;
import com.yy.im.module.room.whatsapp.WhatsAppItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder>  {
    private Context context;
    /**
     * The adapter's own copy of the items, so later edits to the caller's list show only after the
     * next updateItems.
     */
    private List<WhatsAppInfo> items = new ArrayList<>();
    private WhatsAppItemClickListener clickListener;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(WhatsAppItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StickerItemView itemView = new StickerItemView(context);
        StickerViewHolder holder = new StickerViewHolder(itemView);
        // The listener is read at tap time, so setClickListener may be called after holders exist;
        // a view without a WhatsAppInfo tag ignores taps.
        holder.itemView.setOnClickListener(view -> {
            if (view.getTag() instanceof WhatsAppInfo) {
                if (clickListener != null) {
                    clickListener.onItemClick((WhatsAppInfo)view.getTag());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return FP.size(items);
    }


    public void updateItems(List<WhatsAppInfo> infoList) {
        items.clear();
        // A null or empty list leaves the grid empty.
        if (!FP.empty(infoList)) {
            items.addAll(infoList);
        }
        // Rebinds every item, since the whole list may have been reordered.
        notifyDataSetChanged();

    }
}
