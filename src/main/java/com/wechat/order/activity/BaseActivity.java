/*
 * Base for the app's activities. It registers each created activity in
 * OrderApplication.mActivityList and removes it on destroy, and keeps a static handle to the
 * application. On each resume it checks the running services and may start PollingService, and it
 * hides the keyboard when a touch reaches the activity itself.
 */
package com.wechat.order.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.wechat.order.OrderApplication;
import com.wechat.order.service.PollingService;

import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Static and reassigned by every onCreate, so all subclasses share one reference.
     */
    public static OrderApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (OrderApplication) getApplication();
        OrderApplication.mActivityList.add(this);
    }

    @Override
    protected void onDestroy() {
        OrderApplication.mActivityList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks through up to 30 running services. PollingService is started with action
        // android.intent.action.RUN unless the loop sets isRunning, and it is always started when
        // the list is empty.
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
        if (!serviceList.isEmpty()) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName()
                        .equals("")) {
                    isRunning = true;
                    break;
                }
            }
            if (!isRunning) {
                Intent mIntent = new Intent(
                        "android.intent.action.RUN");
                mIntent.setClass(this, PollingService.class);
                startService(mIntent);
            }
        } else {
            Intent mIntent = new Intent("android.intent.action.RUN");
            mIntent.setClass(this, PollingService.class);
            startService(mIntent);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent only sees touches that no view consumed, so a press on blank space
        // closes the focused view's keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

}
