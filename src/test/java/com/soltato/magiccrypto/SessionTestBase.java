package com.soltato.magiccrypto;

import java.util.HexFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.soltato.magiccrypto.exception.MagicCryptoException;

/**
 * Initializes the library and opens a session before each test, and closes it after.
 */
abstract class SessionTestBase
{
	protected final MagicCrypto mc = new MagicCrypto();
	protected long session;

	@BeforeEach
	void openSession() throws MagicCryptoException {
		// This runs before every test, so each session opens on an initialized library.
		MagicCrypto.MC_Initialize();
		session = mc.MC_OpenSession();
	}

	@AfterEach
	void closeSession() throws MagicCryptoException {
		// Only the session is closed here; the library stays initialized.
		mc.MC_CloseSession(session);
	}

	static byte[] hex(String text) {
		return HexFormat.of().parseHex(text);
	}
}
