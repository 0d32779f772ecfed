/*
 * Startup screen: it measures the display in landscape terms, stores width and height in
 * MelsaliaApplication for the layout code, shows the splash background and starts a
 * SplashJumpRunnable on a new thread. jump initializes game sounds, opens PigActivity and finishes
 * this activity.
 */
package com.melsalia.pig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melsalia.utils.TLog;

import java.lang.reflect.Field;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = 0;
        int screenHeight = 0;
        int statusBarHeight = 0;
        Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
        // Makes width the longer side whatever the current orientation; for example, 480x800
        // becomes 800x480.
        if (screenWidth < screenHeight) {
            int temp;
            temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        // Only on API 11 and 12 is the status bar height subtracted, read by reflection from the
        // platform's internal dimension class; for example, height 480 with a 48-pixel bar becomes
        // 432.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 13) {

            Field statusBarHeightField = null;
            Object dimenInstance = null;
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                dimenInstance = dimenClass.newInstance();
                statusBarHeightField = dimenClass.getField("status_bar_height");
            } catch (ClassNotFoundException e) {
            } catch (InstantiationException e) {

            } catch (IllegalAccessException e) {

            } catch (NoSuchFieldException e) {

            }
            try {
                // The field holds a resource id, read from a new instance of the class and parsed
                // from its string form before being turned into a pixel size.
                int resourceId = Integer.parseInt(statusBarHeightField.get(dimenInstance)
                        .toString());

                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                TLog.e("screeninfo", resourceId + "");
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            }
            screenHeight = screenHeight - statusBarHeight;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int density_dpi = dm.densityDpi;
        MelsaliaApplication.getInstance().screenWidth = screenWidth;
        MelsaliaApplication.getInstance().screenHeight = screenHeight;
        TLog.e("1234",screenWidth + "," + screenHeight + "," + dm.density);
        LinearLayout splashLayout = new LinearLayout(this);
        splashLayout.setBackgroundResource(R.drawable.splash_bg);

        LinearLayout splashLinearLayout = new LinearLayout(this);
        splashLayout.addView(splashLinearLayout);
        setContentView(splashLayout);

        new Thread(new SplashJumpRunnable(this)).start();
    }

    /**
     * Sounds are initialized first because PigActivity.onCreate takes soundPool from the
     * application. finish keeps the splash off the back stack.
     */
    public void jump() {
        MelsaliaApplication.getInstance().initGameSound();
        Intent intent = new Intent(this, PigActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        TLog.v("123", "ondestroy");
        super.onDestroy();
    }
}
