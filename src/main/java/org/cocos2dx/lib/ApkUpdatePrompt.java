/*
 * Builds and shows the new-version dialog on the game activity when run, which Function.newApk
 * does on the UI thread. Confirm opens the stored address through ApkUpdateConfirmListener, and
 * cancel ends the process through ApkUpdateCancelListener.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.Dialog;

import com.mummy.td.xiyou.Towerdefence;

class ApkUpdatePrompt implements Runnable {
    private final String apkAddress;

    ApkUpdatePrompt(String apkAddress) {
        this.apkAddress = apkAddress;
    }

    public void run()
    {
        Dialog dialog = new AlertDialog.Builder(Towerdefence.td_activity).setTitle("\u5996\u59EC\u5854\u9632\u65B0\u7248\u672C").setMessage("\u63A8\u8350\u60A8\u7ACB\u5373\u5347\u7EA7\u5230\u6700\u65B0\u7684\u7248\u672C").setPositiveButton("\u786E\u5B9A", new ApkUpdateConfirmListener(apkAddress)).setNegativeButton("\u53D6\u6D88", new ApkUpdateCancelListener()).create();
        // Touches outside the dialog do not close it, so the player has to choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
