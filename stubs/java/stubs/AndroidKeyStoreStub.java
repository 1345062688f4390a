// Stand-in (stubs/, tests only) for the device's AndroidKeyStore, which Robolectric lacks.
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (stubs/) for the device's "AndroidKeyStore", which Robolectric lacks: a java.security
 * Provider of that name with a KeyStore of type "AndroidKeyStore" and an AES KeyGenerator that
 * takes a KeyGenParameterSpec and files the new key under the spec's alias, as KeyedTask and
 * SessionStore use them. Keys are plain AES keys kept in memory. Registered by tests and the
 * start through register(), never by the app's code.
 */
public final class AndroidKeyStoreStub extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private final Map<String, Key> keys = new ConcurrentHashMap<>();

    private AndroidKeyStoreStub() {
        super(NAME, "1.0", "Plain in-memory stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(keys);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator(keys);
            }
        });
    }

    /** Puts a fresh, empty provider in place of any earlier one of this name. */
    public static synchronized void register() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStub());
    }

    static final class Generator extends KeyGeneratorSpi {
        private final Map<String, Key> keys;
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        Generator(Map<String, Key> keys) {
            this.keys = keys;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            engineInit(random);
            // KeyGenParameterSpec is read by reflection: the class may come from another class
            // loader (each Robolectric sandbox has its own).
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (size > 0) {
                    bits = size;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("KeyGenParameterSpec expected", e);
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            bits = keySize;
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            // Unlike the real Android key store, whose keys give null from getEncoded(), these
            // keys hand out their raw bytes.
            SecretKey key = new SecretKeySpec(raw, "AES");
            if (alias != null) {
                keys.put(alias, key);
            }
            return key;
        }
    }

    static final class Store extends KeyStoreSpi {
        private final Map<String, Key> keys;

        Store(Map<String, Key> keys) {
            this.keys = keys;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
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
            return keys.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            keys.put(alias, new SecretKeySpec(key, "AES"));
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificates are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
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
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
        }
    }
}
