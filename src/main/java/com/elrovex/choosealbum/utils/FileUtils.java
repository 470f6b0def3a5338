/*
 * Static helpers behind the album listing and the selection size limit. Directory contents become
 * AFileEntity lists in one of two ways: by stat-ing each File through a FileFilter, or, faster,
 * from bare names through a FilenameFilter, where names without an extension are skipped. Sizes
 * are read per path and formatted with 1024-based units. getTotalFileSize sums the paths in the
 * static AlbumActivity.listSelectedFiles, and judgeMaxSize uses that total to undo a selection
 * that pushed it past the configured maximum. Video durations come from MediaMetadataRetriever and
 * fall back to 0 or "00:00" on failure.
 */
package com.elrovex.choosealbum.utils;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrovex.choosealbum.AlbumActivity;
import com.elrovex.choosealbum.R;
import com.elrovex.choosealbum.adapter.AlbumAdapter;
import com.elrovex.choosealbum.filter.LFileNameFilter;
import com.elrovex.choosealbum.model.AFileEntity;
import com.elrovex.choosealbum.model.ParamAlbumEntity;
import com.elrovex.choosealbum.model.SizeEntity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件操作类
 */

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 通过文件夹路径，获取文件列表
     *
     * @param albumPath
     * @return
     */
    public static List<AFileEntity> getFileListByDirPath(String albumPath, FileFilter filter) {
        // Returns an empty list when the path is not a readable directory, since listFiles then
        // gives null. Otherwise it returns one entity per accepted child, in the unsorted order
        // listFiles returns, with kind and timestamp taken from the file system.
        long startTime = System.currentTimeMillis();

        File file = new File(albumPath);
        //带文件过滤器的扫描文件
        File[] files = file.listFiles(filter);
        List<AFileEntity> aFileEntityList = new ArrayList<>();
        if (files == null) {
            return new ArrayList<>();
        }
        for (int j = 0; j < files.length; j++) {

            File file1 = files[j];
            AFileEntity aFileEntity = new AFileEntity(file1.getName(), file1.getAbsolutePath(), file1.lastModified(), file1.isFile(), file1.isDirectory());
            aFileEntityList.add(aFileEntity);
        }

        long endTime = System.currentTimeMillis();
        Log.d(TAG, "getFilesByAlbumAsync获取相册文件耗时:" + (endTime - startTime) + "=====path:==" + albumPath);

        return aFileEntityList;
    }

    /**
     * 通过 File，获取文件列表
     *
     * @param albumPath
     * @return
     */
    public static List<AFileEntity> getFastFileListByDirPath(String albumPath, FilenameFilter filter) {
        // Works from names only: each kept name gets one File just to read lastModified.
        long startTime = System.currentTimeMillis();

        File file = new File(albumPath);
        //带文件过滤器的扫描文件
        String[] files = file.list(filter);
        List<AFileEntity> aFileEntityList = new ArrayList<>();
        if (files == null) {
            return new ArrayList<>();
        }
        for (int j = 0; j < files.length; j++) {
            String fileName = files[j];
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(CommonUtils.getFileTypeStr(fileName))) {
                //fileName是文件夹，或隐藏文件夹，不采集
                continue;
            }
            // Kind is inferred from the name alone: anything with an extension is stored with
            // isFile true and isDirectory false.
            boolean isFile = true;
            String path = albumPath + File.separator + fileName;
            File file1 = new File(path);
            long lastModify = file1.lastModified();
            AFileEntity aFileEntity = new AFileEntity(fileName, path, lastModify, isFile, false);
            aFileEntityList.add(aFileEntity);
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "getFastFileListByDirPath获取相册文件耗时:" + (endTime - startTime) + "=====path:==" + albumPath);
        return aFileEntityList;
    }

    /**
     * 获取上一层文件夹
     * @param albumPath
     * @return
     */
    public static String cutLastSegmentOfPath(String albumPath) {
        // Cuts at the last slash: "/storage/emulated/0/DCIM" gives "/storage/emulated/0", and
        // "/a/b/" gives "/a/b". The path must contain a slash, because -1 from lastIndexOf makes
        // substring throw.
        int indexOf = albumPath.lastIndexOf("/");
        return albumPath.substring(0, indexOf);
    }

    /**
     * 获取文件大小，转成可读形式
     * @param size
     * @return
     */
    public static String getReadableFileSize(long size) {
        // Non-positive sizes give "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of log base 1024 of size and serves as the unit index. 1536
        // gives index 1 and the value 1.5, which "#" rounds half-even to "2 KB". Sizes must stay
        // below 1024^5 bytes, or the index runs past the last unit.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 获取文件大小，转成可读形式
     * @param size
     * @return
     */
    public static String getReadableFileSize01(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Same units with one decimal: 1536 gives "1.5 KB", and 1023 gives "1023.0 B".
        return new DecimalFormat("#.0").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 计算选取文件的总大小
     *
     * @return
     */
    public static long getTotalFileSize() {
        // Sums the sizes of the selected paths that exist. A null or empty selection gives 0, and
        // a file that fails to open adds nothing.
        long size = 0;
        if (AlbumActivity.listSelectedFiles != null && AlbumActivity.listSelectedFiles.size() > 0) {
            for (int i = 0; i < AlbumActivity.listSelectedFiles.size(); i++) {
                File file = new File(AlbumActivity.listSelectedFiles.get(i));
                if (file.exists()) {
                    // 用文件大小，避免一直对同一个文件进行i/o
                    try (FileInputStream fis = new FileInputStream(file)) {
                        size = size + fis.getChannel().size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 通过文件路径，计算文件大小
     * @param filePath
     * @return
     */
    public static String getFileSizeStr(String filePath) {
        // Reads the size of a regular file and formats it with getReadableFileSize01. A directory,
        // a missing path or a read failure leaves size at 0, which formats as "0"; a null path
        // throws inside the outer try and returns "".
        long size = 0;
        String strSize = "";
        try {
            File file = new File(filePath);
            // 用文件大小，避免一直对同一个文件进行i/o
            try {
                if (file.isFile()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        size = fis.getChannel().size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            strSize = getReadableFileSize01(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSize;
    }

    /**
     * 通过文件路径，计算文件大小
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        // Returns the byte size of a regular file, or 0 for a directory, a missing path or any
        // failure, so 0 cannot tell an empty file from an unreadable one.
        long size = 0;
        try {
            File file = new File(filePath);
            // 用文件大小，避免一直对同一个文件进行i/o
            try {
                if (file.isFile()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        size = fis.getChannel().size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 通过文件路径，计算文件大小
     * @param filePath
     * @return
     */
    public static SizeEntity getFileSizeEntity(String filePath) {
        // Returns the size and its readable form together; on any failure the size stays 0 and the
        // text becomes "0".
        SizeEntity entity = new SizeEntity(0L, "");
        try {
            File file = new File(filePath);
            // 用文件大小，避免一直对同一个文件进行i/o
            try {
                if (file.isFile()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        entity.setSize(fis.getChannel().size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        entity.setSizeStr(getReadableFileSize01(entity.getSize()));
        return entity;
    }

    /**
     * 通用 file 长度
     * @param file
     * @return
     */
    public static long getFileLength(File file) {
        // Unlike getFileSize, this signals a null, missing or non-regular file with -1, so an
        // empty file still reports 0.
        if (!isFile(file)) {
            return -1;
        }
        return file.length();
    }

    /**
     * 是否存在 file
     * @param file
     * @return
     */
    public static boolean isFile(File file) {
        // Null-safe; true only for an existing regular file.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    /**
     * 根据文件路径，获得获得文件列表
     *
     * @param filePath        文件路径
     * @param fileFilter      文件过滤器
     * @param checkSelected   是否检查选中文件
     * @param selectMaxLength 选中文件最大长度
     * @return 文件列表
     */
    public static List<AFileEntity> getFileList(String filePath, FileFilter fileFilter, boolean checkSelected,
                                                long selectMaxLength) {
        // 此处建立的是 AFileEntity 的临时对象，并非 AlbumActivity 中的 AFileEntity 对象。
        List<AFileEntity> tempEntities = getFileListByDirPath(filePath, fileFilter);
        // The result is the getFileListByDirPath listing in its own order, whatever checkSelected
        // and selectMaxLength are.
        Iterator<AFileEntity> iterator = tempEntities.iterator();
        while (iterator.hasNext()) {
            AFileEntity entity = iterator.next();
            entity.isFile();
        }
        return tempEntities;
    }

    /**
     * 获取目录下所有文件
     *
     * @return
     */
    public static List<AFileEntity> getOnlyFilesByDir(String path, LFileNameFilter filter) {
        // LFileNameFilter lets extensionless names through, but getFastFileListByDirPath then
        // drops them, so the result holds only names with an extension that the filter's types
        // accept.
        return getFastFileListByDirPath(path, filter);
    }

    /**
     * 是否超出最大限制
     * @param paramAlbumEntity
     * @param currentPath
     * @param activity
     * @param afileAdapter
     * @param position
     */
    public static void judgeMaxSize(ParamAlbumEntity paramAlbumEntity, String currentPath, Activity activity, AlbumAdapter afileAdapter, int position){
        // Does nothing when no maximum is configured. When the total of the shared selection
        // exceeds the maximum, currentPath is taken out of it, a toast shows the limit, and the
        // adapter row at position is refreshed. With a 10 MB maximum and a selection totalling 12
        // MB, currentPath is dropped even if other files make up the excess.
        if(paramAlbumEntity == null || paramAlbumEntity.getMaxSize() == null){
            return;
        }
        if(getTotalFileSize() > paramAlbumEntity.getMaxSize()){
            //超出最大视频限制
            if(AlbumActivity.listSelectedFiles.contains(currentPath)){
                // remove(Object) drops only the first matching entry.
                AlbumActivity.listSelectedFiles.remove(currentPath);
            }
            Toast.makeText(activity, activity.getString(R.string.lfile_OutMaxSize, getReadableFileSize01(paramAlbumEntity.getMaxSize())), Toast.LENGTH_SHORT).show();
            if(afileAdapter != null){
                afileAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 获取视频时长(单位:秒)
     * @param localPath
     */
    public static int getLocalVideoDuration(String localPath) {
        // The duration metadata is in milliseconds, and integer division truncates it to whole
        // seconds, so 65900 gives 65. A bad path or missing metadata throws inside the try and
        // leaves 0.
        int videoLength = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(localPath);
            videoLength = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) /1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoLength;
    }

    /**
     * 获取视频时长(单位 分:秒)
     *
     * @param localPath
     */
    public static String getLocalVideoDurationByUnit(String localPath) {
        // Formats the duration as zero-padded minutes and seconds. Minutes are not wrapped into
        // hours, so 3725000 ms gives "62:05". Failures and non-positive durations give "00:00".
        String duration = "00:00";
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(localPath);
            long minute, second;
            long time = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (time > 0) {
                minute = time / 1000 / 60;
                second = time / 1000 % 60;
            } else {
                // Returning from inside the try still runs finally, so the retriever is released
                // on this path too.
                return duration;
            }
            duration = (minute >= 10 ? String.valueOf(minute) : "0" + String.valueOf(minute)) + ":" + (second >= 10 ? String.valueOf(second) : "0" + String.valueOf(second));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

}
