/*
 * Lets the user pick local images and videos within limits on count, duration and file size, and
 * returns the chosen paths to the caller as a string list. initData reads the options, wires the
 * views, then starts a background thread that collects album directories from a fixed path list
 * plus the parent folders of MediaStore JPEG, PNG and MP4 entries. Each album is then scanned on
 * its own thread, and each thread posts a message to the handler. The handler counts replies; once
 * all have reported, it sorts and publishes the aggregate lists, and MSG_FINAL drops empty albums
 * and fills the spinner and grid. The selection lives in a public static list that onResume
 * re-reads and onDestroy clears.
 */
package com.elrovex.choosealbum;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elrovex.choosealbum.adapter.AlbumAdapter;
import com.elrovex.choosealbum.base.BaseActivity;
import com.elrovex.choosealbum.filter.LFileNameFilter;
import com.elrovex.choosealbum.model.AFileEntity;
import com.elrovex.choosealbum.model.AlbumEntity;
import com.elrovex.choosealbum.model.ParamAlbumEntity;
import com.elrovex.choosealbum.utils.CommonUtils;
import com.elrovex.choosealbum.utils.FileUtils;
import com.elrovex.choosealbum.widget.EmptyRecyclerView;
import com.elrovex.choosealbum.widget.GridSpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Item clicks toggle paths in the shared selection, and the spinner swaps which album's file list
 * the grid shows.
 */
public class AlbumActivity extends BaseActivity {

    private EmptyRecyclerView rvAlbum;
    private List<AFileEntity> listFiles;
    private AlbumAdapter adapter;
    private ParamAlbumEntity mParamEntity;
    private Button btnSend;
    private TextView tvPreview;
    /**
     * Request code used when opening the preview screen; onActivityResult checks it to send
     * straight away.
     */
    public static int REQUEST_CODE = 6018;
    /**
     * Set to null in onDestroy; initData and onResume create a new list when they find it null.
     */
    public static List<String> listSelectedFiles = new ArrayList<>();//当前选中的文件
    private TextView tvCurSelecteds;
    private Spinner spFileFrom;
    /**
     * Aggregate entries come first, marked by the sentinel paths "1" and "2"; real directories
     * follow. Scanning threads skip the sentinel entries, and MSG_FINAL never removes them.
     */
    private List<AlbumEntity> listAlbums;
    /**
     * Stops spinner selections from replacing the grid until MSG_FINAL has published the first
     * list.
     */
    private boolean isFirstLoad = true;


    //所有本地相册在内存卡中的存放路径
    private final String PATH_CAMERA_VIVO = Environment.getExternalStorageDirectory().getPath() + "/相机";
    /**
     * These fixed directories are put at the head of the album path list, ahead of any directory
     * that MediaStore reports.
     */
    private final String PATH_CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
    private final String PATH_SCREENSHOTS = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots";

    private final String PATH_WEIXIN = Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeiXin";
    private final String PATH_QQ = Environment.getExternalStorageDirectory().getPath() + "/Pictures/QQ";
    private final String PATH_DCIM = Environment.getExternalStorageDirectory().getPath() + "/Pictures/DCIM";
    private final String PATH_PICTURES = Environment.getExternalStorageDirectory().getPath() + "/Pictures";


    private final String PATH_FKIMG = Environment.getExternalStorageDirectory().getPath() + "/fkoaImg";
    private final String PATH_FKV = Environment.getExternalStorageDirectory().getPath() + "/fkoaVideo";
    private final String PATH_FKOA = Environment.getExternalStorageDirectory().getPath() + "/fkoa";


    /**
     * Start of the per-album scans, used only for the timing log in MSG_FINAL.
     */
    private long startTimeFinal=0;
    /**
     * Counts MSG_ALL replies; after the reset below it is changed only on the handler's thread.
     */
    private int tagThreadAll=0;
    private int tagThreadAllVIDEO=0;

    /**
     * Incremented from the two background threads that publish aggregates; a value of 2 means both
     * type 0 aggregates are ready.
     */
    private final AtomicInteger tagThreadAllBOTH = new AtomicInteger();


