/*
 * Gives screens one place to check connectivity, and to show the shared retry dialog with an error
 * message instead of the no-internet text.
 */
package network;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.misano.videodownload.R;

import app.util.AppUtils;

public class NetworkUtil {

    public static boolean isOnline(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    /** The same dialog as for no network, with the error message; its button retries the screen. */
    public static void showErrorDialog(Activity activity, FragmentManager fragmentManager) {
        // The tag "ErrorDialog" names this fragment in the manager.
        NoNetworkDialogFragment.newInstance(R.string.error_occurred).show(fragmentManager, "ErrorDialog");
    }
}
