/*
 * Adds an end time to EventInfo for full-time ranges; the constructor sets channel, type and ID to
 * 0 and the thumbnail to an empty string.
 */
package com.tutk.vsaas.cloud.obj;

import android.os.Parcel;

/**
 * One full-time recording range, in epoch milliseconds. It is an {@link EventInfo} (type 0, its
 * EventTime the start) because the search-by-date screen takes full-time ranges and events in one
 * list.
 */
public class FullTimeRecInfo extends EventInfo {

    public long EndTime;

    public FullTimeRecInfo(long startTime, long endTime) {
        super(0, 0, startTime, 0, "");
        EndTime = endTime;
    }

    protected FullTimeRecInfo(Parcel in) {
        // The parent reads its five fields first, so EndTime comes last, matching writeToParcel
        // below.
        super(in);
        EndTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(EndTime);
    }

    /**
     * Has its own CREATOR, so a parcelled range comes back as a FullTimeRecInfo with its end time,
     * not as a plain EventInfo.
     */
    public static final Creator<FullTimeRecInfo> CREATOR = new Creator<FullTimeRecInfo>() {
        @Override
        public FullTimeRecInfo createFromParcel(Parcel in) {
            return new FullTimeRecInfo(in);
        }

        @Override
        public FullTimeRecInfo[] newArray(int size) {
            return new FullTimeRecInfo[size];
        }
    };
}
