package org.cocos2dx.lib;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitPrompt owner;

    ExitCancelListener(ExitPrompt owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
