// Stand-in for the device's "AndroidKeyStore" (the keystore service and its secure hardware), which
// is not rebuilt: a JCA provider that keeps the entries of this process in memory. It generates RSA
// key pairs under an alias (with a self-signed certificate, or a two-certificate attestation chain
// when the spec asks for an attestation challenge), stores private and secret keys, and imports
// wrapped keys (RSA-OAEP transport key + AES-GCM, the platform's secure key import format).
// A test or run calls install() as the platform does at process start.
package localkeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.WrappedKeyEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backs both the KeyStore and the RSA KeyPairGenerator registered under this name with one static
 * alias map, so a pair generated under an alias can then be read through KeyStore, and install()
 * empties that map.
 */
public class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static KeyPair attestationRoot;

    private static class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "stand-in for the device key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** Registers the provider (last, as the platform does) with an empty store: a fresh device. */
    public static synchronized void install() {
        ENTRIES.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns the stored key object itself, so a private key here exposes its encoded
            // bytes, whereas a private key from the platform store gives null from getEncoded.
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null ? null : e.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null ? null : e.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, new Certificate[]{cert}));
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry,
                KeyStore.ProtectionParameter protParam) throws KeyStoreException {
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                KeyStore.PrivateKeyEntry e = (KeyStore.PrivateKeyEntry) entry;
                engineSetKeyEntry(alias, e.getPrivateKey(), null, e.getCertificateChain());
            } else if (entry instanceof KeyStore.SecretKeyEntry) {
                engineSetKeyEntry(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), null, null);
            } else if (entry instanceof KeyStore.TrustedCertificateEntry) {
                engineSetCertificateEntry(alias,
                        ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate());
            } else if (entry instanceof WrappedKeyEntry) {
                engineSetKeyEntry(alias, unwrap((WrappedKeyEntry) entry), null, null);
            } else {
                throw new KeyStoreException("unsupported entry " + entry);
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().chain != null && e.getValue().chain[0].equals(cert)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * Saving does nothing here, while the platform store throws UnsupportedOperationException
         * when asked to save to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Any stream is ignored here, while the platform store rejects a non-null stream with
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /**
     * SecureKeyWrapper ::= SEQUENCE { version INTEGER, encryptedTransportKey OCTET STRING,
     * initializationVector OCTET STRING, keyDescription, encryptedKey OCTET STRING, tag OCTET STRING }:
     * the transport key is RSA-OAEP encrypted to the wrapping key, the key AES-GCM encrypted with the
     * key description as AAD.
     */
    static SecretKey unwrap(WrappedKeyEntry entry) throws KeyStoreException {
        Entry wrapping = ENTRIES.get(entry.getWrappingKeyAlias());
        if (wrapping == null || !(wrapping.key instanceof PrivateKey)) {
            throw new KeyStoreException("no wrapping key " + entry.getWrappingKeyAlias());
        }
        try {
            byte[][] parts = Der.readSequence(entry.getWrappedKeyBytes());
            Cipher rsa = Cipher.getInstance(entry.getTransformation());
            rsa.init(Cipher.DECRYPT_MODE, wrapping.key);
            byte[] transportKey = rsa.doFinal(Der.content(parts[1]));
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(transportKey, "AES"),
                    new GCMParameterSpec(128, Der.content(parts[2])));
            gcm.updateAAD(parts[3]);
            gcm.update(Der.content(parts[4]));
            // The imported key is always labelled AES, whatever algorithm the key description
            // names, while the platform takes the algorithm from that description.
            return new SecretKeySpec(gcm.doFinal(Der.content(parts[5])), "AES");
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new KeyStoreException("wrapped key import failed", e);
        }
    }

    public static class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;
        private boolean attest;
        private Date notAfter;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only the size is kept and no alias is set, so the pair made afterwards is returned
            // but stored nowhere; the platform generator rejects initialization without a spec.
            this.keySize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                // Only whether a challenge exists is kept: the challenge goes into no certificate,
                // while the platform puts it in an attestation extension of the leaf certificate.
                attest = spec.getAttestationChallenge() != null;
                // The certificate's end date comes from the key's validity for origination, not
                // from the spec's certificate not-after date that the platform uses.
                notAfter = spec.getKeyValidityForOriginationEnd();
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                notAfter = spec.getEndDate();
            } else {
                throw new InvalidAlgorithmParameterException("unsupported spec " + params);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                Date end = notAfter != null ? notAfter : new Date(System.currentTimeMillis() + 3650L * 86400000L);
                Certificate[] chain;
                if (attest) {
                    // The chain holds just the leaf and a root generated once per process, so it
                    // does not verify against any platform attestation root.
                    KeyPair root = attestationRoot();
                    chain = new Certificate[]{
                            Der.certificate("CN=" + alias, pair.getPublic(), "Attestation root", root.getPrivate(), end),
                            Der.certificate("Attestation root", root.getPublic(), "Attestation root", root.getPrivate(), end)};
                } else {
                    chain = new Certificate[]{
                            Der.certificate("CN=" + alias, pair.getPublic(), "CN=" + alias, pair.getPrivate(), end)};
                }
                if (alias != null) {
                    ENTRIES.put(alias, new Entry(pair.getPrivate(), chain));
                }
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static synchronized KeyPair attestationRoot() throws GeneralSecurityException {
        if (attestationRoot == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(2048);
            attestationRoot = generator.generateKeyPair();
        }
        return attestationRoot;
    }

    /** The few DER pieces of an X.509 v3 certificate and of the secure key wrapper. */
    static class Der {
        static byte[] tlv(int tag, byte[]... contents) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (byte[] c : contents) {
                body.write(c, 0, c.length);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            int len = body.size();
            if (len < 0x80) {
                out.write(len);
            } else {
                byte[] l = BigInteger.valueOf(len).toByteArray();
                int start = l[0] == 0 ? 1 : 0;
                out.write(0x80 | (l.length - start));
                out.write(l, start, l.length - start);
            }
            byte[] b = body.toByteArray();
            out.write(b, 0, b.length);
            return out.toByteArray();
        }

        static byte[] name(String cn) {
            byte[] oidCn = {0x06, 0x03, 0x55, 0x04, 0x03};
            byte[] value = tlv(0x0c, cn.replaceFirst("^CN=", "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return tlv(0x30, tlv(0x31, tlv(0x30, oidCn, value)));
        }

        static byte[] time(Date date) {
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
            SimpleDateFormat general = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            general.setTimeZone(TimeZone.getTimeZone("UTC"));
            boolean before2050 = date.getTime() < 2524608000000L;
            String s = before2050 ? utc.format(date) : general.format(date);
            return tlv(before2050 ? 0x17 : 0x18, s.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }

        static Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer,
                Date notAfter) throws GeneralSecurityException {
            // sha256WithRSAEncryption, NULL parameters
            byte[] sigAlg = tlv(0x30, new byte[]{0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
                    (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b}, new byte[]{0x05, 0x00});
            byte[] tbs = tlv(0x30,
                    tlv(0xa0, tlv(0x02, new byte[]{2})),
                    tlv(0x02, BigInteger.valueOf(new SecureRandom().nextInt() & 0x7fffffff | 1).toByteArray()),
                    sigAlg,
                    name(issuer),
                    tlv(0x30, time(new Date(System.currentTimeMillis() - 86400000L)), time(notAfter)),
                    name(subject),
                    key.getEncoded());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signer);
            signature.update(tbs);
            byte[] sig = signature.sign();
            byte[] bits = new byte[sig.length + 1];
            System.arraycopy(sig, 0, bits, 1, sig.length);
            byte[] der = tlv(0x30, tbs, sigAlg, tlv(0x03, bits));
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        }

        /** The elements of a SEQUENCE, each as its whole TLV. */
        static byte[][] readSequence(byte[] der) {
            int[] pos = {0};
            byte[] seq = content(der);
            java.util.List<byte[]> out = new java.util.ArrayList<>();
            while (pos[0] < seq.length) {
                int start = pos[0];
                pos[0]++;
                int len = readLength(seq, pos);
                pos[0] += len;
                out.add(Arrays.copyOfRange(seq, start, pos[0]));
            }
            return out.toArray(new byte[0][]);
        }

        static byte[] content(byte[] tlv) {
            int[] pos = {1};
            int len = readLength(tlv, pos);
            return Arrays.copyOfRange(tlv, pos[0], pos[0] + len);
        }

        private static int readLength(byte[] b, int[] pos) {
            int first = b[pos[0]++] & 0xff;
            if (first < 0x80) {
                return first;
            }
            int len = 0;
            for (int i = 0; i < (first & 0x7f); i++) {
                len = (len << 8) | (b[pos[0]++] & 0xff);
            }
            return len;
        }
    }
}
