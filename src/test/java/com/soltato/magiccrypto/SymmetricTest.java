/*
 * Tests secret-key operations on the base class's session: AES and SEED encryption, key
 * generation, random bytes, HMAC and key wrapping. Keys are session handles, made from raw bytes
 * with MC_CreateObject or by MC_GenerateKey, and their bytes come back through MC_GetObjectValue.
 * Mode and padding are set on the session with MC_SetOption before EncryptInit. Each one-call,
 * piecewise, MAC or decrypt step follows its own Init on the same session.
 */
package com.soltato.magiccrypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.soltato.magiccrypto.exception.MagicCryptoException;

class SymmetricTest extends SessionTestBase
{
	@Test
	void aesEcbWithoutPaddingGivesTheFips197Answer() throws MagicCryptoException {
		byte[] plain = hex("00112233445566778899aabbccddeeff");
		// ECB with no padding maps the single 16-byte block to exactly one 16-byte cipher block,
		// so the output can be compared with a fixed answer.
		mc.MC_SetOption(session, EncryptMode.MC_ALGMODE_ECB, PaddingType.MC_PADTYPE_NONE);
		long key = mc.MC_CreateObject(session, hex("000102030405060708090a0b0c0d0e0f"));

		mc.MC_EncryptInit(session, Algorithm.MC_ALG_AES_128BITKEY, key);
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), mc.MC_Encrypt(session, plain));
		mc.MC_DecryptInit(session, Algorithm.MC_ALG_AES_128BITKEY, key);
		assertArrayEquals(plain, mc.MC_Decrypt(session, hex("69c4e0d86a7b0430d8cdb78070b4c55a")));

		mc.MC_EncryptInit(session, Algorithm.MC_ALG_AES_128BITKEY, key);
		// Without padding, 5 bytes is not a whole 16-byte block, so encryption is refused.
		assertThrows(MagicCryptoException.class, () -> mc.MC_Encrypt(session, new byte[5]));
		// The SSL padding type is refused together with ECB.
		assertThrows(MagicCryptoException.class,
				() -> mc.MC_SetOption(session, EncryptMode.MC_ALGMODE_ECB, PaddingType.MC_PADTYPE_SSL));
	}

	@Test
	void seedCbcInPartsMatchesOneCallAndDecryptsBack() throws Exception {
		byte[] plain = "forty bytes of text to encrypt with SEED".getBytes(StandardCharsets.US_ASCII);
		long key = mc.MC_GenerateKey(session, Algorithm.MC_ALG_SEED);
		// The 16 random bytes serve as the IV, one SEED block long; an 8-byte IV is refused
		// further down.
		byte[] iv = mc.MC_GenerateRandom(session, Algorithm.MC_ALG_SHA256DRBG, 16);

		mc.MC_EncryptInit(session, Algorithm.MC_ALG_SEED, key, iv);
		byte[] whole = mc.MC_Encrypt(session, plain);
		// Re-initializing with the same key and IV restarts encryption, so the piecewise output
		// can equal the one-call output.
		mc.MC_EncryptInit(session, Algorithm.MC_ALG_SEED, key, iv);
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		// Splitting at byte 7, inside the first block, checks that the joined Update and Final
		// outputs match the one-call result wherever the input breaks.
		parts.write(mc.MC_EncryptUpdate(session, Arrays.copyOfRange(plain, 0, 7)));
		parts.write(mc.MC_EncryptUpdate(session, Arrays.copyOfRange(plain, 7, plain.length)));
		parts.write(mc.MC_EncryptFinal(session));
		assertArrayEquals(whole, parts.toByteArray());
		// 40 bytes pad up to the next multiple of 16: 40 / 16 rounds up to 3 blocks, which is 48
		// bytes.
		assertEquals(48, whole.length);

		mc.MC_DecryptInit(session, Algorithm.MC_ALG_SEED, key, iv);
		assertArrayEquals(plain, mc.MC_Decrypt(session, whole));
		assertThrows(MagicCryptoException.class, () -> mc.MC_EncryptInit(session, Algorithm.MC_ALG_SEED, key, new byte[8]));
		// A 15-byte object, one byte short of 16, is refused as an AES-128 key.
		assertThrows(MagicCryptoException.class, () -> mc.MC_EncryptInit(session, Algorithm.MC_ALG_AES_128BITKEY,
				mc.MC_CreateObject(session, new byte[15])));
	}

	@Test
	void generatedAes256KeyHoldsThirtyTwoBytes() throws MagicCryptoException {
		long key = mc.MC_GenerateKey(session, Algorithm.MC_ALG_AES_256BITKEY);
		// The generated AES-256 key's stored value is 32 bytes long.
		assertEquals(32, mc.MC_GetObjectValue(session, key).length);
		// LEA-128 key generation is refused.
		assertThrows(MagicCryptoException.class, () -> mc.MC_GenerateKey(session, Algorithm.MC_ALG_LEA_128BITKEY));
	}

	@Test
	void randomHasTheLengthAskedFor() throws MagicCryptoException {
		assertEquals(20, mc.MC_GenerateRandom(session, Algorithm.MC_ALG_FIPS186PRNG, 20).length);
		// A request for zero random bytes is refused.
		assertThrows(MagicCryptoException.class, () -> mc.MC_GenerateRandom(session, Algorithm.MC_ALG_FIPS186PRNG, 0));
	}

	@Test
	void hmacSha256GivesTheRfc4231AnswerAndVerifies() throws MagicCryptoException {
		byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
		byte[] expected = hex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843");
		long key = mc.MC_CreateObject(session, "Jefe".getBytes(StandardCharsets.US_ASCII));

		mc.MC_CreateMacInit(session, Algorithm.MC_ALG_SHA256_HMAC, key);
		assertArrayEquals(expected, mc.MC_CreateMac(session, data));
		mc.MC_VerifyMacInit(session, Algorithm.MC_ALG_SHA256_HMAC, key);
		mc.MC_VerifyMac(session, data, expected);

		// Flipping one bit of the expected tag must make verification fail; the lambda sees the
		// change because it holds the same array, not a copy.
		expected[0] ^= 1;
		mc.MC_VerifyMacInit(session, Algorithm.MC_ALG_SHA256_HMAC, key);
		assertThrows(MagicCryptoException.class, () -> mc.MC_VerifyMac(session, data, expected));
	}

	@Test
	void wrappedKeyUnwrapsToTheSameBytes() throws MagicCryptoException {
		long wrappingKey = mc.MC_GenerateKey(session, Algorithm.MC_ALG_SEED);
		long key = mc.MC_GenerateKey(session, Algorithm.MC_ALG_AES_128BITKEY);

		byte[] block = mc.MC_WrapKey(session, Algorithm.MC_ALG_SHA1WithSEED, wrappingKey, key);
		long unwrapped = mc.MC_UnwrapKey(session, Algorithm.MC_ALG_SHA1WithSEED, wrappingKey, block);
		assertArrayEquals(mc.MC_GetObjectValue(session, key), mc.MC_GetObjectValue(session, unwrapped));

		// Flipping the low bit of the wrapped block must make unwrapping fail rather than yield a
		// different key.
		block[0] ^= 1;
		assertThrows(MagicCryptoException.class,
				() -> mc.MC_UnwrapKey(session, Algorithm.MC_ALG_SHA1WithSEED, wrappingKey, block));
		// Plain SEED is refused as a wrap algorithm, and below, a 32-byte AES-256 key is refused
		// as the wrapping key for SHA1WithSEED.
		assertThrows(MagicCryptoException.class, () -> mc.MC_WrapKey(session, Algorithm.MC_ALG_SEED, wrappingKey, key));
		long longKey = mc.MC_GenerateKey(session, Algorithm.MC_ALG_AES_256BITKEY);
		assertThrows(MagicCryptoException.class, () -> mc.MC_WrapKey(session, Algorithm.MC_ALG_SHA1WithSEED, longKey, key));
	}
}
