/*
 * Groups files under an album name and path; the two-argument constructor leaves the list null, so
 * getListFiles returns null for albums made that way.
 */
package com.elrovex.choosealbum.model;

import java.util.List;

/**
 * 相册：名称、路径（"1"、"2"为汇总项）和其中的文件
 */
public class AlbumEntity {

    private String name;
    private String path;
    private List<AFileEntity> listFiles;

    public AlbumEntity(String name, String path) {
        this(name, path, null);
    }

    public AlbumEntity(String name, String path, List<AFileEntity> listFiles) {
        this.name = name;
        this.path = path;
        this.listFiles = listFiles;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<AFileEntity> getListFiles() {
        return listFiles;
    }
}
