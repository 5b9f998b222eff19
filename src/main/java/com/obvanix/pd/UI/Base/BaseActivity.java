/*
 * Base for activities that cache the display's pixel width, height and density plus a layout
 * inflater for subclasses when created, then lock the orientation from the shared platform info.
 * Subclasses supply initView, initData and initListener; onCreate here does not call them.
 */
package com.obvanix.pd.UI.Base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.obvanix.pd.PDManager;

public abstract class BaseActivity extends FragmentActivity {

    protected int screenWidth;

    protected int screenHeight;

    protected float screenDensity;

    protected LayoutInflater layoutInflater;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.screenDensity = dm.density;
        layoutInflater = LayoutInflater.from(this);
        // Sensor portrait and sensor landscape still let the device flip 180 degrees within the
        // chosen orientation.
        if (!PDManager.getInstance().getPdInfo().isScreenlandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }
}
