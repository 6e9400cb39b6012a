package com.soltato.magiccrypto;

import com.soltato.magiccrypto.exception.MagicCryptoException;

/**
 * 공개키, 개인키 쌍을 가지는 클래스
 * 
 *
 */
public class KeyPair
{
    /**
     * These hold the caller's arrays themselves, so changes the caller makes later show through
     * here.
     */
    private byte[] _priKey = null;
    private byte[] _pubKey = null;

    public KeyPair(byte[] priKey, byte[] pubKey) throws MagicCryptoException {
    	
    	// The public key is checked first, so when both keys are null the message names pubKey.
    	if (pubKey == null)
    		throw new MagicCryptoException("The pubKey is empty. You must input a value for it.");
    	
		if (priKey == null)
			throw new MagicCryptoException("The priKey is empty. You must input a value for it.");

		// Both keys are known to be non-null from here on, so the getters never return null.
		_priKey = priKey;
        _pubKey = pubKey;
    }

    /**
     * 개인키 값을 반환한다.
     * @return 개인키 값
     */
    public byte[] getPrivateKey() {
        // Returns the stored array itself, so a caller that changes it also changes this key pair.
        return _priKey;
    }

    /**
     * 공개키 값을 반환한다.
     * @return 공개키
     */
    public byte[] getPublicKey() {
        return  _pubKey;
    }
   
}
