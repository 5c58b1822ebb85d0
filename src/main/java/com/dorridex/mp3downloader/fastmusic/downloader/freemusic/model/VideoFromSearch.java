/*
 * Parcelable holder for one video search result: identifiers, text metadata, a duration string, a
 * local database id and a download flag. writeToParcel and the Parcel constructor must keep the
 * same field order and types, or fields shift when unpacked. equals and hashCode use the same nine
 * fields, and both leave out dbID.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class VideoFromSearch implements Parcelable {
    public String videoId;
    public String title;
    public String thumbnail;
    public String channelId;
    public String publishedAt;
    public String channelTitle;
    public String description;
    public String duration;
    /**
     * Not part of equals or hashCode, so two objects with the same content but different dbID
     * values compare equal and hash alike.
     */
    public int dbID;
    public boolean isDownload;

    public VideoFromSearch(int dbID, String videoId, String title, String thumbnail, String channelId, String publishedAt, String channelTitle, String description, String duration, boolean isDownload) {
        this.dbID = dbID;
        this.videoId = videoId;
        this.title = title;
        this.thumbnail = thumbnail;
        this.channelId = channelId;
        this.publishedAt = publishedAt;
        this.channelTitle = channelTitle;
        this.description = description;
        this.duration = duration;
        this.isDownload = isDownload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals a VideoFromSearch.
        if (o == null || VideoFromSearch.class != o.getClass()) return false;
        VideoFromSearch that = (VideoFromSearch) o;
        return Objects.equals(publishedAt, that.publishedAt) && Objects.equals(videoId, that.videoId) && Objects.equals(title, that.title) && Objects.equals(thumbnail, that.thumbnail)
                && Objects.equals(channelId, that.channelId) && Objects.equals(channelTitle, that.channelTitle) && Objects.equals(description, that.description)
                && Objects.equals(duration, that.duration) && Objects.equals(isDownload, that.isDownload);
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields equals compares; adding one to equals without adding it
        // here breaks hash-based collections.
        return Objects.hash(publishedAt, videoId, title, thumbnail, channelId, channelTitle, description, duration, isDownload);
    }

    @Override
    public String toString() {
        // The output omits dbID and isDownload.
        return "YoutubeVideo{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", channelId='" + channelId + '\'' +
                ", publishedAt='" + publishedAt + '\'' +
                ", channelTitle='" + channelTitle + '\'' +
                ", description='" + description + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, eight strings, then one byte; the Parcel constructor reads in this exact
        // order.
        dest.writeInt(this.dbID);
        dest.writeString(this.videoId);
        dest.writeString(this.title);
        dest.writeString(this.thumbnail);
        dest.writeString(this.channelId);
        dest.writeString(this.publishedAt);
        dest.writeString(this.channelTitle);
        dest.writeString(this.description);
        dest.writeString(this.duration);
        // The boolean is stored as byte 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR to rebuild an object from a parcel written by writeToParcel.
     */
    public VideoFromSearch(Parcel in) {
        this.dbID = in.readInt();
        this.videoId = in.readString();
        this.title = in.readString();
        this.thumbnail = in.readString();
        this.channelId = in.readString();
        this.publishedAt = in.readString();
        this.channelTitle = in.readString();
        this.description = in.readString();
        this.duration = in.readString();
        this.isDownload = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static field to recreate instances and arrays when unpacking.
     */
    public static final Creator<VideoFromSearch> CREATOR = new Creator<VideoFromSearch>() {
        @Override
        public VideoFromSearch createFromParcel(Parcel source) {
            return new VideoFromSearch(source);
        }

        @Override
        public VideoFromSearch[] newArray(int size) {
            return new VideoFromSearch[size];
        }
    };
}
