/*
 * Eases along half a sine wave, reaching 0.5 at the midpoint and 1 at the end; for example, an
 * input of 0.25 gives about 0.354.
 */
package com.yy.im.findfriend;

import android.view.animation.OvershootInterpolator;

public class SineOvershootInterpolator extends OvershootInterpolator {
    @Override
    public float getInterpolation(float input) {
        return input <= 0.5 ? (float) Math.sin(Math.PI * input) / 2 :  (float) (2 - Math.sin(Math.PI * input)) / 2 ;
    }
}
