/*
 * Carries a password and salt as a KeySpec, together with fixed scrypt parameters returned by its
 * getters. Both arrays are stored exactly as passed in, and a null argument throws at construction
 * through getClass.
 */
package io.github.talnovo.clipsync;

import java.security.spec.KeySpec;

public final class Pairing$ScryptSpec implements KeySpec {
    public static final int $stable = 8;
    private final char[] password;
    private final byte[] salt;

    public Pairing$ScryptSpec(char[] password, byte[] salt) {
        password.getClass();
        salt.getClass();
        this.password = password;
        this.salt = salt;
    }

    public final char[] getPassword() {
        return this.password;
    }

    public final byte[] getSalt() {
        return this.salt;
    }

    /**
     * These getters return constants, the same for every instance.
     */
    public final int getCostParameter() {
        return 16384;
    }

    public final int getBlockSize() {
        return 8;
    }

    public final int getParallelizationParameter() {
        return 10;
    }

    public final int getKeyLength() {
        return 256;
    }
}
