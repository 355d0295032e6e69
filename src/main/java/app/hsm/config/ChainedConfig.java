/*
 * Configuration that pairs HSM key settings with a CA chain description, both read from the same
 * JSON object. fromJson first parses the key settings. CaChainInfo then reads the nested
 * "additional" object and uses its "ca" array to pick which of the caller's certificates belong to
 * the chain. It also parses encrypted key material from that same nested object.
 */
package app.hsm.config;

import app.crypto.DelimitedStrings;
import app.secure.request.EncryptedKeyMaterial;

import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainedConfig extends BaseConfig {

    public final CaChainInfo caInfo;

    public ChainedConfig(HsmKeyConfig config, CaChainInfo caInfo) {
        super(config);
        this.caInfo = caInfo;
    }

    public static ChainedConfig fromJson(Certificate[] lowerCertificates, JSONObject jsonObject) throws JSONException, DelimitedStrings.DecodeException, InvalidKeySpecException, CaChainInfo.CertCountMismatchException {

        return new ChainedConfig(
                HsmKeyConfig.fromJson(jsonObject),
                CaChainInfo.fromJson(lowerCertificates, jsonObject)
        );
    }

    public static class CaChainInfo {
        public final boolean rootIncluded;
        public final Set<Certificate> caCertificates;
        public final EncryptedKeyMaterial keyMaterial;

        public CaChainInfo(boolean rootIncluded,
                           Set<Certificate> caCertificates,
                           EncryptedKeyMaterial keyMaterial) {

            this.rootIncluded = rootIncluded;
            this.caCertificates = caCertificates;
            this.keyMaterial = keyMaterial;
        }

        public static CaChainInfo fromJson(Certificate[] lowerCertificates, JSONObject jsonObject) throws JSONException, DelimitedStrings.DecodeException, CertCountMismatchException {
            JSONObject additional = jsonObject.getJSONObject("additional");
            // Equal certificates collapse into one element, so the set can hold fewer entries than
            // there are flagged positions.
            Set<Certificate> caCertificates = new HashSet<>();
            JSONArray certsTypes = additional.getJSONArray("ca");
            int ccl = certsTypes.length();
            // The "ca" array needs one more entry than lowerCertificates, because entry 0 has no
            // certificate and entry i maps to lowerCertificates[i - 1]. With two certificates,
            // only a three-entry array passes and any other length throws.
            if (ccl != lowerCertificates.length + 1) {
                throw new CertCountMismatchException(lowerCertificates.length + 1, ccl);
            }

            boolean rootIncluded = false;
            // Entry 0 is skipped. For example, ca = [1, 0, 1] with two certificates adds only
            // lowerCertificates[1], and since that is the last entry it sets rootIncluded. With no
            // certificates the array must have exactly one entry, the loop does not run, and the
            // set stays empty.
            for (int i = 1; i < ccl; i++) {
                if (certsTypes.getInt(i) > 0) {
                    if (i == ccl - 1) {
                        rootIncluded = true;
                    }
                    caCertificates.add(lowerCertificates[i - 1]);
                }
            }

            EncryptedKeyMaterial keyMaterial = EncryptedKeyMaterial.fromJson(additional);

            return new CaChainInfo(rootIncluded,
                    caCertificates,
                    keyMaterial);
        }

        public static class CertCountMismatchException extends Exception {
            public final int expectedCount;
            public final int actualCount;

            public CertCountMismatchException(int exCount, int acCount) {
                this.expectedCount = exCount;
                this.actualCount = acCount;
            }
        }
    }
}
