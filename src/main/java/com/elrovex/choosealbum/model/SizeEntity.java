/*
 * Pairs a byte count with its display text; the two are set independently, so nothing here keeps
 * the text matching the number.
 */
package com.elrovex.choosealbum.model;

/**
 * 文件大小（字节）及其可读形式
 */
public class SizeEntity {

    private long size;
    private String sizeStr;

    public SizeEntity(long size, String sizeStr) {
        this.size = size;
        this.sizeStr = sizeStr;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }
}
