/*
 * Converts between SPHINCS-256 key objects and their standard encodings for the JCA key factory
 * machinery. PKCS#8 bytes are parsed into private-key data and X.509 bytes into a
 * SubjectPublicKeyInfo, and each is then handed to the matching key class's constructor. The
 * reverse direction asks the key for getEncoded and wraps those bytes in the requested spec type.
 * Any failure while parsing or constructing becomes an InvalidKeySpecException that carries only
 * the cause's text. Only the two SPHINCS key classes are accepted, and translation hands them back
 * unchanged.
 */
package app.crypto.sphincs;

import asn1.Asn1Primitive;
import pkcs.PrivateKeyData;
import x509.SubjectPublicKeyInfo;
import provider.ProviderKeyFactory;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class SphincsKeyFactory extends KeyFactorySpi implements ProviderKeyFactory {

  @Override
  public PrivateKey engineGeneratePrivate(
    KeySpec keySpec
  ) throws InvalidKeySpecException {
    // Only PKCS8EncodedKeySpec is accepted here; any other spec falls through to the exception
    // below.
    if (keySpec instanceof PKCS8EncodedKeySpec) {
      byte[] keyData = ((PKCS8EncodedKeySpec) keySpec).getEncoded();

      try {
        // The bytes are parsed to a generic ASN.1 primitive first and then read as private-key
        // data, so malformed DER, a wrong structure or a failing key constructor all land in the
        // catch.
        PrivateKeyData privateKeyData = PrivateKeyData.getInstance(Asn1Primitive.fromByteArray(keyData));
        return new SphincsPrivateKey(privateKeyData);
      } catch (final Exception exception) {
        // Only the cause's toString is kept; the original exception is not attached as a cause.
        throw new InvalidKeySpecException(exception.toString());
      }
    }
    throw new InvalidKeySpecException(
      "Unsupported key specification: "
        + keySpec.getClass() + "."
    );
  }

  @Override
  public PublicKey engineGeneratePublic(
    KeySpec keySpec
  ) throws InvalidKeySpecException {
    if (keySpec instanceof X509EncodedKeySpec) {
      byte[] keyData = ((X509EncodedKeySpec) keySpec).getEncoded();
      try {
        // Unlike the private path, the raw bytes go straight to SubjectPublicKeyInfo.getInstance
        // with no separate primitive parse.
        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(keyData);
        return new SphincsPublicKey(publicKeyInfo);
      } catch (Exception exception) {
        throw new InvalidKeySpecException(exception.toString());
      }
    }
    // This message shows the spec's toString, while the private path shows its class.
    throw new InvalidKeySpecException(
      "Unknown key specification: " +
        keySpec + "."
    );
  }

  @Override
  public KeySpec engineGetKeySpec(
    Key key,
    Class keySpecClass
  ) throws InvalidKeySpecException {
    // The key type decides which spec class is allowed. A known key asked for another spec falls
    // through to the final throw, while an unknown key type fails at once.
    if (key instanceof SphincsPrivateKey) {
      SphincsPrivateKey sphincsPrivateKey = (SphincsPrivateKey) key;
      // This holds only when the requested class is PKCS8EncodedKeySpec or a subclass of it, so
      // asking for KeySpec or EncodedKeySpec is refused.
      if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
        return new PKCS8EncodedKeySpec(sphincsPrivateKey.getEncoded());
      }
    } else if (key instanceof SphincsPublicKey) {
      SphincsPublicKey sphincsPublicKey = (SphincsPublicKey) key;
      if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
        return new X509EncodedKeySpec(sphincsPublicKey.getEncoded());
      }
    } else {
      throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
    }
    throw new InvalidKeySpecException(
      "Unknown key specification: " + keySpecClass + "."
    );
  }

  @Override
  public Key engineTranslateKey(
    Key key
  ) throws InvalidKeyException {
    // No conversion is done: keys already of the two SPHINCS classes come back as the same
    // instance, and keys of any other class are refused.
    if (key instanceof SphincsPrivateKey) {
      return key;
    } else if (key instanceof SphincsPublicKey) {
      return key;
    }
    throw new InvalidKeyException("Unsupported key type");
  }
}
