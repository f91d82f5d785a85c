/*
 * Carries a point's position together with the millisecond time it was set, computes distance and
 * speed between points, and can be passed through an Android Parcel.
 */
package com.belbemex.core.helpers.digitalsignature;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedPoint implements Parcelable {
    public float x;
    public float y;
    /**
     * Epoch time in milliseconds
     */
    public long time;

    public TimedPoint() {
    }

    public float distanceTo(TimedPoint endPoint) {
        return (float) Math.sqrt(Math.pow(endPoint.x - x, 2) + Math.pow(endPoint.y - y, 2));
    }

    /**
     * @param x coordinate in view space
     * @param y coordinate in view space
     * @return this TimedPoint
     */
    public TimedPoint setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        // Stamps the wall-clock time, so velocityFrom measures the gap between successive
        // setPosition calls.
        time = System.currentTimeMillis();
        return this;
    }

    public float velocityFrom(TimedPoint start) {
        // Float distance divided by long milliseconds: 5 units over 10 ms gives 0.5. Equal times
        // with zero distance give NaN, which is reset to 0 below; equal times with a nonzero
        // distance give infinity, which is kept.
        float velocity = distanceTo(start) / (time - start.time);

        if (Float.isNaN(velocity)) {
            velocity = 0.0f;
        }
        return velocity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order x, y, time must match the read order in the Parcel constructor.
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeLong(time);
    }

    public TimedPoint(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        time = in.readLong();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TimedPoint createFromParcel(Parcel in) {
            return new TimedPoint(in);
        }

        @Override
        public TimedPoint[] newArray(int size) {
            return new TimedPoint[size];
        }
    };
}
