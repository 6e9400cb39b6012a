/*
 * Tests library start-up and shutdown, the per-session API mode, plain data objects and SHA-256
 * digests on the session the base class opens. The first test finalizes the library partway
 * through. After that it expects opening a session, self-testing and a second finalize to fail
 * until the static MC_Initialize runs again. This shows that MC_Finalize and MC_Initialize switch
 * a started state that these calls depend on.
 */
package com.soltato.magiccrypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.magiccrypto.exception.MagicCryptoException;

class StartUpTest extends SessionTestBase
{
	private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Expected SHA-256 of ABC, compared with both the one-call and the piecewise digest.
	 */
	private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	@Test
	void startsUpTestsItselfAndFinalizes(@TempDir Path dir) throws MagicCryptoException {
		mc.MC_SelfTest();
		assertTrue(MagicCrypto.MC_GetVersion().contains("OpenSSL"));
		MagicCrypto.setenv(dir.toString());
		// setenv accepts the existing temporary directory but refuses a path under it that does
		// not exist.
		assertThrows(MagicCryptoException.class, () -> MagicCrypto.setenv(dir.resolve("missing").toString()));

		mc.MC_Finalize();
		assertThrows(MagicCryptoException.class, mc::MC_OpenSession);
		assertThrows(MagicCryptoException.class, mc::MC_SelfTest);
		assertThrows(MagicCryptoException.class, mc::MC_Finalize);
		// Initializing again makes opening and closing a session work once more after the
		// finalize.
		MagicCrypto.MC_Initialize();
		mc.MC_CloseSession(mc.MC_OpenSession());
	}

	@Test
	void apiModeIsStoredAndKcmvRefusesUncertifiedAlgorithms() throws MagicCryptoException {
		// A new session starts in non-KCMV mode, and MC_SetApiMode changes only what MC_GetApiMode
		// reports for that session.
		assertEquals(MagicCrypto.MC_MODE_NON_KCMV, mc.MC_GetApiMode(session));
		mc.MC_SetApiMode(session, MagicCrypto.MC_MODE_KCMV);
		assertEquals(MagicCrypto.MC_MODE_KCMV, mc.MC_GetApiMode(session));
		// A mode value of 2 is refused.
		assertThrows(MagicCryptoException.class, () -> mc.MC_SetApiMode(session, 2));

		// With the session switched to KCMV mode just above, MD5 is refused while SHA-256 is still
		// accepted.
		assertThrows(MagicCryptoException.class, () -> mc.MC_DigestInit(session, Algorithm.MC_ALG_MD5));
		mc.MC_DigestInit(session, Algorithm.MC_ALG_SHA256);
	}

	@Test
	void dataObjectHoldsItsBytes() throws MagicCryptoException {
		byte[] data = { 1, 2, 3, 4, 5 };
		long object = mc.MC_CreateObject(session, data);
		assertArrayEquals(data, mc.MC_GetObjectValue(session, object));
		mc.MC_DestroyObject(session, object);
		// An empty array is refused, so a data object holds at least one byte.
		assertThrows(MagicCryptoException.class, () -> mc.MC_CreateObject(session, new byte[0]));
	}

	@Test
	void digestInOneCallAndInParts() throws MagicCryptoException {
		mc.MC_DigestInit(session, Algorithm.MC_ALG_SHA256);
		assertArrayEquals(hex(SHA256_ABC), mc.MC_Digest(session, ABC));

		mc.MC_DigestInit(session, Algorithm.MC_ALG_SHA256);
		// Feeding 'a' and then 'bc' must give the same digest as 'abc' in one call.
		mc.MC_DigestUpdate(session, new byte[] { 'a' });
		mc.MC_DigestUpdate(session, new byte[] { 'b', 'c' });
		assertArrayEquals(hex(SHA256_ABC), mc.MC_DigestFinal(session));

		assertThrows(MagicCryptoException.class, () -> mc.MC_DigestInit(session, Algorithm.MC_ALG_HAS160));
		// HAS160 is refused, and so is a cipher algorithm passed to a digest Init.
		assertThrows(MagicCryptoException.class, () -> mc.MC_DigestInit(session, Algorithm.MC_ALG_AES_128BITKEY));
	}
}
