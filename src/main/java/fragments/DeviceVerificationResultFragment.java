/*
 * Shows the verified message page; its button returns RESULT_OK to the calling activity and closes
 * it.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;

/**
 * Tells that the device was verified and can read the account's encrypted data.
 */
public class DeviceVerificationResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2ee_message_page, container, false);
        ((TextView) view.findViewById(R.id.e2ee_page_title)).setText(R.string.device_verified_title);
        ((TextView) view.findViewById(R.id.e2ee_page_message)).setText(R.string.device_verified_message);
        view.findViewById(R.id.e2ee_page_button).setOnClickListener(v -> {
            // The result is set before finish so the caller receives RESULT_OK rather than the
            // default RESULT_CANCELED.
            requireActivity().setResult(android.app.Activity.RESULT_OK);
            requireActivity().finish();
        });
        return view;
    }
}
