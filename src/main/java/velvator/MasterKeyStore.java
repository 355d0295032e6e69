/*
 * Operations that each master key storage offers: an attestation to wrap against, import of a
 * wrapped key under a name, and listing and removal of stored names.
 */
package velvator;

import android.content.Context;

import app.velvator.exception.VelvaTorException;
import app.secure.request.EncryptedKeyMaterial;

import java.util.List;

public interface MasterKeyStore {
    KeyHolder getAttestation(Context context) throws VelvaTorException;

    void importWrappedKey(Context context, String key, KeyHolder keyHolder,
            EncryptedKeyMaterial eKey) throws VelvaTorException;

    void clearMasterKey(Context context, String key);

    List<String> listMasterKeys(Context context);
}
