/*
 * A fixed 80 by 90 dp vertical cell showing a 55 dp square, center-cropped image above an 11 sp
 * gray label. bind loads a sticker image from its path, or a built-in icon for the add entrance.
 */
package com.yy.im.module.room.whatsapp.sticker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.base.imageloader.ImageLoader;
import com.yy.base.imageloader.view.RecycleImageView;
import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.ColorUtils;
import com.yy.base.utils.ResolutionUtils;
import com.yy.im.R;
import com.yy.im.module.room.whatsapp.WhatsAppInfo;

public class StickerItemView extends YYLinearLayout {
    private RecycleImageView image;
    private YYTextView label;

    public StickerItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
        setLayoutParams(new ViewGroup.LayoutParams(ResolutionUtils.dip2Px(80), ResolutionUtils.dip2Px(90)));
    }

    private void initViews() {
        image = new RecycleImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LayoutParams(ResolutionUtils.dip2Px(55.0f), ResolutionUtils.dip2Px(55.0f));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(params);
        addView(image);

        label = new YYTextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        label.setTextColor(ColorUtils.parseColor("#999999"));
        // The label fills the space left below the image, and its text is centered horizontally
        // within it.
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setLayoutParams(params1);
        addView(label);
    }

    public void bind(WhatsAppInfo info) {
        // The title is shown for both stickers and the entrance item.
        label.setText(info.title);
        if (!info.isAddEntrance) {
            // info.path is the absolute file path that the presenter builds from the resource
            // directory.
            ImageLoader.loadImage(image, info.path);
        } else {
            image.setImageResource(R.drawable.im_whatsapp_install_icon);
        }
    }

}
