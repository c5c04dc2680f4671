/*
 * The message comes from a string resource id kept in the arguments bundle, so when the system
 * recreates the dialog it shows the same text.
 */
package network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.misano.videodownload.R;

/**
 * Shows a message (no internet unless told otherwise); its retry button restarts the host screen,
 * which checks again.
 */
public class NoNetworkDialogFragment extends DialogFragment {

    public static NoNetworkDialogFragment newInstance() {
        return newInstance(R.string.no_internet);
    }

    /**
     * This factory is package-private. The id must name a string resource, because onCreateView
     * passes it to setText as a resource id.
     */
    static NoNetworkDialogFragment newInstance(int messageRes) {
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", messageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments below throws if the fragment was built without newInstance, since no
        // bundle then exists.
        View view = inflater.inflate(R.layout.dialog_no_network, container, false);
        ((TextView) view.findViewById(R.id.tv_message)).setText(requireArguments().getInt("message"));
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> {
            dismiss();
            requireActivity().recreate();
        });
        return view;
    }
}
