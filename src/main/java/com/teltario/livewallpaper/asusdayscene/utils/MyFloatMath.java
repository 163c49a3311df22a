/*
 * Static float helpers for converting and comparing angles, clamping values, sizing per-frame
 * steps and drawing random numbers, all sharing one Random.
 */
package com.teltario.livewallpaper.asusdayscene.utils;

import java.util.Random;

public class MyFloatMath {

    static final private Random sRandom = new Random();

    /**
     * Converts degree to radians.
     */
    public static float toRadians(float angdeg) {
        return angdeg / 180.0f * (float) Math.PI;
    }

    public static float toDegrees(float angrad) {
        return 180.0f * angrad / (float) Math.PI;
    }

    /**
     * Maps any angle into (0, 360]. For example -90 gives 270, and 720 gives 0 from the remainder,
     * which is not above 0, so 360.
     */
    public static final float normalizedDegree(float deg) {
        float degree = deg;
        degree = degree % 360;
        degree = degree > 0.0f ? degree : 360.0f + degree;
        return degree;
    }

    /**
     * Signed shortest turn from y to x, in (-180, 180]. For example x=10, y=350: -340 normalizes
     * to 20. With x=350, y=10 the 340 becomes -20. With equal inputs 360 becomes 0.
     */
    public static final float getCircleDegreeDiffer(float x, float y) {
        float diff = normalizedDegree(x - y);
        diff = diff <= 180.0f ? diff : (diff - 360.0f);
        return diff;
    }

    public static final float bound(float value, float left, float right) {
        return value < left ? left : (value > right ? right : value);
    }

    /**
     * Scales v by elapsed time and clamps the magnitude into [lowerBound, upperBound], keeping the
     * sign of v. For example v=-2, timePass=0.1, lower 0.5, upper 1 gives -0.2, raised to -0.5. A
     * v of 0 takes the positive branch.
     */
    public static float getAppropriateIncValue(float v, float upperBound, float lowerBound, float timePass) {
        float incValue = v * timePass;
        if (v >= 0) {
            if (incValue > upperBound) {
                incValue = upperBound;
            }
            else if (incValue < lowerBound) {
                incValue = lowerBound;
            }
        }
        else {
            if (incValue < -upperBound) {
                incValue = -upperBound;
            }
            else if (incValue > -lowerBound) {
                incValue = -lowerBound;
            }
        }
        return incValue;
    }

    /**
     * Returns a pseudo-random float in the range from 0 (inclusive) to value (exclusive).
     */
    public static float random(float value) {
        return sRandom.nextFloat() * value;
    }

    /**
     * Returns a pseudo-random float in the range from minValue (inclusive) to maxValue (exclusive),
     * or minValue if it is not below maxValue.
     */
    public static float random(float minValue, float maxValue) {
        if (minValue >= maxValue) {
            return minValue;
        }
        return minValue + sRandom.nextFloat() * (maxValue - minValue);
    }

}
