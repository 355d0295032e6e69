/*
 * Checks once, when the view is built, whether this device's secure store holds the master key,
 * and picks the title, message and activity result from that single answer.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;

import core.MasterKeyManager;

/**
 * The outcome of turning end-to-end encryption on: on when this device now holds the key.
 */
public class E2EEResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2ee_message_page, container, false);
        // Reads the local key only, with no network call; it is false when no account is signed in
        // or its name is not a number.
        boolean on = new MasterKeyManager(requireContext()).getInstalledKey() != null;
        ((TextView) view.findViewById(R.id.e2ee_page_title)).setText(on ? R.string.e2ee_result_on : R.string.e2ee_result_off);
        ((TextView) view.findViewById(R.id.e2ee_page_message)).setText(on
                ? R.string.e2ee_result_on_message : R.string.e2ee_result_off_message);
        view.findViewById(R.id.e2ee_page_button).setOnClickListener(v -> {
            requireActivity().setResult(on ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED);
            requireActivity().finish();
        });
        return view;
    }
}
