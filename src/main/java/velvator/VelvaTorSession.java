/*
 * A session for one key: fetch an attestation, then store a key wrapped against that same holder.
 */
package velvator;

import app.velvator.exception.VelvaTorException;
import app.secure.request.MasterKeyConfig;

public interface VelvaTorSession {
    KeyHolder getAttestation() throws VelvaTorException;

    void storeWrappedKey(KeyHolder keyHolder, MasterKeyConfig cfg) throws VelvaTorException;
}
