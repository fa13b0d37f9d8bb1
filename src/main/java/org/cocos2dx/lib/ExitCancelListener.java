/*
 * Does nothing for the exit dialog's cancel button, so the dialog just closes.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
