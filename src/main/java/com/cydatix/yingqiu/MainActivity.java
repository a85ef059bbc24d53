/*
 * Starts the Cordova activity that hosts the H5 app. Before loading the launch page, it copies the
 * application context, package name and screen width, height and density into AcpConfig's static
 * fields, so native pages can read them.
 */
package com.cydatix.yingqiu;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.velteren.common.config.AcpConfig;

import org.apache.cordova.CordovaActivity;

/**
 * 应用入口：Cordova 承载赢球H5
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 原生页面读取的应用信息与屏幕尺寸
        AcpConfig.S_applicationContext = getApplicationContext();
        AcpConfig.S_applicationPackageName = getPackageName();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AcpConfig.S_scrWidth = dm.widthPixels;
        AcpConfig.S_scrHeight = dm.heightPixels;
        AcpConfig.S_scrDensity = dm.densityDpi;
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
