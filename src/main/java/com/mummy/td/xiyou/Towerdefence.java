/*
 * Game activity that keeps itself in the static td_activity once created and starts the analytics
 * agent; static helpers share the activity, a pause flag and UI-thread runs.
 */
package com.mummy.td.xiyou;

import android.os.Bundle;

import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Towerdefence extends Cocos2dxActivity {
    public static Towerdefence td_activity;
    public static int relogin_func_id;
    public static boolean pauseStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        td_activity = this;
        UMGameAgent.init(this);
    }

    public static Towerdefence getActivity() {
        return td_activity;
    }

    public static void setPause(boolean pause) {
        pauseStatus = pause;
    }

    /**
     * td_activity stays null until onCreate runs, so a call before then throws
     * NullPointerException.
     */
    public static void runPay(Runnable runnable) {
        td_activity.runOnUiThread(runnable);
    }
}
