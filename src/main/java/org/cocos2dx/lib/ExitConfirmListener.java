/*
 * On exit confirmation, deletes any leftover downloadInfo.txt progress file, then ends the process
 * with System.exit(0).
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;

import java.io.File;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which)
    {
        File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/downloadInfo.txt");
        if(file.exists())
            file.delete();
        System.exit(0);
    }
}
