/*
 * Builds one-second view animations, a fade-in and a slide down from 1920 pixels above, that share
 * a fast-decelerating ease-out curve.
 */
package com.draletor.nexus.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    public static Animation getAlphaIn() {
        Animation alphaIn = new AlphaAnimation(0,1);
        alphaIn.setDuration(DURATION);
        alphaIn.setInterpolator(new FastDecelerateInterpolator());
        return alphaIn;
    }

    public static Animation getTopIn() {
        Animation topIn = new TranslateAnimation(0, 0, -1920, 0);
        topIn.setDuration(DURATION);
        topIn.setInterpolator(new FastDecelerateInterpolator());
        return topIn;
    }

    /**
     * With mFactor 3 the curve is 1 - (1 - x)^6, so x = 0.5 already gives about 0.984 and most of
     * the motion happens early; a factor of 1 takes the quadratic branch.
     */
    static class FastDecelerateInterpolator implements Interpolator
    {
        private float mFactor = 3.f;

        @Override
        public float getInterpolation(float input) {
            float result;
            if (mFactor == 1.f)
            {
                result = 1.f - (1.f - input) * (1.f - input);
            }
            else
            {
                result = (float)(1.f - Math.pow((1.f - input), 2.f * mFactor));
            }

            return result;
        }
    }

    private static final int DURATION = 1000;

}
