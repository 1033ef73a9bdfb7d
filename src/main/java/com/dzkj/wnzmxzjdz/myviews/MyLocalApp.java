/*
 * Application class. At start-up it prepares the typeface folder that the rest of the app reads
 * from a static field.
 */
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
    public static File typefaceDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // typefaceDir stays null until onCreate runs. Code reading it earlier, such as before the
        // application is created, gets null.
        typefaceDir = new File(getFilesDir(), "typeface");
        // mkdirs returns false when the folder already exists or cannot be made; the result is not
        // checked.
        typefaceDir.mkdirs();
    }
}
