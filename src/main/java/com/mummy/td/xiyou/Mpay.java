package com.mummy.td.xiyou;

import android.app.Activity;
import android.os.Bundle;

import mm.billing.MMBilling;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Orders the pay code that Lua asked for and answers Lua's pay callback with "success" or "fail".
 */
public class Mpay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the intent carries no id.
        final int payCallback = getIntent().getIntExtra("payCallback", 0);
        final boolean paid = MMBilling.order(getIntent().getStringExtra("payCode"));
        // The result goes back to Lua on the GL thread, and its function id is released after the
        // one answer.
        Towerdefence.td_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback, paid ? "success" : "fail");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
            }
        });
        finish();
    }
}
