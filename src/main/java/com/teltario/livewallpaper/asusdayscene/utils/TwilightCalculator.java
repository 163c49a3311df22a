package com.teltario.livewallpaper.asusdayscene.utils;

import android.util.FloatMath;

import com.teltario.livewallpaper.asusdayscene.ConfigLoader;

/**
 * Calculates the sunrise and sunset times. 
 */
public class TwilightCalculator 
{
    // The twilight state: 0 = day, 1 = sunset, 2 = night
    public int mState;

    // The sunset, sunrise, sunset interval (night, day) time
    public long mSunset;
    public long mSunrise;
    public long mSunsetInterval;

    /**
     * Calculates the sunrise and sunset times, as well as the twilight state at the given time
     * for the specified location.
     *
     * @param time     the time to calculate for, in milliseconds since the epoch
     * @param latitude the latitude of the location to calculate for
     * @param longitude the longitude of the location to calculate for
     */
    public void calculateTwilight(long time, double latitude, double longitude) 
    {
        // days since January 1st, 2000 12:00
        float daysSince2K = (time - 946728000000L) / 8.64E07F;

        // mean anomaly
        float meanAnomaly = 6.24006F + (0.01720197F * daysSince2K);
        // true anomaly
        float trueAnomaly = (0.0334196F * FloatMath.sin(meanAnomaly)) + meanAnomaly
                + (0.000349066F * FloatMath.sin(2.0F * meanAnomaly))
                + (5.236e-06F * FloatMath.sin(3.0F * meanAnomaly));

        // ecliptic longitude
        float eclipticLongitude = (1.7965931F) + trueAnomaly + 3.1415927F;

        // solar transit in days since 2K
        double arcLongitude = -longitude / 360.0;
        // Rounds to the solar transit nearest the given time, so results describe that day.
        float n = Math.round(daysSince2K - 0.0009F - arcLongitude);
        double solarTransitInDays2K = 0.0009F + n + arcLongitude
                + 0.0053F * FloatMath.sin(meanAnomaly)
                - 0.0069F * FloatMath.sin(2.0F * eclipticLongitude);

        // declination of sun
        double sinDeclination = FloatMath.sin(eclipticLongitude) * FloatMath.sin(0.4092797F);
        double declination = Math.asin(sinDeclination);

        double latRad = latitude * 0.01745329238474369;
        // -0.10471976 rad is -6 degrees. Rise and set are taken when the sun is that far below the
        // horizon.
        double cosineOfHourAngle = (FloatMath.sin(-0.10471976F) - (Math.sin(latRad) * Math.sin(declination)))
                / (Math.cos(latRad) * Math.cos(declination));

        // A cosine outside [-1, 1] means the sun does not cross that altitude. Both times become
        // -1, and mSunsetInterval keeps its previous value.
        if (cosineOfHourAngle >= 1.0F) 
        {
            // sun always below horizon
            mState = 2;
            mSunset = - 1;
            mSunrise = - 1;
        }
        else if (cosineOfHourAngle <= -1.0F) 
        {
            // sun always above horizon
            mState = 0;
            mSunset = - 1;
            mSunrise = - 1;
        }
        else 
        {
            // Hour angle as a fraction of a day. Sunset is transit plus it, sunrise is transit
            // minus it.
            float hourAngle = (float) (Math.acos(cosineOfHourAngle) / (2 * Math.PI));

            // from days since 2K to milliseconds since epoch
            mSunset = ( (long) Math
                    .round((hourAngle + solarTransitInDays2K) * (24 * 60 * 60 * 1000)))
                    + 946728000000L;
            mSunrise = ( (long) Math
                    .round((solarTransitInDays2K - hourAngle) * (24 * 60 * 60 * 1000)))
                    + 946728000000L;

            // The sunset phase is the last eighth of daylight; a 12 h day gives 90 min. Below
            // mFadeTime it becomes 0, and state 1 can then never occur.
            mSunsetInterval = (long)((mSunset - mSunrise) * 0.125f);
            mSunsetInterval = mSunsetInterval < ConfigLoader.getInstance().mFadeTime ?  0 : mSunsetInterval;
            // Times before sunrise or at or after sunset fall to state 2.
            if (mSunrise <= time && mSunset - mSunsetInterval > time) 
            {
                mState = 0;
            }
            else if(mSunset - mSunsetInterval <= time && mSunset > time)
            {
                mState = 1;
            } else {
                mState = 2;
            }
        }
    }
}
