/*
 * Builds progress dialogs from the dialog_progress layout; the caller shows and dismisses the
 * returned dialog.
 */
package app.feed2

import android.app.Activity
import android.app.Dialog
import com.misano.videodownload.R

object DialogHelper {

    /** A "please wait" dialog with a spinner; the user may cancel it. */
    fun createProgressDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_progress)
        return dialog
    }
}
