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
 * How the account's key is recovered on a new device: with the lock screen password of a trusted
 * device, and with the security key when one was set up.
 */
public class RecoveryMethodFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2ee_message_page, container, false);
        ((TextView) view.findViewById(R.id.e2ee_page_title)).setText(R.string.recovery_method_title);
        String message = getString(R.string.recovery_method_lock_screen);
        if (MasterKeyManager.hasSecurityKey(requireContext())) {
            message += "\n" + getString(R.string.recovery_method_security_key);
        }
        ((TextView) view.findViewById(R.id.e2ee_page_message)).setText(message);
        view.findViewById(R.id.e2ee_page_button).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
