/*
 * Builds and shows the exit confirmation dialog on the game activity. Run it on the UI thread, as
 * Function.ExitApp does.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;

import com.mummy.td.xiyou.Towerdefence;

class ExitPrompt implements Runnable {

    public void run()
    {
        new AlertDialog.Builder(Towerdefence.getActivity()).setTitle("\u63D0\u793A").setMessage("\u786E\u5B9A\u9000\u51FA\u6E38\u620F\uFF1F").setPositiveButton("\u786E\u5B9A", new ExitConfirmListener()).setNegativeButton("\u53D6\u6D88", new ExitCancelListener()).create().show();
    }
}
