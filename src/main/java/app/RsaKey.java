/*
 * A BigInteger subtype that carries an RSA modulus or exponent when the public key is built.
 */
package app;

import java.math.BigInteger;

/**
 * RSA 密钥的模数或指数
 */
public final class RsaKey extends BigInteger {
    public RsaKey(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public RsaKey(byte[] value) {
        super(value);
    }
}
