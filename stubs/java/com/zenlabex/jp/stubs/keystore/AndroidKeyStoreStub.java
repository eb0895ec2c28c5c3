/*
 * Stand-in for the device's Android KeyStore JCA provider ("AndroidKeyStore"), which Robolectric
 * does not have. It is what MasterKeys / EncryptedSharedPreferences (security-crypto, through
 * tink-android's AndroidKeystoreKmsClient) and KeyStore.getInstance("AndroidKeyStore") reach.
 *
 * What it does: KeyGenerator "AES" takes an android.security.keystore.KeyGenParameterSpec,
 * generates a random AES key of the spec's size and keeps it in memory under the spec's alias;
 * KeyStore "AndroidKeyStore" reads (getKey, containsAlias, aliases, size) and deletes those
 * entries. Keys are plain "AES" SecretKeySpec, so the JVM's own "AES/GCM/NoPadding" Cipher uses them.
 * What it does not do: no secure hardware, no persistence beyond the class loader's lifetime, no
 * import of keys or certificates, and no user-authentication check (a key made with
 * setUserAuthenticationRequired is usable at once, so UserNotAuthenticatedException never occurs).
 *
 * It is installed only by the host side (tests, launcher) through install(), never by app code.
 * Under Robolectric call install() from code running inside the sandbox (test or @Before), so that
 * the provider sees the same KeyGenParameterSpec class as the app.
 */
package com.zenlabex.jp.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStub extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** Keys by alias, shared by every KeyStore and KeyGenerator instance of this provider. */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreStub() {
        super(NAME, "1.0", "In-memory stand-in for the Android KeyStore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Registers the provider unless this class's provider is already registered. A provider of the
     * same name from another class loader (an earlier Robolectric sandbox) is replaced.
     */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed != null && installed.getClass() == AndroidKeyStoreStub.class) {
            return;
        }
        if (installed != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreStub());
    }

    /** KeyStore "AndroidKeyStore": the in-memory secret keys. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns a key that exposes its bytes, whereas getEncoded() of a device keystore key
            // gives null.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null, while a device keystore gives the entry's creation time.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("key import is not supported by the stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("key import is not supported by the stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificates are not supported by the stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android KeyStore cannot be exported");
        }

        /** load(null): the entries already live in memory, there is nothing to read. */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** KeyGenerator "AES": needs a KeyGenParameterSpec, stores the new key under its alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;
        private SecureRandom mRandom;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            mSpec = (KeyGenParameterSpec) params;
            mRandom = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (mSpec == null) {
                throw new IllegalStateException("not initialized");
            }
            // The platform's default AES key size is 128 bits when the spec sets none.
            int bits = mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 128;
            // Any size is taken as given, so 100 bits gives 12 bytes, whereas the device accepts
            // only 128, 192 or 256.
            byte[] material = new byte[bits / 8];
            mRandom.nextBytes(material);
            // The spec's purposes, block modes and paddings are not enforced, so the key works
            // with any AES cipher, unlike on a device.
            SecretKey key = new SecretKeySpec(material, "AES");
            KEYS.put(mSpec.getKeystoreAlias(), key);
            return key;
        }
    }
}
