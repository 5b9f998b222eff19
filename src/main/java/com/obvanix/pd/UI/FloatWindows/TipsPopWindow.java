/*
 * Shows a text bubble in its own overlay window beside an anchor point and hides it again after a
 * set time. The window is added hidden at construction. showAt picks a screen quadrant from the
 * anchor, sets the matching background and x offset, updates the window and makes it visible. Each
 * show cancels earlier hide tasks and posts a new one on the handler for
 * FloatWindowUtils.tipsDuration. hide, whether timed or called directly, hides the bubble, tells
 * the callback and cancels anything pending.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

public class TipsPopWindow {

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout tipsLayout = null;

    private LayoutInflater layoutInflater = null;
    private TextView tipsText;
    // 屏幕宽、高
    private int screenWidth, screenHeight;
    /**
     * width is the anchor window's width from showAt; measuredWidth is the bubble's own width
     * after its text is set.
     */
    private int width, measuredWidth;
    private Display display = null;
    private int statusBarHeight = 0;

    private int usableHeight;

    /**
     * Quadrant code set by showAt: 0 left-lower, 1 left-upper, 2 right-lower, 3 right-upper.
     */
    private int position = 0;

    private Context context;
    private Activity activity;

    private HideTipsTask hideTask;
    /**
     * Bound to the looper of the thread that constructs this object, so hide tasks run there.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

    private TipsCallback callback = null;

    /**
     * The callback must be non-null, since hide calls it without a check.
     */
    public TipsPopWindow(Activity activity, TipsCallback callback) {
        context = activity.getApplicationContext();
        this.activity = activity;
        initWindow();
        this.callback = callback;
    }

    private void scheduleHide(Long time) {
        hideTask = new HideTipsTask();
        addPendingRunnable(hideTask);
        handler.postDelayed(hideTask, time);
    }

    private void addPendingRunnable(Runnable runnable) {
        PDLog.d("添加Runnable");
        if (pendingRunnables != null) {
            pendingRunnables.add(runnable);
        }
    }

    // 确定气泡显示的内容
    private void setContent(String content) {
        tipsText.setText(content);
        // Left placements move x right by the anchor width, so the bubble starts at the anchor's
        // right edge: anchor x 0 with width 60 gives x 60. Right placements move x left by the
        // bubble's measured width, so it ends at the anchor's x: x 1000 with a 300 px bubble gives
        // 700.
        switch (position){
            case 0:
                // 气泡显示在左下
                tipsLayout.setBackgroundResource(ResourceHelper.getDrawableId("pd_float_bg_left_down"));
                layoutParams.x += width;
                break;
            case 1:
                // 气泡显示在左上
                tipsLayout.setBackgroundResource(ResourceHelper.getDrawableId("pd_float_bg_left_up"));
                layoutParams.x += width;
                break;
            case 2:
                // 气泡显示在右下
                tipsLayout.setBackgroundResource(ResourceHelper.getDrawableId("pd_float_bg_right_down"));
                // Measured after setText so the width covers the new message.
                measureWidth();
                layoutParams.x -= measuredWidth;
                break;
            case 3:
                // 气泡显示在右上
                tipsLayout.setBackgroundResource(ResourceHelper.getDrawableId("pd_float_bg_right_up"));
                measureWidth();
                layoutParams.x -= measuredWidth;
                break;

            // showAt only sets 0 to 3, so this branch never runs from there and x is left as
            // passed.
            default:
                tipsLayout.setBackgroundResource(ResourceHelper.getDrawableId("pd_float_bg_left_down"));
                break;
        }

    }

    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(activity.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        android.graphics.Point p = new android.graphics.Point();
        display.getSize(p);
        screenWidth = p.x;// 屏幕宽度
        statusBarHeight = FloatWindowUtils.getStatusBarHeight(activity);
        screenHeight = p.y;// 屏幕高度
        usableHeight = screenHeight - statusBarHeight;
        layoutParams = new WindowManager.LayoutParams();
        // tips悬浮窗类型
        layoutParams.type = FloatWindowUtils.getWindowType();
        // 半透明格式
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 不可获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = screenHeight / 3;

        initView();
        // Added while its content is GONE, so the window exists but shows nothing until show.
        windowManager.addView(tipsLayout, layoutParams);
    }

    private void measureWidth() {
        // UNSPECIFIED in both directions yields the layout's natural size for its current text.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tipsLayout.measure(w, h);
        measuredWidth = tipsLayout.getMeasuredWidth();
    }

    private void initView() {
        tipsLayout = (LinearLayout) LinearLayout.inflate(context, ResourceHelper.getLayoutId("pd_floatwindows_pop", activity), null);
        tipsText = (TextView) tipsLayout.findViewById(ResourceHelper.getId("pop_textView"));
        tipsLayout.setVisibility(View.GONE);
    }



    private void show() {
        if(tipsLayout != null){
            windowManager.updateViewLayout(tipsLayout, layoutParams);
        }
        tipsLayout.setVisibility(View.VISIBLE);
        // An earlier bubble's hide task must not cut this one short.
        clearPendingRunnables();
        scheduleHide(FloatWindowUtils.tipsDuration);
    }


    private void clearPendingRunnables() {
        PDLog.d("清除所有的Runnable");
        for (Runnable runnable : pendingRunnables) {
            handler.removeCallbacks(runnable);
        }
        pendingRunnables.clear();
    }

    public void hide() {
        tipsLayout.setVisibility(View.GONE);
        callback.onTipsHidden();
        clearPendingRunnables();
    }

    //显示气泡
    public void showAt(int x, int y, int windowWidth, String message) {
        // 如果气泡在偏左边
        layoutParams.x = x;
        layoutParams.y = y;
        width = windowWidth;
        // A y at or above usableHeight / 2 counts as the lower half. With width 1080 and
        // usableHeight 1800, x 100 and y 1200 give 100 <= 540 and 1200 >= 900, so position 0.
        if(x <= screenWidth / 2){
            if(y >= usableHeight /2 ){
                //气泡显示在左下
                position = 0;
            }else {
                //气泡显示在左上
                position = 1;
            }
        }else{
            if(y >= usableHeight /2 ){
                //气泡显示在右下
                position = 2;
            }else {
                //气泡显示在右上
                position = 3;
            }
        }
        setContent(message);
        show();
    }

    //自动隐藏气泡任务
    class HideTipsTask implements Runnable {
        @Override
        public void run(){
            // Runs on the handler after tipsDuration unless it is cleared first; hide also removes
            // it from the pending list.
            PDLog.d("关闭气泡提示");
            hide();
        }
    }
}
