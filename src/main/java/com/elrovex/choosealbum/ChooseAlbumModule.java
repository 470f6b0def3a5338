/*
 * Starts the album screen for a result, handing the host's options over as a parcelable extra; the
 * host receives the picked paths in its own onActivityResult.
 */
package com.elrovex.choosealbum;

import android.app.Activity;
import android.content.Intent;

import com.elrovex.choosealbum.model.ParamAlbumEntity;

/**
 * 宿主的入口：打开相册页，选中的路径在宿主的 onActivityResult 中以 "respond" 返回，
 * resultCode 为 REQUEST_CODE
 */
public class ChooseAlbumModule {

    public static int REQUEST_CODE = 6019;

    public static void openAlbum(Activity activity, ParamAlbumEntity paramEntity) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("extra_options", paramEntity);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
