package com.dzkj.wnzmxzjdz.myviews;

import android.app.Application;

import java.io.File;

/**
 * ================================================
 * 应用入口
 * ================================================
 */
public class MyLocalApp extends Application {
    /**
     * The folder of downloaded typefaces, each file named by the hash of its path.
     */
    public static File D;

    @Override
    public void onCreate() {
        super.onCreate();
        D = new File(getFilesDir(), "typeface");
        D.mkdirs();
    }
}
