/*
 * Holds one recording's channel, type, time, ID and thumbnail as public fields and moves them
 * through a Parcel in a fixed order. The event list builds these with type 1 for event recordings
 * and 0 for full-time tags. FullTimeRecInfo extends it and writes its own field after these five.
 */
package com.tutk.vsaas.cloud.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cloud event recording; EventTime is epoch milliseconds.
 */
public class EventInfo implements Parcelable {

    public int mChannel;
    public int EventType;
    public long EventTime;
    public int EventID;
    /**
     * Every instance built in this code is given an empty string here, not null.
     */
    public String EventThumbnail;

    public EventInfo(int channel, int eventType, long eventTime, int eventId, String thumbnail) {
        mChannel = channel;
        EventType = eventType;
        EventTime = eventTime;
        EventID = eventId;
        EventThumbnail = thumbnail;
    }

    /**
     * Reads in exactly writeToParcel's order; subclasses read their own fields after this
     * constructor returns.
     */
    protected EventInfo(Parcel in) {
        mChannel = in.readInt();
        EventType = in.readInt();
        EventTime = in.readLong();
        EventID = in.readInt();
        EventThumbnail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mChannel);
        dest.writeInt(EventType);
        dest.writeLong(EventTime);
        dest.writeInt(EventID);
        dest.writeString(EventThumbnail);
    }

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };
}
