/*
 * Serves a fixed list of prebuilt page views to a ViewPager: each page is added to the container
 * when the pager needs it and removed when it leaves range, and the view itself is the page key.
 * Views are reused as they are and never recreated.
 */
package com.elrovex.choosealbum.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterVpPreview extends PagerAdapter{

    /**
     * Kept by reference from the caller; the pages shown follow this list's order and size.
     */
    private List<View> listData;
    public AdapterVpPreview(List<View> listData){
        this.listData = listData;
    }

    /**
     * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。
     * 这是为了确保在finishUpdate(viewGroup)返回时视图能够被移除
     *
     * 参数
     * container 视图从中插入的容器
     * position 要被移除的页面的位置
     * object 需要移除的页面，也有可能被用作理解的键值
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(listData.get(position));
    }

    /**
     * 根据给定的位置创建页面
     * 参数
     * container 视图将要放到的容器
     * position 要创建的页面的位置
     * 返回
     * 返回一个表示新的页面的Object。不需一定是一个视图。适配器需要负责添加container
     *
     * 这种情况，不仅要生成view，还要加入到container中
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listData.get(position),0);
        return listData.get(position);
    }

    /**
     * 返回可用的视图数量
     * 返回 视图数量
     */
    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return listData!=null ? listData.size() : 0;
    }

    /**
     * 判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 原先的那个关联。
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view ==object;
    }
}
