/*
 * Tests the library's public-key operations on the session the base class opens: RSA and
 * elliptic-curve key pair generation, signing and verifying, and RSA-OAEP encryption. Each test
 * turns the private and public halves of a generated KeyPair into session objects with
 * MC_CreateObject. It passes the returned handles to the Init calls, because MC_Sign, MC_Verify,
 * MC_Encrypt and MC_Decrypt take only the session and data. Every operation follows an Init on the
 * same session. A refused signature or a failed decryption is expected as a MagicCryptoException.
 */
package com.soltato.magiccrypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

import com.soltato.magiccrypto.exception.MagicCryptoException;

class PublicKeyTest extends SessionTestBase
{
	private static final byte[] DATA = "data to sign or encrypt".getBytes(StandardCharsets.US_ASCII);

	@Test
	void rsaPublicKeyIsDerThatJavaReads() throws Exception {
		KeyPair pair = mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_RSA1024, null);
		// Java's X509EncodedKeySpec decodes these bytes, so getPublicKey returns a DER
		// SubjectPublicKeyInfo; a bare key or PEM text would make generatePublic throw.
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(pair.getPublicKey()));
		assertEquals(1024, key.getModulus().bitLength());
		// With the same null third argument, KCDSA1024 is refused as a key pair algorithm.
		assertThrows(MagicCryptoException.class, () -> mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_KCDSA1024, null));
	}

	@Test
	void rsaSignatureVerifiesAndIsRefusedOverChangedData() throws MagicCryptoException {
		KeyPair pair = mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_RSA1024, null);
		long priKey = mc.MC_CreateObject(session, pair.getPrivateKey());
		long pubKey = mc.MC_CreateObject(session, pair.getPublicKey());

		mc.MC_SignInit(session, Algorithm.MC_ALG_SHA256WithRSA, null, priKey);
		byte[] signature = mc.MC_Sign(session, DATA);
		mc.MC_VerifyInit(session, Algorithm.MC_ALG_SHA256WithRSA, null, pubKey);
		mc.MC_Verify(session, DATA, signature);

		byte[] changed = DATA.clone();
		// XOR with 1 flips only the low bit of the first byte, so a one-bit change must already
		// make the signature fail.
		changed[0] ^= 1;
		// A new VerifyInit starts the second check as a fresh operation instead of continuing from
		// what the first MC_Verify left behind.
		mc.MC_VerifyInit(session, Algorithm.MC_ALG_SHA256WithRSA, null, pubKey);
		assertThrows(MagicCryptoException.class, () -> mc.MC_Verify(session, changed, signature));
		// The RSA private key handle is refused with an ECDSA algorithm.
		assertThrows(MagicCryptoException.class, () -> mc.MC_SignInit(session, Algorithm.MC_ALG_SHA1WithECDSA, null, priKey));
	}

	@Test
	void ecdsaSignatureInPartsVerifiesInParts() throws MagicCryptoException {
		KeyPair pair = mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_ECC163B3, null);
		long priKey = mc.MC_CreateObject(session, pair.getPrivateKey());
		long pubKey = mc.MC_CreateObject(session, pair.getPublicKey());

		mc.MC_SignInit(session, Algorithm.MC_ALG_SHA1WithECDSA163B3, null, priKey);
		// Signing feeds 'data to ' then the rest, while verifying splits the same 23 bytes after
		// 'data to sign'. Passing shows that the signature covers only the joined bytes, whatever
		// the split.
		mc.MC_SignUpdate(session, "data to ".getBytes(StandardCharsets.US_ASCII));
		mc.MC_SignUpdate(session, "sign or encrypt".getBytes(StandardCharsets.US_ASCII));
		byte[] signature = mc.MC_SignFinal(session);

		mc.MC_VerifyInit(session, Algorithm.MC_ALG_SHA1WithECDSA163B3, null, pubKey);
		mc.MC_VerifyUpdate(session, "data to sign".getBytes(StandardCharsets.US_ASCII));
		mc.MC_VerifyUpdate(session, " or encrypt".getBytes(StandardCharsets.US_ASCII));
		mc.MC_VerifyFinal(session, signature);
	}

	@Test
	void rsaOaepDecryptsOnlyWithThePairsPrivateKey() throws MagicCryptoException {
		KeyPair pair = mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_RSA1024, null);
		KeyPair other = mc.MC_GenerateKeyPair(session, Algorithm.MC_ALG_RSA1024, null);

		mc.MC_EncryptInit(session, Algorithm.MC_ALG_SHA256WithRSAOAEP, mc.MC_CreateObject(session, pair.getPublicKey()));
		byte[] cipher = mc.MC_Encrypt(session, DATA);
		mc.MC_DecryptInit(session, Algorithm.MC_ALG_SHA256WithRSAOAEP, mc.MC_CreateObject(session, pair.getPrivateKey()));
		assertArrayEquals(DATA, mc.MC_Decrypt(session, cipher));

		// The same ciphertext must fail under the private key of a second, separately generated
		// pair.
		mc.MC_DecryptInit(session, Algorithm.MC_ALG_SHA256WithRSAOAEP, mc.MC_CreateObject(session, other.getPrivateKey()));
		assertThrows(MagicCryptoException.class, () -> mc.MC_Decrypt(session, cipher));
	}
}
