/*
 * Accepts a name when it has no extension, when no types are configured, or when its lowercased
 * form ends with one of the types.
 */
package com.elrovex.choosealbum.filter;

import android.text.TextUtils;

import com.elrovex.choosealbum.utils.CommonUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 按后缀名过滤文件，无后缀名的文件一律通过
 */

public class LFileNameFilter implements FilenameFilter {

    private String[] mTypes;

    public LFileNameFilter(String[] types){
        mTypes = types;
    }

    @Override
    public boolean accept(File dir, String name) {
        name = name.toLowerCase();
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(CommonUtils.getFileTypeStr(name))){
            return true;
        }
        if(mTypes != null && mTypes.length > 0){
            for (int i = 0; i < mTypes.length; i++) {
                // This is a plain suffix test, so the type "jpg" accepts both "a.JPG" and
                // "a.xjpg".
                if(name.endsWith(mTypes[i].toLowerCase())){
                    return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }
}
