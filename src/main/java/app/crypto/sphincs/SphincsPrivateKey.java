/*
 * Holds a SPHINCS-256 private key as an algorithm identifier plus raw key bytes wrapped in
 * PrivateKeyParams. The constructor unpacks parsed PKCS#8 data: the algorithm parameters carry a
 * nested identifier that becomes algorithmId, and the private-key octet string supplies the key
 * bytes. getEncoded rebuilds that layout, and equals and hashCode combine the identifier with the
 * key bytes.
 */
package app.crypto.sphincs;

import asn1.Asn1Encodable;
import asn1.Asn1OctetString;
import asn1.Asn1Sequence;
import asn1.AlgorithmOid;
import asn1.DerOctetString;
import pkcs.PrivateKeyData;
import x509.PrivateKeyInfo;
import pqc.OidRegistry;
import pqc.PublicKeyInfoHolder;
import params.PrivateKeyParams;
import util.KeyArrayUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;

public final class SphincsPrivateKey implements PrivateKey, Key {
  
  public final PrivateKeyParams keyParams;

  public final AlgorithmOid algorithmId;

  public SphincsPrivateKey(PrivateKeyData privateKeyData) throws IOException {
    Asn1Encodable parameters = privateKeyData.algorithm.parameters;
    // Parameters may arrive already typed as a holder, or as a plain ASN.1 sequence that is
    // wrapped here. The stored identifier comes from inside them, not from the outer algorithm
    // OID.
    PublicKeyInfoHolder keyInfoHolder = parameters instanceof PublicKeyInfoHolder
      ? (PublicKeyInfoHolder) parameters
      : (parameters != null ? new PublicKeyInfoHolder(Asn1Sequence.getInstance(parameters)) : null);
    this.algorithmId = keyInfoHolder.keyInfo.algorithmId;
    // The private-key field must be an octet string, and its contents become the raw key bytes.
    this.keyParams = new PrivateKeyParams(Asn1OctetString.getInstance(privateKeyData.getPrivateKey()).getOctets());
  }

  @Override
  public String getFormat() {
    return "PKCS#8";
  }

  @Override
  public byte[] getEncoded() {
    try {
      // The outer algorithm is the registry OID, and the stored identifier goes back into the
      // parameters, which is where the constructor reads it from.
      PrivateKeyInfo keyInfo = new PrivateKeyInfo(
        OidRegistry.ALGORITHM_ID, new PublicKeyInfoHolder(new PrivateKeyInfo(this.algorithmId)));
      return new PrivateKeyData(keyInfo, new DerOctetString(KeyArrayUtils.copyBytes(keyParams.bytes))).toDer();
    } catch (IOException e) {
      // An encoding failure yields null instead of an exception.
      return null;
    }
  }

  @Override
  public String getAlgorithm() {
    return "SPHINCS-256";
  }

  @Override
  public int hashCode() {
    // Adds the OID hash to 37 times the key-bytes hash.
    return algorithmId.oid.hashCode() + KeyArrayUtils.arrayHash(KeyArrayUtils.copyBytes(keyParams.bytes)) * 37;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof SphincsPrivateKey)) {
      return false;
    }
    SphincsPrivateKey other = (SphincsPrivateKey) o;
    return algorithmId.equals(other.algorithmId) &&
      KeyArrayUtils.areEqual(KeyArrayUtils.copyBytes(keyParams.bytes), KeyArrayUtils.copyBytes(other.keyParams.bytes));
  }
}
