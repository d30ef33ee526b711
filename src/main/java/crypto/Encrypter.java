/*
 * Contract for encrypting the range of a byte array given by offset and length.
 */
package crypto;

import se.CryptoException;

public interface Encrypter {
   int encrypt(int offset, int length, byte[] data) throws CryptoException;
}
