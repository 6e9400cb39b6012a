import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import com.soltato.magiccrypto.Algorithm;
import com.soltato.magiccrypto.MagicCrypto;

/**
 * A caller's use of MagicCrypto: encrypts and decrypts the text it is given with a new AES-128 key,
 * and prints the ciphertext, the text that came back and the text's SHA-256.
 */
public class MagicCryptoExample
{
	public static void main(String[] args) throws Exception {
		byte[] text = (args.length > 0 ? args[0] : "some text").getBytes(StandardCharsets.UTF_8);
		HexFormat hex = HexFormat.of();

		// The library is initialized statically before any session opens; after MC_Finalize,
		// opening a session throws until it is initialized again.
		MagicCrypto.MC_Initialize();
		MagicCrypto mc = new MagicCrypto();
		long session = mc.MC_OpenSession();
		long key = mc.MC_GenerateKey(session, Algorithm.MC_ALG_AES_128BITKEY);

		mc.MC_EncryptInit(session, Algorithm.MC_ALG_AES_128BITKEY, key);
		byte[] cipher = mc.MC_Encrypt(session, text);
		// Decryption needs its own init with the same key handle; the encrypt init does not carry
		// over.
		mc.MC_DecryptInit(session, Algorithm.MC_ALG_AES_128BITKEY, key);
		byte[] back = mc.MC_Decrypt(session, cipher);
		mc.MC_DigestInit(session, Algorithm.MC_ALG_SHA256);
		byte[] digest = mc.MC_Digest(session, text);

		System.out.println("ciphertext: " + hex.formatHex(cipher));
		System.out.println("decrypted:  " + new String(back, StandardCharsets.UTF_8));
		System.out.println("SHA-256:    " + hex.formatHex(digest));

		// Teardown runs in reverse order: key, then session, then library.
		mc.MC_DestroyObject(session, key);
		mc.MC_CloseSession(session);
		mc.MC_Finalize();
	}
}
