/*
 * Application subclass that starts the HTTP and image libraries in onCreate, before any screen can
 * call x.http() or ImageLoader. Image loading defaults to caching in memory and on disk. The
 * static order slots pass the order being worked on between screens: for example, the order list
 * stores a PddOrderBean here before it starts the review screen. Every screen shares these slots
 * and the last write wins. They are null until set, and they are empty again after the process
 * restarts.
 */
package com.soltelio.faxinshe.util;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soltelio.faxinshe.bean.DoOrderInfo;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.bean.PddOrderBean;

import org.xutils.x;

/**
 * The application: starts the HTTP and image libraries and holds the order being worked on.
 */
public class ContextUtil extends Application {
    private static ContextUtil instance;
    private static DoOrderInfo order;
    private static OrderBean temporder;
    private static PddOrderBean pddOrderBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already works while the libraries initialize.
        instance = this;
        x.Ext.init(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }

    public static ContextUtil getInstance() {
        return instance;
    }

    public static DoOrderInfo getOrder() {
        return order;
    }

    public static void setOrder(DoOrderInfo order) {
        ContextUtil.order = order;
    }

    public static OrderBean getTemporder() {
        return temporder;
    }

    public static void setTemporder(OrderBean temporder) {
        ContextUtil.temporder = temporder;
    }

    public static PddOrderBean getPddOrderBean() {
        return pddOrderBean;
    }

    public static void setPddOrderBean(PddOrderBean pddOrderBean) {
        ContextUtil.pddOrderBean = pddOrderBean;
    }
}
