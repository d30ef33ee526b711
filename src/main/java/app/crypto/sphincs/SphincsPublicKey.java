/*
 * Holds a SPHINCS-256 public key as an algorithm identifier plus the key bytes from a
 * SubjectPublicKeyInfo bit string, wrapped in PublicKeyParams. The constructor reads the nested
 * identifier from the algorithm parameters in the same way as the private key does, then clears
 * any unused trailing bits of the bit string. getEncoded writes that identifier layout back with
 * the key bytes, and equals and hashCode combine the identifier with the bytes.
 */
package app.crypto.sphincs;

import asn1.AlgorithmOid;
import asn1.Asn1Encodable;
import asn1.Asn1Sequence;
import asn1.BitStringValue;
import x509.PrivateKeyInfo;
import x509.SubjectPublicKeyInfo;
import pqc.OidRegistry;
import pqc.PublicKeyInfoHolder;
import params.PublicKeyParams;
import util.KeyArrayUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

public final class SphincsPublicKey implements PublicKey, Key {

  public final PublicKeyParams keyParams;

  public final AlgorithmOid algorithmId;

  public SphincsPublicKey(SubjectPublicKeyInfo publicKeyInfo) {
    Asn1Encodable parameters = publicKeyInfo.algorithm.parameters;
    PublicKeyInfoHolder keyInfoHolder = parameters instanceof PublicKeyInfoHolder
      ? (PublicKeyInfoHolder) parameters
      : (parameters != null ? new PublicKeyInfoHolder(Asn1Sequence.getInstance(parameters)) : null);
    this.algorithmId = keyInfoHolder.keyInfo.algorithmId;
    BitStringValue publicKey = publicKeyInfo.publicKey;
    byte[] keyBytes = KeyArrayUtils.copyBytes(publicKey.data);
    // padBits is the bit string's count of unused low bits in its final byte.
    int unusedBitCount = publicKey.padBits;
    if (unusedBitCount > 0) {
      int lastIndex = keyBytes.length - 1;
      // Clears those unused bits. For padBits 3 and a last byte of 0xFF, 0xFF << 3 is 0x7F8, ANDed
      // with the sign-extended byte it stays 0x7F8, and the byte cast keeps 0xF8, so the low three
      // bits are zero. With padBits 0 the bytes are kept as they are.
      keyBytes[lastIndex] = (byte) (0xFF << unusedBitCount & keyBytes[lastIndex]);
    }
    this.keyParams = new PublicKeyParams(keyBytes);
  }

  @Override
  public String getFormat() {
    return "X.509";
  }

  @Override
  public byte[] getEncoded() {
    try {
      PrivateKeyInfo keyInfo = new PrivateKeyInfo(
        OidRegistry.ALGORITHM_ID, new PublicKeyInfoHolder(new PrivateKeyInfo(this.algorithmId)));
      // The key bytes become the bit string content, under the same identifier layout that the
      // private key writes.
      return new SubjectPublicKeyInfo(keyInfo, KeyArrayUtils.copyBytes(keyParams.bytes)).toDer();
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public String getAlgorithm() {
    return "SPHINCS-256";
  }

  @Override
  public int hashCode() {
    return algorithmId.oid.hashCode() + KeyArrayUtils.arrayHash(KeyArrayUtils.copyBytes(keyParams.bytes)) * 37;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof SphincsPublicKey)) {
      return false;
    }
    SphincsPublicKey other = (SphincsPublicKey) o;
    return algorithmId.equals(other.algorithmId) &&
      KeyArrayUtils.areEqual(KeyArrayUtils.copyBytes(keyParams.bytes), KeyArrayUtils.copyBytes(other.keyParams.bytes));
  }
}
