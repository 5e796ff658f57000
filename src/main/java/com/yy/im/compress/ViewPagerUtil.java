/*
 * Writing mCurItem before notifyDataSetChanged lets the adapter refresh already see the new
 * position before setCurrentItem runs. Any exception, such as a missing field, is printed and the
 * remaining steps are skipped.
 */
package com.yy.im.compress;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * <p/> 通过反射直接写入 mCurItem，再刷新 adapter 并选中该位置
 */
public class ViewPagerUtil {
    public static void setCurrentItemForce(ViewPager viewPager,PagerAdapter mAdapter,int position){
        try {
            Field mFirstLayout = ViewPager.class.getDeclaredField("mCurItem");
            mFirstLayout.setAccessible(true);
            mFirstLayout.setInt(viewPager,position);
            mAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
