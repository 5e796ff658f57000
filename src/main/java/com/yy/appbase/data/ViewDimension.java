/*
 * Records a view's top-left corner on screen and its size, and carries them through a Parcel so
 * they can be passed in an Intent or Bundle to another page. The Parcel constructor reads the four
 * ints back in the order writeToParcel writes them: x, y, width, height.
 */
package com.yy.appbase.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** Where a view is on screen and its size, handed to a page that opens from it (as a photo). */
public class ViewDimension implements Parcelable {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * A null view leaves all four fields at 0. A view not yet laid out reports a width and height
     * of 0.
     */
    public ViewDimension(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            width = view.getWidth();
            height = view.getHeight();
        }
    }

    /**
     * The read order must match writeToParcel; changing one without the other swaps the values,
     * for example x with y.
     */
    protected ViewDimension(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ViewDimension> CREATOR = new Creator<ViewDimension>() {
        @Override
        public ViewDimension createFromParcel(Parcel in) {
            return new ViewDimension(in);
        }

        @Override
        public ViewDimension[] newArray(int size) {
            return new ViewDimension[size];
        }
    };
}
