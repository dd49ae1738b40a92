/*
 * Builds the localized label arrays for two list views, one for local-network actions and one for
 * wide-area actions. It reads every string through the Resources passed to the constructor.
 */
package com.beltenor.base.common.util;

import android.content.res.Resources;

import com.beltenor.base.R;

/**
 * 
 * 类描述:listView数据源封装
 */
public class ListViewItemData {

    private Resources resources;

    /**
     * 构造
     * @param resources
     */
    public ListViewItemData(Resources resources) {
        this.resources = resources;
    }

    /**
     * 本地局域网 item
     * 
     * @return
     */
    public String[] lanListViewItemData() {
        // Six labels, with the back label last. The strings are looked up again on each call, so
        // they follow the current Resources configuration.
        String lanData[] = {
                resources.getString(R.string.set_share_dir),
                resources.getString(R.string.cancelShareSetting),
                resources.getString(R.string.lanConnect),
                resources.getString(R.string.lanDisConnect),
                resources.getString(R.string.autoLanBootStart),
                resources.getString(R.string.backButtonLabel) };
        return lanData;
    }

    /**
     * 广域网 item
     * 
     * @return
     */
    public String[] interListViewItemData() {
        // Eight labels in menu order, with the back label again last, from register through
        // disconnect.
        String interData[] = {
                resources.getString(R.string.register),
                resources.getString(R.string.main_btn_login),
                resources.getString(R.string.main_btn_updatePassword),
                resources.getString(R.string.autoWanBootStart),
                resources.getString(R.string.bind_devices),
                resources.getString(R.string.unbind_devices),
                resources.getString(R.string.main_btn_disconnect),
                resources.getString(R.string.backButtonLabel) };
        return interData;
    }
}
