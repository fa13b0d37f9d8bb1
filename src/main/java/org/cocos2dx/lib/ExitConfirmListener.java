package org.cocos2dx.lib;

import android.content.DialogInterface;

import java.io.File;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which)
    {
        File file = new File((new StringBuilder(String.valueOf(Cocos2dxHelper.getCocos2dxWritablePath()))).append("/downloadInfo.txt").toString());
        if(file.exists())
            file.delete();
        System.exit(0);
    }
}
