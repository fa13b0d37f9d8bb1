/*
 * Ends the whole process when the update dialog's cancel button is pressed.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;

class ApkUpdateCancelListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which)
    {
        System.exit(0);
    }
}
