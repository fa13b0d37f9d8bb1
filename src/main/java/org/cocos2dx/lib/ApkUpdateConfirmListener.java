/*
 * Handles the update dialog's confirm button by parsing the stored address into a Uri and asking
 * the game activity to view it with an ACTION_VIEW intent.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mummy.td.xiyou.Towerdefence;

class ApkUpdateConfirmListener implements DialogInterface.OnClickListener {
    private final String apkAddress;

    ApkUpdateConfirmListener(String apkAddress) {
        this.apkAddress = apkAddress;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Uri uri = Uri.parse(apkAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Towerdefence.td_activity.startActivity(intent);
    }
}
