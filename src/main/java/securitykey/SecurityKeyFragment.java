/*
 * Generates a random security key when the page is first created, keeps it in the saved state so a
 * recreated page shows the same key, and fills the shared message page layout with it. Tapping the
 * button records that a key was created and then closes the host activity with a success result.
 */
package securitykey;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keybox.KeyBoxMainActivity;

import core.MasterKeyManager;

import java.security.SecureRandom;

/**
 * Shows a new security key for the user to write down: 32 characters in groups of four, a second
 * way to prove the account's ownership when no trusted device is at hand.
 */
public class SecurityKeyFragment extends Fragment {
    /**
     * 32 symbols without I, O, 0 and 1, so each key character carries 5 bits.
     */
    static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private String securityKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2ee_message_page, container, false);
        // A saved bundle means the page was recreated, so the key the user may already have copied
        // is reused instead of drawing a new one.
        securityKey = savedInstanceState != null ? savedInstanceState.getString("security_key") : newKey();
        ((TextView) view.findViewById(R.id.e2ee_page_title)).setText(R.string.security_key_title);
        ((TextView) view.findViewById(R.id.e2ee_page_message)).setText(getString(R.string.security_key_message, securityKey));
        TextView done = view.findViewById(R.id.e2ee_page_button);
        done.setText(R.string.security_key_saved);
        done.setOnClickListener(v -> onSaved());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, rotating the screen would show a different key from the one written down.
        outState.putString("security_key", securityKey);
    }

    private void onSaved() {
        MasterKeyManager.setSecurityKeyCreated(requireContext());
        Activity activity = requireActivity();
        if (activity instanceof KeyBoxMainActivity) {
            ((KeyBoxMainActivity) activity).finishWithResult(null);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    static String newKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // For i = 4, 8, ..., 28 a dash comes first, so the key is 8 groups of 4 joined by 7
            // dashes, 39 characters in all.
            if (i > 0 && i % 4 == 0) {
                sb.append('-');
            }
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
