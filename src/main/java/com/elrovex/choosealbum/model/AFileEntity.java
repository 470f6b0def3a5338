/*
 * Immutable record of one file's name, path, modification time and kind; only path, time and the
 * file flag have getters, so name and the directory flag are stored but never read back here.
 */
package com.elrovex.choosealbum.model;

/**
 * 相册中的一个文件
 */
public class AFileEntity {

    private String name;
    private String path;
    private long lastModified;
    private boolean isFile;
    private boolean isDirectory;

    public AFileEntity(String name, String path, long lastModified, boolean isFile, boolean isDirectory) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
    }

    public String getPath() {
        return path;
    }

    public long lastModified() {
        return lastModified;
    }

    public boolean isFile() {
        return isFile;
    }
}
