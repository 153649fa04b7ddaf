/*
 * Carries a device's plan category and recording start time as immutable values that can pass
 * through a Parcel. writeToParcel writes the category and then the start time, and the Parcel
 * constructor used by CREATOR reads them back in the same order.
 */
package com.tutk.vsaas.cloud.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud plan of a device: its category (2 is event recording, any other full-time recording)
 * and the earliest time, in epoch milliseconds, that its recordings reach back to.
 */
public class CloudInfo implements Parcelable {

    /**
     * The event list reads this to choose between event recordings (2) and full-time tags.
     */
    private final int category;
    private final long startTime;

    public CloudInfo(int category, long startTime) {
        this.category = category;
        this.startTime = startTime;
    }

    /**
     * Must read in the order writeToParcel writes, an int then a long; changing one means changing
     * the other.
     */
    protected CloudInfo(Parcel in) {
        category = in.readInt();
        startTime = in.readLong();
    }

    public int getCategory() {
        return category;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeLong(startTime);
    }

    public static final Creator<CloudInfo> CREATOR = new Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel in) {
            return new CloudInfo(in);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            return new CloudInfo[size];
        }
    };
}
