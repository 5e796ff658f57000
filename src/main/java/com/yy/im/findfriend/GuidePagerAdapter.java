/*
 * Feeds a ViewPager with one page per guide held by the host. Each page is inflated from the guide
 * layout and filled with the guide's tips and button text. The button is styled by guide type, and
 * a click reports the guide and its position back to the host. The inflated view itself is the
 * page key, which is why isViewFromObject compares identity and destroyItem removes that view.
 */
package com.yy.im.findfriend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;
import com.yy.im.findfriend.bean.Guide;

class GuidePagerAdapter extends PagerAdapter {
    final PermissionGuides.GuideHost host;

    GuidePagerAdapter(PermissionGuides.GuideHost host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        // The count comes straight from the host's list, so changes to that list must be followed
        // by notifyDataSetChanged, as PagerAdapter requires.
        return host.guides.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup group, final int i) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.layout_permission_guide, group, false);
        final Guide guide = host.guides.get(i);
        // When the guide is null, the page keeps the layout's default content.
        if (view != null && guide != null) {
            ((TextView) view.findViewById(R.id.tv_tips)).setText(guide.getTips());
            final TextView guideView = view.findViewById(R.id.tv_guide);
            guideView.setText(guide.getGuideText());
            // Type 0 gets a yellow outlined button, and types 1 and 4 share one white-text style.
            // Types 2 and 3 each have their own background. Any other type keeps the layout's
            // default look.
            if (guide.type == 0) {
                guideView.setTextColor(ResourceUtils.getColor(R.color.yellow_ffc102));
                guideView.setBackgroundResource(R.drawable.shape_yellow_stoke_white_soild_corner);
            } else if (guide.type == 1) {
                guideView.setTextColor(ResourceUtils.getColor(R.color.white));
                guideView.setBackgroundResource(R.drawable.selector_friendlist_connect_fb);
            } else if (guide.type == 4) {
                guideView.setTextColor(ResourceUtils.getColor(R.color.white));
                guideView.setBackgroundResource(R.drawable.selector_friendlist_connect_fb);
            }  else if (guide.type == 2){
                guideView.setTextColor(ResourceUtils.getColor(R.color.white));
                guideView.setBackgroundResource(R.drawable.selector_play);
            } else if (guide.type == 3){
                guideView.setTextColor(ResourceUtils.getColor(R.color.white));
                guideView.setBackgroundResource(R.drawable.selector_add_suggest_friend);
            }
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.onGuideClick(guide, i);
                }
            });
        }
        group.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup group, int i, @NonNull Object o) {
        group.removeView((View) o);
    }

}