    private View mEmptyView;
    private final int MSG_ALL = 1;//查询全部
    private final int MSG_ALL_VIDEO = 2;//查询所有视频
    private final int MSG_FINAL = 3;//总排序
    /**
     * Filled from many scanning threads through addListAllSync, then replaced by its sorted copy.
     */
    private List<AFileEntity> listAll = new ArrayList<>();
    private List<AFileEntity> listAllVideo = new ArrayList<>();

    /**
     * 文件数量超过SORT_THRESHOLD时使用并行排序，否则使用普通排序
     */
    private final int SORT_THRESHOLD = 100;


    /**
     * A RESULT_OK from the preview screen reuses the send button's handler, so the result is
     * returned the same way as a direct send.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            btnSend.performClick();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_album;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must be present: getType() is called on it below with no null check.
        mParamEntity = getIntent().getParcelableExtra("extra_options");

        // Null here means an earlier instance's onDestroy ran, since the list is static.
        if (listSelectedFiles == null) {
            listSelectedFiles = new ArrayList<>();
        }

        rvAlbum = findViewById(R.id.rv_album);
        mEmptyView = findViewById(R.id.empty_view);

        tvPreview = findViewById(R.id.toolbar_preview);
        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview opens only with at least one selected file and gets the same options
                // extra.
                if (listSelectedFiles != null && listSelectedFiles.size() > 0) {
                    Intent intent = new Intent(AlbumActivity.this, PreviewActivity.class);
                    intent.putExtra("extra_options", mParamEntity);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(AlbumActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                }

            }
        });

        spFileFrom = findViewById(R.id.sp_file_from);


        spFileFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps directly to listAlbums, because the spinner labels are built in
                // that order in MSG_FINAL.
                if (listAlbums != null && listAlbums.get(i).getListFiles() != null && !isFirstLoad) {
                    updateAlbums(listAlbums.get(i).getListFiles());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvCurSelecteds = findViewById(R.id.tv_cur_selecteds);


        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With at least one path selected, the paths go back under "respond" with
                // ChooseAlbumModule.REQUEST_CODE as the result code. An empty selection does
                // nothing.
                if (listSelectedFiles != null && listSelectedFiles.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("respond",(ArrayList) listSelectedFiles);
                    setResult(ChooseAlbumModule.REQUEST_CODE,intent);
                    finish();
                }
            }
        });


        listAlbums = new ArrayList<>();
        // Type 0 gets two aggregates, combined at index 0 and videos at index 1. Types 1 and 2 get
        // one aggregate at index 0, and any other type gets none. The scanned directories are
        // appended after these entries.
        if (mParamEntity.getType() == 0) {
            listAlbums.add(new AlbumEntity("所有图片和视频", "1"));
            listAlbums.add(new AlbumEntity("所有视频", "2"));
        } else if (mParamEntity.getType() == 1) {
            listAlbums.add(new AlbumEntity("所有图片", "2"));
        } else if (mParamEntity.getType() == 2) {
            listAlbums.add(new AlbumEntity("所有视频", "2"));
        }

        listFiles = new ArrayList<>();

        // The adapter starts with the empty listFiles; updateAlbums later swaps in each album's
        // list.
        adapter = new AlbumAdapter(this, this, listFiles, mParamEntity.getVideoInfo());
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                // A path already selected is removed with no checks. A new path must pass the
                // count, duration and size checks in that order before it is added.
                if (listSelectedFiles.contains(listFiles.get(position).getPath())) {//取消
                    listSelectedFiles.remove(listFiles.get(position).getPath());
                } else {

                    //拦截超出最大文件数
                    if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && (listSelectedFiles.size() + 1) > mParamEntity.getMaxNum()) {
                        //算上要选的文件，超出最大值
                        Toast.makeText(AlbumActivity.this, R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                        //修改勾选状态
                        if (adapter != null) {
                            // Count check example: with maxNum 9 and 9 selected, 9 + 1 > 9 rejects
                            // the tap. A maxNum of 0 or less disables the check. The cell is
                            // rebound because the path was not added.
                            adapter.notifyItemChanged(position);
                        }
                        return;
                    }

                    // Only files that CommonUtils classifies as type 2 get the duration check.
                    if (CommonUtils.getFileType(listFiles.get(position).getPath()) == 2) {
                        //如果是视频，判断时长
                        if (mParamEntity != null && mParamEntity.isLimitedDuration()) {
                            // Accepted only when the duration lies between getMinDuration() and
                            // getMaxDuration(), both ends included; otherwise the configured tips
                            // text is shown.
                            if (FileUtils.getLocalVideoDuration(listFiles.get(position).getPath()) < mParamEntity.getMinDuration()
                                    || FileUtils.getLocalVideoDuration(listFiles.get(position).getPath()) > mParamEntity.getMaxDuration()) {
                                Toast.makeText(AlbumActivity.this, mParamEntity.getDurationTips(), Toast.LENGTH_SHORT).show();
                                //修改勾选状态
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                                return;
                            }
                        }
                    }

                    //判断文件大小是否在限定range内
                    long fileSize = FileUtils.getFileSize(listFiles.get(position).getPath());
                    // isGreater makes getFileSize() a lower bound, otherwise an upper bound. A
                    // file exactly at the limit, say 1024 against 1024, passes either way.
                    if (mParamEntity.isGreater()) {
                        //大于
                        if (fileSize < mParamEntity.getFileSize()) {
                            Toast.makeText(AlbumActivity.this, "请选择大于" + FileUtils.getReadableFileSize01(mParamEntity.getFileSize()) + "的文件", Toast.LENGTH_SHORT).show();
                            //修改勾选状态
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                            return;
                        }
                    } else {
                        //小于
                        if (fileSize > mParamEntity.getFileSize()) {
                            Toast.makeText(AlbumActivity.this, "请选择小于" + FileUtils.getReadableFileSize01(mParamEntity.getFileSize()) + "的文件", Toast.LENGTH_SHORT).show();
                            //修改勾选状态
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                            return;
                        }
                    }

                    // Reached only after every check above has passed.
                    listSelectedFiles.add(listFiles.get(position).getPath());
                }


                // Checked again after the toggle. When the selection is over the limit, the method
                // returns before judgeMaxSize and the counter refresh.
                if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && (listSelectedFiles.size()) > mParamEntity.getMaxNum()) {
                    //已选文件超出最大值
                    Toast.makeText(AlbumActivity.this, R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                    return;
                }
                FileUtils.judgeMaxSize(mParamEntity, listFiles.get(position).getPath(), AlbumActivity.this, adapter, position);

                // Refreshes the size text, send button and preview count from the updated
                // selection.
                updataSelectedView();
            }
        });

        // Three columns, with 2dp spacing set both ways by the item decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvAlbum.setLayoutManager(gridLayoutManager);
        rvAlbum.addItemDecoration(new GridSpaceItemDecoration(3, CommonUtils.dip2px(this, 2f), CommonUtils.dip2px(this, 2f)));
        rvAlbum.setAdapter(adapter);
        rvAlbum.setmEmptyView(mEmptyView);
        // The dialog stays until MSG_FINAL closes it.
        showDialog();

        // MediaStore queries and directory listing run off the main thread; this thread only
        // builds the album list and then starts the per-album threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                //先查询所有图片文件的相册目录
                List<String> listAlbumPath = new ArrayList<>();//相册目录


                // Insertion order fixes the order of these albums in the spinner; the contains
                // checks below keep each directory only once.
                listAlbumPath.add(PATH_CAMERA_VIVO);
                listAlbumPath.add(PATH_CAMERA);
                listAlbumPath.add(PATH_DCIM);
                listAlbumPath.add(PATH_PICTURES);
                listAlbumPath.add(PATH_SCREENSHOTS);
                listAlbumPath.add(PATH_WEIXIN);
                listAlbumPath.add(PATH_QQ);
                listAlbumPath.add(PATH_FKIMG);
                listAlbumPath.add(PATH_FKV);
                listAlbumPath.add(PATH_FKOA);
                //循环查询获取相册中的相册信息
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DISPLAY_NAME
                };//定义查询的参数

                // Images are limited to JPEG and PNG, newest modified first.
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";//查询条件
                String[] arg = {"image/jpeg", "image/png"};//查询条件
                ContentResolver contentResolver = getContentResolver();
                final Cursor cursor = contentResolver.query(mImageUri, projection, selection, arg, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // 获取该图片的父路径名
                        String dirPath = new File(path).getParentFile().getPath();

                        Log.d(TAG, "相册目录" + dirPath);

                        if (!(listAlbumPath.contains(dirPath))) {
                            listAlbumPath.add(dirPath);
                        }
                    }
                    cursor.close();
                }

                Log.d(TAG, "查询图片相册时间耗费：" + (System.currentTimeMillis() - startTime) + "========" + listAlbumPath.toString());

                long startTime1 = System.currentTimeMillis();

                //视频，分开查询
                Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  // 视频容器
                String[] projection1 = {
                        MediaStore.Video.Media._ID,
                        // 文件全路径
                        MediaStore.Video.Media.DATA,
                        // 播放时长
                        MediaStore.Video.Media.DURATION,
                        //文件大小
                        MediaStore.Video.Media.SIZE,
                        //文件名字
                        MediaStore.Video.Media.DISPLAY_NAME,
                        // 上次更新时间 (单位s)
                        MediaStore.Video.Media.DATE_MODIFIED
                };//定义查询的参数
                // Only MP4 videos add directories in this pass.
                String selection1 = MediaStore.Video.Media.MIME_TYPE + "=?";
                String[] arg1 = {"video/mp4"};
                Cursor cursor1 = contentResolver.query(mVideoUri, projection1, selection1, arg1, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor1 != null) {
                    while (cursor1.moveToNext()) {
                        String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DATA));
                        // 获取该视频的父路径名
                        String dirPath = new File(path).getParentFile().getPath();

                        if (!(listAlbumPath.contains(dirPath))) {
                            listAlbumPath.add(dirPath);
                        }

                    }
                    cursor1.close();
                }

                Log.d(TAG, "查询视频相册时间耗时：" + (System.currentTimeMillis() - startTime1) + "========" + listAlbumPath.toString());

                //赋值回调给界面
                if (listAlbumPath != null && listAlbumPath.size() > 0) {
                    // The display name is the last path segment, so /sdcard/Pictures/Screenshots
                    // becomes "Screenshots". Entries go after the aggregates, shifting their
                    // indices by one or two.
                    for (int i = 0; i < listAlbumPath.size(); i++) {
                        String path = listAlbumPath.get(i);
                        if (path.contains("/")) {
                            path = path.substring(path.lastIndexOf("/") + 1);
                        }
                        listAlbums.add(new AlbumEntity(path, listAlbumPath.get(i)));
                    }
                }

                //异步查询相册中的所有文件
                listAll.clear();
                // Extension filters: images plus videos, videos only, and images only. The options
                // type chooses which one scans each album.
                final LFileNameFilter fileFilterPV = new LFileNameFilter(new String[]{"jpg", "png", "jpeg", "bmp", "tif", "gif", "pcx", "tga", "exif", "fpx", "svg", "psd", "heic", "mp4", "rm", "rmvb",
                        "mpeg", "mov", "mtv", "wmv", "avi", "3gp", "amv", "dmv", "flv", "mkv", "mpg", "mk", "m4v"});
                final LFileNameFilter fileFilterVideo = new LFileNameFilter(new String[]{"mp4", "rm", "rmvb",
                        "mpeg", "mov", "mtv", "wmv", "avi", "3gp", "amv", "dmv", "flv", "mkv", "mpg", "mk", "m4v"});
                final LFileNameFilter fileFilterP = new LFileNameFilter(new String[]{"jpg", "png", "jpeg", "bmp", "tif", "gif", "pcx", "tga", "exif", "fpx", "svg", "psd", "heic"});


                // Counters are reset before any thread starts, so replies from this load are
                // counted from zero.
                startTimeFinal = System.currentTimeMillis();
                tagThreadAll=0;
                tagThreadAllBOTH.set(0);
                // One thread per entry, aggregates included. Those threads skip scanning but still
                // post MSG_ALL, so the count can reach listAlbums.size().
                for (int i = 0; i < listAlbums.size(); i++) {
                    getFilesByAlbumAsync(i, fileFilterPV, fileFilterP, fileFilterVideo);
                }
                //全部视频时
                if (mParamEntity.getType() == 0) {
                    listAllVideo.clear();
                    tagThreadAllVIDEO=0;
                    for (int i = 0; i < listAlbums.size(); i++) {
                        getVideoByAlbumAsync(i, fileFilterVideo);
                    }
                }

            }
        }).start();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the front re-reads the static selection into the grid marks and counters.
        if (listSelectedFiles == null) {
            listSelectedFiles = new ArrayList<>();
        }
        if (adapter != null) {
            adapter.updateAllSelelcted();
            updataSelectedView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list is emptied and dropped; the next instance's initData recreates it.
        listSelectedFiles.clear();
        listSelectedFiles = null;
    }

    //异步查询相册中的文件并赋值，完成后通知主线程
    private void getFilesByAlbumAsync(final int i, final LFileNameFilter fileFilterPV, final LFileNameFilter fileFilterP, final LFileNameFilter fileFilterVideo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // i is fixed when the thread starts, and the entry is replaced at that same index
                // below.
                AlbumEntity albumEntity = listAlbums.get(i);
                if (!albumEntity.getPath().equals("1") && !albumEntity.getPath().equals("2")) {
                    List<AFileEntity> needListFiles = new ArrayList<>();

                    LFileNameFilter fileFilter;
                    if (mParamEntity.getType() == 0) {
                        fileFilter = fileFilterPV;
                    } else {
                        if (mParamEntity.getType() == 1) {
                            fileFilter = fileFilterP;
                        } else if (mParamEntity.getType() == 2) {
                            fileFilter = fileFilterVideo;
                        } else {
                            fileFilter = fileFilterPV;
                        }
                    }

                    needListFiles = FileUtils.getOnlyFilesByDir(albumEntity.getPath(),
                            fileFilter
                    );

                    // Each album's list is sorted newest first before it is stored and merged.
                    needListFiles = sortListFiles(needListFiles);

                    // Empty results are not merged, but they are still stored, so MSG_FINAL sees a
                    // size of 0 and removes the album.
                    if (needListFiles != null && needListFiles.size() > 0) {
                        addListAllSync(needListFiles);
                    }


                    // Same name and path as before, now with the scanned files.
                    listAlbums.set(i, new AlbumEntity(listAlbums.get(i).getName(), listAlbums.get(i).getPath(), needListFiles));
                }

                // Posted in every case, including sentinel entries and empty directories, so
                // tagThreadAll always reaches the album count.
                Message msg = new Message();
                msg.what = MSG_ALL;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built during field initialisation on the main thread, so every message is handled there one
     * at a time; only tagThreadAllBOTH is counted on the two aggregate threads, hence atomic.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALL: {
                    tagThreadAll++;
                    // All per-album threads have reported; only now is listAll complete enough to
                    // sort and publish as entry 0.
                    if (tagThreadAll == (listAlbums.size())) {
                        //后台线程中赋值所有文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Sorted on a fresh thread so the merged list never sorts on the
                                // main thread.
                                listAll = sortListFiles(listAll);
                                // Index 0 holds the combined list for type 0, images for type 1
                                // and videos for type 2.
                                listAlbums.set(0, new AlbumEntity(listAlbums.get(0).getName(), listAlbums.get(0).getPath(), listAll));

                                //所有视频也全部查询完，则同步
                                // Counted once this list is published; reaches 2 only for type 0, when both the
                                // combined and the video aggregates are ready. Other types send MSG_FINAL straight away.
                                if(mParamEntity.getType()==0){//全部时才同步
                                    if(tagThreadAllBOTH.incrementAndGet()==2) {
                                        Message msg = new Message();
                                        msg.what = MSG_FINAL;
                                        handler.sendMessage(msg);
                                    }
                                }else{
                                    Message msg = new Message();
                                    msg.what = MSG_FINAL;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();

                    }
                    break;
                }
                case MSG_ALL_VIDEO: {
                    // Counts video replies the same way; this branch only runs for type 0.
                    tagThreadAllVIDEO++;
                    if (tagThreadAllVIDEO == (listAlbums.size())) {
                        //后台线程中赋值所有文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                listAllVideo = sortListFiles(listAllVideo);

                                // Index 1 is the video aggregate, which exists only for type 0.
                                listAlbums.set(1, new AlbumEntity(listAlbums.get(1).getName(), listAlbums.get(1).getPath(), listAllVideo));

                                //所有图片也全部查询完，则同步
                                if (mParamEntity.getType() == 0 && tagThreadAllBOTH.incrementAndGet() == 2) {
                                    Message msg = new Message();
                                    msg.what = MSG_FINAL;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();

                    }
                    break;
                }
                case MSG_FINAL: {
                    //移除没有文件的相册
                    for (int i = 0; i < listAlbums.size(); i++) {
                        // After a removal, i is stepped back so the entry that shifted into slot i
                        // is still checked. Removing entry 3 moves entry 4 to 3, which is then
                        // examined.
                        AlbumEntity albumEntity = listAlbums.get(i);
                            if (!"1".equals(albumEntity.getPath()) && !"2".equals(albumEntity.getPath())) {
                                if(albumEntity.getListFiles() == null || albumEntity.getListFiles().size() == 0 ){
                                    listAlbums.remove(i);
                                    i--;
                                }
                            }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            List<String> listString = new ArrayList<>();
                            for (int i = 0; i < listAlbums.size(); i++) {
                                AlbumEntity albumEntity = listAlbums.get(i);
                                // Label format is name plus count, for example "Camera(42)"; a
                                // null list shows 0.
                                listString.add(albumEntity.getName() + "(" + (albumEntity.getListFiles() != null ? albumEntity.getListFiles().size() : "0") + ")");
                            }
                            ArrayAdapter adapter = new ArrayAdapter(AlbumActivity.this, android.R.layout.simple_spinner_item, listString);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spFileFrom.setAdapter(adapter);

                        }
                    });

                    // The grid first shows listAll, matching spinner entry 0.
                    updateAlbums(listAll);

                    // From here on, spinner selections swap the grid's list.
                    isFirstLoad = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                        }
                    });

                    final long endTime = System.currentTimeMillis();//获取结束时间
                    Log.d(TAG, "获取所有文件耗时=================" + (endTime - startTimeFinal));

                    break;
                }
                default:
                    break;
            }
        }
    };


    //线程锁，方便在多线程中操作所有本地列表数据
    private synchronized void addListAllSync(List<AFileEntity> files) {
        // Both merge methods lock the same activity instance, so concurrent per-album threads
        // append to these ArrayLists one at a time.
        listAll.addAll(files);
    }

    //线程锁，方便在多线程中操作所有本地视频列表数据
    private synchronized void addListAllVideoSync(List<AFileEntity> files) {
        listAllVideo.addAll(files);
    }

    //查询视频独立的查询接口
    //异步查询相册中的视频，完成后通知主线程
    private void getVideoByAlbumAsync(final int i, final LFileNameFilter fileFilterVideo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlbumEntity albumEntity = listAlbums.get(i);
                // Unlike the main scan, this pass leaves the album entries unchanged; it only
                // merges videos into listAllVideo.
                if (!albumEntity.getPath().equals("1") && !albumEntity.getPath().equals("2")) {
                    List<AFileEntity> needListFiles = new ArrayList<>();

                    needListFiles = FileUtils.getOnlyFilesByDir(albumEntity.getPath(),
                            fileFilterVideo
                    );

                    needListFiles = sortListFiles(needListFiles);


                    if (needListFiles != null) {
                        addListAllVideoSync(needListFiles);
                    }
                }
                // Always posted, so tagThreadAllVIDEO reaches the album count even for sentinel
                // entries.
                Message msg = new Message();
                msg.what = MSG_ALL_VIDEO;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void updateAlbums(final List<AFileEntity> listFiles2) {
        //在主线程中更新界面
        if (listFiles2 != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updated on the UI thread so item click positions index into the list the
                    // adapter is showing; a null argument leaves the grid unchanged.
                    listFiles = listFiles2;
                    adapter.setmListData(listFiles);
                    adapter.updateAllSelelcted();
                }
            });
        }
    }


    /**
     * 按修改时间倒序排序
     * <p>
     * 文件数量较多时使用 {@link Arrays#parallelSort(Object[], Comparator)} 实现,Android7.0+
     */
    private List<AFileEntity> sortListFiles(List<AFileEntity> needListFiles) {
        // Returns a new list, empty for null or empty input, ordered by lastModified newest first.
        // The result comes from Arrays.asList, so it is fixed-size and backed by the sorted array.
        long startTime = System.currentTimeMillis();//获取开始时间

        List<AFileEntity> listResult = new ArrayList<>();
        if (needListFiles != null && needListFiles.size() > 0) {
            AFileEntity[] files = needListFiles.toArray(new AFileEntity[0]);


            // Arrays.parallelSort needs API 24 (N), so older devices, and lists of 100 or fewer,
            // use Arrays.sort.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && needListFiles.size() > SORT_THRESHOLD) {
                Arrays.parallelSort(files, new Comparator<AFileEntity>() {
                    @Override
                    public int compare(AFileEntity afe1, AFileEntity afe2) {
                        if (afe2 != null && afe1 != null) {
                            // With afe1 at 100 and afe2 at 200, l is 100, so 1 is returned and
                            // afe1 sorts after the newer afe2. Null elements compare as equal.
                            final long l = afe2.lastModified() - afe1.lastModified();
                            if (l > 0) {
                                return 1;
                            } else if (l == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            return 0;
                        }

                    }

                    @Override
                    public boolean equals(Object o) {
                        return true;
                    }
                });
            } else {
                Arrays.sort(files, new Comparator<AFileEntity>() {
                    @Override
                    public int compare(AFileEntity afe1, AFileEntity afe2) {
                        if (afe2 != null && afe1 != null) {
                            // Same ordering as the parallel branch: a positive difference means
                            // afe2 is newer and comes first.
                            final long l = afe2.lastModified() - afe1.lastModified();
                            if (l > 0) {
                                return 1;
                            } else if (l == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            return 0;
                        }

                    }

                    @Override
                    public boolean equals(Object o) {
                        return true;
                    }
                });
            }
            // Wraps the sorted array without copying.
            listResult = Arrays.asList(files);
        }
        final long endTime = System.currentTimeMillis();//获取结束时间
        Log.d(TAG, "sortListFiles排序耗时:" + (endTime - startTime));

        return listResult;
    }

    //更新界面选中状态
    private void updataSelectedView() {
        if (listSelectedFiles != null) {
            // Shows the readable total from FileUtils.getTotalFileSize().
            tvCurSelecteds.setText(FileUtils.getReadableFileSize01(FileUtils.getTotalFileSize()));


            // 30 is the cap shown when maxNum is 0 or less; it is display only and enforces
            // nothing. The label reads, for example, "发送（3/30）", or a custom getBtnText() in place
            // of "发送".
            int maxNum = 30;
            if (listSelectedFiles.size() > 0) {
                btnSend.setEnabled(true);
                String text = "发送（";
                if (mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())) {
                    text = mParamEntity.getBtnText() + "（";
                }
                if (mParamEntity != null && mParamEntity.getMaxNum() > 0) {
                    maxNum = mParamEntity.getMaxNum();
                }
                btnSend.setText(text + listSelectedFiles.size() + "/" + maxNum + "）");
            } else {
                String text = "发送（";
                if (mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())) {
                    text = mParamEntity.getBtnText() + "（";
                }
                if (mParamEntity != null && mParamEntity.getMaxNum() > 0) {
                    maxNum = mParamEntity.getMaxNum();
                }
                btnSend.setText(text + listSelectedFiles.size() + "/" + maxNum + "）");
                // With nothing selected, the label still shows 0 and the button is disabled.
                btnSend.setEnabled(false);
            }


            // The preview label tracks the selection count, for example "预览(3)".
            tvPreview.setText("预览(" + listSelectedFiles.size() + ")");
        }
    }


}
