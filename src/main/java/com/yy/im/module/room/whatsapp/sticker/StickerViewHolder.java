/*
 * Holds a StickerItemView and binds a WhatsAppInfo to it, storing the info as the item view's tag
 * for the adapter's click handler; a null info leaves the previous content and tag in place.
 */
package com.yy.im.module.room.whatsapp.sticker;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.im.module.room.whatsapp.WhatsAppInfo;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    private StickerItemView view;
    public StickerViewHolder(StickerItemView itemView) {
        super(itemView);
        this.view = itemView;
    }

    public void bind(WhatsAppInfo info) {
        if (info == null) {
            return;
        }
        view.bind(info);
        itemView.setTag(info);
    }



}
