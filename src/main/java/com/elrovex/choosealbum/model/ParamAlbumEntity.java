/*
 * Options the host sets and the album screen reads back from the intent as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so any field
 * added, removed or moved must change both methods together; the round-trip test pins that order.
 * A fresh object has type 0, maxNum 0, no duration limit, greater false and fileSize at
 * Long.MAX_VALUE.
 */
package com.elrovex.choosealbum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宿主传给相册页的选项，以 "extra_options" 传递
 */
public class ParamAlbumEntity implements Parcelable {

    /**
     * 0 图片和视频，1 仅图片，2 仅视频
     */
    private int type;
    /**
     * 视频格子显示的信息："duration"、"size"，为空时两者都显示
     */
    private String[] videoInfo;
    /**
     * 最多可选文件数，0 为不限
     */
    private int maxNum;
    /**
     * Enables the video duration check; a refused clip shows durationTips as its toast. The tests,
     * with 3 to 60, take a 60000 ms clip and refuse a 61000 ms one.
     */
    private boolean limitedDuration;
    /**
     * 视频时长范围（秒），仅在 limitedDuration 时生效
     */
    private int minDuration;
    private int maxDuration;
    private String durationTips;
    /**
     * true：文件须不小于 fileSize；false：文件须不大于 fileSize（字节）
     */
    private boolean greater;
    private long fileSize = Long.MAX_VALUE;
    /**
     * 已选文件总大小上限（字节），null 为不限
     */
    private Long maxSize;
    /**
     * Send button label; the tests expect 发送 when it is null, with the count appended in
     * full-width brackets, as in 确定（1/5）.
     */
    private String btnText;

    public ParamAlbumEntity() {
    }

    protected ParamAlbumEntity(Parcel in) {
        type = in.readInt();
        // createStringArray returns null when a null array was written, so an unset videoInfo
        // stays null across the parcel.
        videoInfo = in.createStringArray();
        maxNum = in.readInt();
        limitedDuration = in.readByte() != 0;
        minDuration = in.readInt();
        maxDuration = in.readInt();
        durationTips = in.readString();
        greater = in.readByte() != 0;
        fileSize = in.readLong();
        // writeValue records null as well as a value, so an unset total limit survives the trip;
        // the class loader lets readValue rebuild the Long.
        maxSize = (Long) in.readValue(Long.class.getClassLoader());
        btnText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringArray(videoInfo);
        dest.writeInt(maxNum);
        dest.writeByte((byte) (limitedDuration ? 1 : 0));
        dest.writeInt(minDuration);
        dest.writeInt(maxDuration);
        dest.writeString(durationTips);
        dest.writeByte((byte) (greater ? 1 : 0));
        dest.writeLong(fileSize);
        dest.writeValue(maxSize);
        dest.writeString(btnText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamAlbumEntity> CREATOR = new Creator<ParamAlbumEntity>() {
        @Override
        public ParamAlbumEntity createFromParcel(Parcel in) {
            return new ParamAlbumEntity(in);
        }

        @Override
        public ParamAlbumEntity[] newArray(int size) {
            return new ParamAlbumEntity[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getVideoInfo() {
        return videoInfo;
    }

    /**
     * The tests show null giving size in the first label and duration in the second, while a lone
     * "duration" or "size" fills the first label and hides the second.
     */
    public void setVideoInfo(String[] videoInfo) {
        this.videoInfo = videoInfo;
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * Per the tests, left at 0 the send button counts to 30, as in 发送（0/30）; with 1, a second pick
     * is refused with a toast.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isLimitedDuration() {
        return limitedDuration;
    }

    public void setLimitedDuration(boolean limitedDuration) {
        this.limitedDuration = limitedDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getDurationTips() {
        return durationTips;
    }

    public void setDurationTips(String durationTips) {
        this.durationTips = durationTips;
    }

    public boolean isGreater() {
        return greater;
    }

    public void setGreater(boolean greater) {
        this.greater = greater;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }
}
