package com.soltato.magiccrypto;

import com.soltato.magiccrypto.exception.MagicCryptoException;

/**
 * <class>::MagicCrypto<H3> MagicCrypto API 호출을 담당하는 클래스이다.</H3>
 * 
 * <ul>MagicCrypto Java의 주요 함수
 * <li>MagicCrypto 초기화(MC_initialize) 및 세션 설정(MC_OpenSession)</li>
 * <li>알고리즘 별 암/복호화, 전자서명 , Mac 생성 , 해쉬  키 생성 등을 지원 
	<ul>
	<li>(MC_SignInit, MC_SignUpdate, MC_SignFinal ) 또는 (MC_Sign)  : 서명과정</li>
	<li>(MC_VerifyInit, MC_VerifyUpdate, MC_VerifyFinal) 또는 ( MC_Verify )  : 검증과정</li>
	<li>(MC_EncryptInit, MC_EncryptUpdate, MC_EncryptFinal ) 또는 (MC_Encrypt)  : 암호화 과정</li>
	<li>(MC_DecryptInit, MC_DecryptUpdate, MC_DecryptFinal) 또는 ( MC_Deencrypt )  : 복호화 과정</li>
	<li>(MC_DigestInit, MC_DigestUpdate, MC_DigestFinal ) 또는 (MC_Digest) : 해쉬과정</li>
	<li>(MC_CreateMacInit, MC_CreateMacUpdate, MC_CreateMacFinal ) 또는  (MC_CreateMac) : MAC 생성 과정</li>
	<li>(MC_VerifyMacInit, MC_VerifyMacUpdate, MC_VerifyMacFinal ) 또는 (MC_VerifyMac) : MAC 확인 과정</li>
	</ul>
 * 
 * <li>MC_GenerateKey, MC_GenerateKeyPair - 비밀키 또는 공개키/개인키 생성 </li>
 * <li>MC_GenerateRandom : 난수 생성</li>
 * <li>MC_CreateObject, MC_DestroyObject, MC_GetObjectValue : MagicCrypto에서 사용 되는 데이터 관리를 위해</li>
 * <li>MC_Finalize - MagicCrypto 종료</li>
 * 
 *  
 */
public class MagicCrypto {
	
	/**
	 * This is never assigned anywhere in the class, so MC_Finalize and MC_SelfTest throw with this
	 * empty message.
	 */
	private String			errBuff			= "";
	/**
	 * Every Init call below sends this mode to native code; it stays CBC until MC_SetOption
	 * changes it for this instance.
	 */
	private int				encMode			= EncryptMode.MC_ALGMODE_CBC;
	
/**********************************************************************************
 * 
 * 	환경 설정 관련 함수 : MC_SetEnv
 * 
**********************************************************************************/
	/**
	 * Magic Crypto 향상 모드 수행을 위한 설정
	 * @param szEnv SIS.dat를 생성한 후 지정하는 경로 이름
	 * @throws MagicCryptoException MC_SetEnv 중 오류가 발생한 경우
	 */
	public static void setenv(String szEnv) throws MagicCryptoException
	{
		// getBytes() uses the platform default charset, so a path with non-ASCII characters can
		// encode differently on different hosts.
		if(_MC_setenv(szEnv.getBytes()) != 0)
			throw new MagicCryptoException("ERROR setenv");
	}
	
	private static native int		_MC_setenv( byte[] szEnv );
	
	/*********************************************************************************************

	 1. Initialize

	 **********************************************************************************************/

	/**
	 * MagicCrypto에서 자원을 사용하기 전에 반드시 수행하여야 하는 함수이다.
	 *
	 * @throws MagicCryptoException MC_Initialize 중 오류가 발생한 경우
	 */
	public static final synchronized void MC_Initialize() throws MagicCryptoException {
		// The native side signals success with an empty string and failure with a non-empty
		// message.
		String retMsg = _MC_Initialize();

		// A null return would throw NullPointerException here, not MagicCryptoException.
		if (retMsg.length() > 0) {
			throw new MagicCryptoException(retMsg);
		}
	}
	private static native String _MC_Initialize();

	/**
	 * MC_Initialize() 함수로 할당된 자원을 해제한다.
	 *
	 * @throws MagicCryptoException MC_Finalize 중 오류가 발생한 경우
	 */
	public void MC_Finalize() throws MagicCryptoException {
		// Only a positive native result counts as an error; zero and negative values are treated
		// as success.
		if (_MC_Finalize() > 0) {
			throw new MagicCryptoException(errBuff);
		}
	}
	private static native int _MC_Finalize();

	/**
	 * 안전한 자체 시험을 수행한다.
	 *
	 * @throws MagicCryptoException MC_SelfTest 중 오류가 발생한 경우
	 */
	public void MC_SelfTest() throws MagicCryptoException {
		// As in MC_Finalize, only a positive result throws, and the message is always the empty
		// errBuff.
		if (_MC_SelfTest() > 0) {
			throw new MagicCryptoException(errBuff);
		}
	}
	private static native int _MC_SelfTest();

	/**
	 * Magic Crypto 버전 확인
	 *
	 * @return Magic Crypto 버전
	 * @throws com.soltato.magiccrypto.exception.MagicCryptoException MC_GetVersion 중 오류가 발생한 경우
	 */
	public static String MC_GetVersion() throws MagicCryptoException {
		return _MC_GetVersion();
	}
	private static native String _MC_GetVersion();

	public static final void MC_Confirm() {
		// This date is fixed text for display only and does not come from the native library.
		String lastUpdate = "2009.04.01";

		System.out.println("\n\t<MagicCrypto>");
		System.out.println("\t--------------------------------------------------------------");
		// This calls the native function directly, so the native library must be loaded before it
		// runs.
		System.out.println("\tVersion\t\t: " + _MC_GetVersion());
		System.out.println("\tLast update\t: " + lastUpdate);
		System.out.println("\tAuthor\t\t: developer@vendor.example");
		System.out.println("\t--------------------------------------------------------------");
		System.out.println("\tCopyright (C) 2004-2009 Example Vendor Co.,Ltd.. All rights reserved.");
	}

	/*********************************************************************************************

	 2. Session Management

	 **********************************************************************************************/

	public static final int	MC_MODE_NON_KCMV		= 0;
	/**
	 * These two values are the only options MC_SetApiMode accepts.
	 */
	public static final int	MC_MODE_KCMV			= 1;

	/**
	 * 새로운 MagicCrypto session을 생성하고 나타내기 위한 정수 포인터를 반환한다.
	 *
	 * @return 생성한 MagicCrypto session
	 * @throws com.soltato.magiccrypto.exception.MagicCryptoException MC_OpenSession 중 오류가 발생한 경우
	 */
	public long MC_OpenSession() throws MagicCryptoException {
		// The returned long is a native session handle; pass the same value to every call made on
		// this session.
		return _MC_OpenSession();
	}
	private native long _MC_OpenSession();

	/**
	 * MC_OpenSession() 함수로 생성한 MagicCrypto 세션을 닫는다.
	 *
	 * @param session 세션 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CloseSession 중 오류가 발생한 경우
	 */
	public void MC_CloseSession(long session) throws MagicCryptoException {
		// Nothing here checks or clears the handle, so the caller must not use this session again
		// after closing it.
		_MC_CloseSession(session);
	}
	private native void _MC_CloseSession(long session);

	/**
	 * API 모드를 설정한다.
	 *
	 * @param session 세션 핸들
	 * @param nOption <table><tr><td width="200">MC_MODE_NON_KCMV</td><td>비공인 알고리즘 모드</td></tr><tr><td
	 *                                       width="200">MC_MODE_KCMV</td><td>공인 알고리즘 모드</td></tr></table>
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_SetApiMode 중 오류가 발생한 경우
	 */
	public void MC_SetApiMode(long session, int nOption) throws MagicCryptoException {
		// Any other option is rejected in Java before the native call is made.
		if (nOption != MC_MODE_NON_KCMV && nOption != MC_MODE_KCMV)
			throw new MagicCryptoException("invalid nOption(" + nOption + ").");

		_MC_SetApiMode(session, nOption);
	}
	native void _MC_SetApiMode(long session, int nOption);

	/**
	 * API 모드를 확인한다.
	 *
	 * @param session 세션 핸들
	 * @return 현재 API 모드
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_GetApiMode 중 오류가 발생한 경우
	 */
	public int MC_GetApiMode(long session) throws MagicCryptoException {
		return _MC_GetApiMode(session);
	}
	native int _MC_GetApiMode(long session);

	public void MC_SetOption(long session, int encMode, int option) throws MagicCryptoException
	{
		// encMode is stored on this instance, so it affects every later Encrypt and Decrypt Init on
		// this instance, not just this session.
		this.encMode = encMode;
		
		_MC_SetOption(session, encMode, option);

	}
	native void _MC_SetOption(long session, int encMode, int option);

	/*********************************************************************************************

	 3. Data Object Management

	 **********************************************************************************************/

	/**
	 * 데이터 객체를 생성하는데 사용한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 데이터 객체의 값
	 * @return 데이터 객체 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CreateObject 중 오류가 발생한 경우
	 */
	public long MC_CreateObject(long session, byte[] in_data) throws MagicCryptoException {
		// An empty array is rejected as well as null, so the native object always gets at least
		// one byte.
		if(in_data == null || in_data.length <= 0)
			throw new MagicCryptoException("data is empty. You must input a value for it");
		return _MC_CreateObject(session, in_data, in_data.length);
	}
	native long _MC_CreateObject(long session, byte[] in_data, int data_len);

	/**
	 * MagicCrypto가 사용하는 자원을 해제한다.
	 *
	 * @param session 세션 핸들
	 * @param hobject 대상 데이터 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DestroyObject 중 오류가 발생한 경우
	 */
	public void MC_DestroyObject(long session, long hobject) throws MagicCryptoException {
		_MC_DestroyObject(session, hobject);
	}
	native void _MC_DestroyObject(long session, long hobject);

	/**
	 * 데이터 객체의 값을 반환한다.
	 *
	 * @param session 세션 핸들
	 * @param hobject 데이터 핸들
	 * @return 데이터 객체의 값
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_GetObjectValue 중 오류가 발생한 경우
	 */
	public byte[] MC_GetObjectValue(long session, long hobject) throws MagicCryptoException {
		return _MC_GetObjectValue(session, hobject);
	}
	native byte[] _MC_GetObjectValue(long session, long hobject);

	/*********************************************************************************************

	 4. Encrypt

	 **********************************************************************************************/

	/**
	 * 데이터에 대한 암호화를 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nEncAlgo 암호화 알고리즘
	 * @param hKey 암호화에 사용할 키
	 * @param inIV IV
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_EncryptInit 중 오류가 발생한 경우
	 */
	public void MC_EncryptInit(long session, int nEncAlgo, long hKey, byte[] inIV) throws MagicCryptoException {
		// A null IV falls through to the overload without an IV, which passes null and length 0 to
		// native code.
		if(inIV != null )
			_MC_EncryptInit(session, nEncAlgo, encMode, hKey, inIV, inIV.length);
		else
			MC_EncryptInit(session, nEncAlgo, hKey);
	}

	/**
	 * 데이터에 대한 암호화를 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nEncAlgo 암호화 알고리즘
	 * @param hKey 암호화에 사용할 키
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_EncryptInit 중 오류가 발생한 경우
	 */
	public void MC_EncryptInit(long session, int nEncAlgo, long hKey) throws MagicCryptoException {
		// encMode is read when the operation is initialized, so calling MC_SetOption after this
		// has no effect until the next Init.
		_MC_EncryptInit(session, nEncAlgo, encMode, hKey, null, 0);
	}

	native void _MC_EncryptInit(long session, int nEncAlgo, int encMode, long hKey, byte[] inIV, int iv_len);

	/**
	 * 지정된 파라미터를 이용하여 데이터를 암호화한다.
	 *
	 * @param session 세션 핸들
	 * @param in_plain 암호화 대상 데이터
	 * @return 암호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_Encrypt 중 오류가 발생한 경우
	 */
	public byte[] MC_Encrypt(long session, byte[] in_plain) throws MagicCryptoException {
		// in_plain must not be null, because reading its length throws NullPointerException.
		return _MC_Encrypt(session, in_plain, in_plain.length);
	}
	native byte[] _MC_Encrypt(long session, byte[] in_plain, int plain_len);

	/**
	 * 암호화할 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_plain 대상 데이터
	 * @return 암호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_EncryptUpdate 중 오류가 발생한 경우
	 */
	public byte[] MC_EncryptUpdate(long session, byte[] in_plain) throws MagicCryptoException {
		// in_plain must not be null; each call returns the output for this chunk, and
		// MC_EncryptFinal returns what is left.
		return _MC_EncryptUpdate(session, in_plain, in_plain.length);
	}
	native byte[] _MC_EncryptUpdate(long session, byte[] in_plain, int plain_len);

	/**
	 * MC_EncryptInit 함수로부터 지정된 파라미터를 이용하여 데이터 암호화를 종료한다.
	 *
	 * @param session 세션 핸들
	 * @return 암호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_EncryptFinal 중 오류가 발생한 경우
	 */
	public byte[] MC_EncryptFinal(long session) throws MagicCryptoException {
		// This closes the multi-step encryption started by MC_EncryptInit; collect its output
		// after all Update calls.
		return _MC_EncryptFinal(session);
	}
	native byte[] _MC_EncryptFinal(long session);

	/*********************************************************************************************

	 5. Decrypt

	 **********************************************************************************************/

	/**
	 * 데이터에 대한 복호화를 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nDecAlgo 복호화 알고리즘
	 * @param hKey 복호화에 사용할 키
	 * @param inIV IV
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DecryptInit 중 오류가 발생한 경우
	 */
	public void MC_DecryptInit(long session, int nDecAlgo, long hKey, byte[] inIV) throws MagicCryptoException {
		// Decryption takes the same encMode as encryption, so both sides need the same
		// MC_SetOption setting to match.
		if(inIV != null)
			_MC_DecryptInit(session, nDecAlgo, encMode, hKey, inIV, inIV.length);
		else
			MC_DecryptInit(session, nDecAlgo, hKey);
	}

	/**
	 * 데이터에 대한 복호화를 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nDecAlgo 복호화 알고리즘
	 * @param hKey 복호화에 사용할 키
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DecryptInit 중 오류가 발생한 경우
	 */
	public void MC_DecryptInit(long session, int nDecAlgo, long hKey) throws MagicCryptoException {
		// With no IV, null and length 0 are passed, as in MC_EncryptInit.
		_MC_DecryptInit(session, nDecAlgo, encMode, hKey, null, 0);
	}
	native void _MC_DecryptInit(long session, int nDecAlgo, int encMode, long hKey, byte[] inIV, int iv_len);

	/**
	 * 암호화된 데이터를 복호화한다.
	 *
	 * @param session 세션 핸들
	 * @param in_cipher 암호화된 데이터
	 * @return 복호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_Decrypt 중 오류가 발생한 경우
	 */
	public byte[] MC_Decrypt(long session, byte[] in_cipher) throws MagicCryptoException {
		// in_cipher must not be null, because reading its length throws NullPointerException.
		return _MC_Decrypt(session, in_cipher, in_cipher.length);
	}
	native byte[] _MC_Decrypt(long session, byte[] in_cipher, int cipher_len);

	/**
	 * 복호화하기 위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_cipher 복호화할 데이터
	 * @return 복호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DecryptUpdate 중 오류가 발생한 경우
	 */
	public byte[] MC_DecryptUpdate(long session, byte[] in_cipher) throws MagicCryptoException {
		// Each call returns plaintext for this chunk; MC_DecryptFinal returns the rest.
		return _MC_DecryptUpdate(session, in_cipher, in_cipher.length);
	}
	native byte[] _MC_DecryptUpdate(long session, byte[] in_cipher, int cipher_len);

	/**
	 * MC_DecryptInit 함수로부터 지정된 파라미터를 이용하여 데이터 복호화를 종료한다.
	 *
	 * @param session 세션 핸들
	 * @return 복호화된 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DecryptFinal 중 오류가 발생한 경우
	 */
	public byte[] MC_DecryptFinal(long session) throws MagicCryptoException {
		// This closes the decryption started by MC_DecryptInit.
		return _MC_DecryptFinal(session);
	}
	native byte[] _MC_DecryptFinal(long session);

	/*********************************************************************************************

	 6. Digest

	 **********************************************************************************************/

	/**
	 * 지정된 정보를 이용하여 해쉬를 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nDigestAlgo 해쉬 알고리즘
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DigestInit 중 오류가 발생한 경우
	 */
	public void MC_DigestInit(long session, int nDigestAlgo) throws MagicCryptoException {
		// Must be called before MC_Digest or MC_DigestUpdate on this session.
		_MC_DigestInit(session, nDigestAlgo);
	}
	native void _MC_DigestInit(long session, int nDigestAlgo);

	/**
	 * 지정된 파라미터를 이용하여 해쉬를 생성한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @return 해쉬
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_Digest 중 오류가 발생한 경우
	 */
	public byte[] MC_Digest(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null; its full length is passed to native code.
		return _MC_Digest(session, in_data, in_data.length);
	}
	native byte[] _MC_Digest(long session, byte[] in_data, int data_len);

	/**
	 * 해쉬를 생성하기 위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DigestUpdate 중 오류가 발생한 경우
	 */
	public void MC_DigestUpdate(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null; call MC_DigestFinal after the last update.
		_MC_DigestUpdate(session, in_data, in_data.length);
	}
	native void _MC_DigestUpdate(long session, byte[] in_data, int data_len);

	/**
	 * 지정된 파라미터를 이용하여 해쉬를 종료한다.
	 *
	 * @param session 세션 핸들
	 * @return 해쉬
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_DigestFinal 중 오류가 발생한 경우
	 */
	public byte[] MC_DigestFinal(long session) throws MagicCryptoException {
		// This returns the hash of all data passed to MC_DigestUpdate since MC_DigestInit.
		return _MC_DigestFinal(session);
	}
	native byte[] _MC_DigestFinal(long session);

	/*********************************************************************************************

	 7. Create Mac

	 **********************************************************************************************/

	/**
	 * 지정된 파라미터를 이용하여 MAC생성을 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nMacAlgo MAC 알고리즘
	 * @param hkey 키 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CreateMacInit 중 오류가 발생한 경우
	 */
	public void MC_CreateMacInit(long session, int nMacAlgo, long hkey) throws MagicCryptoException {
		// hkey is a handle from MC_GenerateKey or MC_CreateObject, not the raw key bytes.
		_MC_CreateMacInit(session, nMacAlgo, hkey);
	}
	native void _MC_CreateMacInit(long session, int nMacAlgo, long hkey);

	/**
	 * 지정된 파라미터를 이용하여 MAC을 생성한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @return MAC
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CreateMac 중 오류가 발생한 경우
	 */
	public byte[] MC_CreateMac(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null; its length is read here.
		return _MC_CreateMac(session, in_data, in_data.length);
	}
	native byte[] _MC_CreateMac(long session, byte[] in_data, int data_len);

	/**
	 * MAC을 생성하기 위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CreateMacUpdate 중 오류가 발생한 경우
	 */
	public void MC_CreateMacUpdate(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null; call MC_CreateMacFinal after the last update.
		_MC_CreateMacUpdate(session, in_data, in_data.length);
	}
	native void _MC_CreateMacUpdate(long session, byte[] in_data, int data_len);

	/**
	 * 지정된 파라미터를 이용하여 MAC을 종료한다.
	 *
	 * @param session 세션 핸들
	 * @return MAC
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_CreateMacFinal 중 오류가 발생한 경우
	 */
	public byte[] MC_CreateMacFinal(long session) throws MagicCryptoException {
		// This returns the MAC over all updates since MC_CreateMacInit.
		return _MC_CreateMacFinal(session);
	}
	native byte[] _MC_CreateMacFinal(long session);

	/*********************************************************************************************

	 8. Verify Mac

	 **********************************************************************************************/

	/**
	 * 지정된 파라미터를 이용하여 MAC검증을 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nMacAlgo MAC 알고리즘
	 * @param hkey 키 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_VerifyMacInit 중 오류가 발생한 경우
	 */
	public void MC_VerifyMacInit(long session, int nMacAlgo, long hkey) throws MagicCryptoException {
		// Must be called before MC_VerifyMac or MC_VerifyMacUpdate on this session.
		_MC_VerifyMacInit(session, nMacAlgo, hkey);
	}
	native void _MC_VerifyMacInit(long session, int nMacAlgo, long hkey);

	/**
	 * 지정된 파라미터를 이용하여 MAC을 검증한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @param in_mac 대상 MAC
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_VerifyMac 중 오류가 발생한 경우
	 */
	public void MC_VerifyMac(long session, byte[] in_data, byte[] in_mac) throws MagicCryptoException {
		// This returns nothing, so a MAC that does not match can only be reported through an
		// exception from native code; both arrays must not be null.
		_MC_VerifyMac(session, in_data, in_data.length, in_mac, in_mac.length);
	}
	native void _MC_VerifyMac(long session, byte[] in_data, int data_len, byte[] in_mac, int mac_len);

	/**
	 * MAC을 검증하기 위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_VerifyMacUpdate 중 오류가 발생한 경우
	 */
	public void MC_VerifyMacUpdate(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null.
		_MC_VerifyMacUpdate(session, in_data, in_data.length);
	}
	native void _MC_VerifyMacUpdate(long session, byte[] in_data, int data_len);

	/**
	 * 지정된 파라미터를 이용하여 MAC검증을 종료한다.
	 *
	 * @param session 세션 핸들
	 * @param in_mac 대상 MAC
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_VerifyMacFinal 중 오류가 발생한 경우
	 */
	public void MC_VerifyMacFinal(long session, byte[] in_mac) throws MagicCryptoException {
		// in_mac must not be null; the result is reported only by whether an exception is thrown.
		_MC_VerifyMacFinal(session, in_mac, in_mac.length);
	}
	native void _MC_VerifyMacFinal(long session, byte[] in_mac, int mac_len);

	/*********************************************************************************************

	 9. Random Number Generation

	 **********************************************************************************************/

	/**
	 * 지정된 길이만큼 난수를 생성한다.
	 *
	 * @param session 세션 핸들
	 * @param nRngAlgo 난수 생성 알고리즘
	 * @param out_rnd_len 난수의 길이
	 * @return 난수
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_GenerateRandom 중 오류가 발생한 경우
	 */
	public byte[] MC_GenerateRandom(long session, int nRngAlgo, int out_rnd_len) throws MagicCryptoException {
		// The requested length goes to native code unchecked; zero and negative values are not
		// rejected here.
		return _MC_GenerateRandom(session, nRngAlgo, out_rnd_len);
	}
	native byte[] _MC_GenerateRandom(long session, int nRngAlgo, int out_rnd_len);


	/*********************************************************************************************

	 10. Generate Keys

	 **********************************************************************************************/

	/**
	 * 비밀키(대칭키)를 생성한다.
	 *
	 * @param session 세션 핸들
	 * @param nKeyAlgo 알고리즘
	 * @return 비밀키 핸들
	 * @throw com.soltato.magiccrypto.exception.MagicCryptoException MC_GenerateKey 중 오류가 발생한 경우
	 */
	public long MC_GenerateKey(long session, int nKeyAlgo) throws MagicCryptoException {
		// This returns a native key handle; free it with MC_DestroyObject.
		return _MC_GenerateKey(session, nKeyAlgo);
	}
	native long _MC_GenerateKey(long session, int nKeyAlgo);

	/*********************************************************************************************

	 8. Sign

	 **********************************************************************************************/

	/**
	 * 지정된 파라미터를 이용하여 전자서명을 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nSignAlgo 전자서명 알고리즘
	 * @param hKey 전자서명을 사용할 개인(비밀)키
	 * @param in_param 전자서명 추가 매개변수
	 * @throws MagicCryptoException MC_SignInit 중 오류가 발생한 경우
	 */
	public void MC_SignInit(long session, int nSignAlgo, byte[] in_param, long hKey) throws MagicCryptoException {
		// A null in_param is passed as null with length 0, so no extra parameters are sent.
		int nParamLen = 0;

		if (in_param != null)
			nParamLen = in_param.length;

		// The native method takes the arguments in the order (param, length, key), which differs
		// from the order of this method's parameters.
		_MC_SignInit(session, nSignAlgo, in_param, nParamLen, hKey);
	}

	/**
	 * 개인키를 이용하여 대상 데이터에 대해 전자서명을 수행한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 대상 데이터
	 * @return 전자서명
	 * @throws MagicCryptoException MC_Sign 중 오류가 발생한 경우
	 */
	public byte[] MC_Sign(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null.
		return _MC_Sign(session, in_data, in_data.length);
	}

	/**
	 * 서명을 생성하기 위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 서명하기 위한 입력 데이터
	 * @throws MagicCryptoException MC_SignUpdate 중 오류가 발생한 경우
	 */
	public void MC_SignUpdate(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null; call MC_SignFinal after the last update.
		_MC_SignUpdate(session, in_data, in_data.length);
	}

	/**
	 * 지정된 파라미터를 이용하여 전자서명을 종료한다.
	 *
	 * @param session 세션 핸들
	 * @return 전자서명
	 * @throws MagicCryptoException MC_SignFinal 중 오류가 발생한 경우
	 */
	public byte[] MC_SignFinal(long session) throws MagicCryptoException {
		// This returns the signature over all updates since MC_SignInit.
		return _MC_SignFinal(session);
	}

	private native void _MC_SignInit(long session, int nAlgoId, byte[] param, int paramLen, long hKey);

	native byte[] _MC_Sign(long session, byte[] plainData, int plainDataLen);

	native void _MC_SignUpdate(long session, byte[] plainData, int plainDataLen);

	native byte[] _MC_SignFinal(long session);

	/*********************************************************************************************

	 9. Verify

	 **********************************************************************************************/

	/**
	 * 지정된 파라미터를 이용하여 서명검증을 초기화한다.
	 *
	 * @param session 세션 핸들
	 * @param nVerifyAlgo 서명검증 알고리즘
	 * @param param 서명검증에 사용할 매개변수
	 * @param hKey 서명검증에 사용할 키(공개키)
	 * @throws MagicCryptoException MC_VerifyInit 중 오류가 발생한 경우
	 */
	public void MC_VerifyInit(long session, int nVerifyAlgo, byte[] param, long hKey) throws MagicCryptoException {
		// A null param is passed with length 0, as in MC_SignInit.
		int nParamLen = 0;

		if (param != null)
			nParamLen = param.length;

		_MC_VerifyInit(session, nVerifyAlgo, param, nParamLen, hKey);
	}

	/**
	 * 지정된 파라미터를 이용하여 서명검증을 수행한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 원본 데이터
	 * @param in_sig 검증하려는 서명 값
	 * @throws MagicCryptoException MC_Verify 중 오류가 발생한 경우
	 */
	public void MC_Verify(long session, byte[] in_data, byte[] in_sig) throws MagicCryptoException {
		// Like MAC verification, this returns nothing, so a signature that fails can only be
		// reported through an exception; both arrays must not be null.
		_MC_Verify(session, in_data, in_data.length, in_sig, in_sig.length);
	}

	/**
	 * 서명검증을 수행하기위해 데이터를 업데이트한다.
	 *
	 * @param session 세션 핸들
	 * @param in_data 서명검증을 위한 입력 데이터
	 * @throws MagicCryptoException MC_VerifyUpdate 중 오류가 발생한 경우
	 */
	public void MC_VerifyUpdate(long session, byte[] in_data) throws MagicCryptoException {
		// in_data must not be null.
		_MC_VerifyUpdate(session, in_data, in_data.length);
	}

	/**
	 * 지정된 파라미터를 이용하여 서명검증을 종료한다.
	 *
	 * @param session 세션 핸들
	 * @param in_sig 검증하려는 서명 값
	 * @throws MagicCryptoException MC_VerifyFinal 중 오류가 발생한 경우
	 */
	public void MC_VerifyFinal(long session, byte[] in_sig) throws MagicCryptoException {
		// in_sig must not be null.
		_MC_VerifyFinal(session, in_sig, in_sig.length);
	}

	native void _MC_VerifyInit(long session, int nAlgoId, byte[] param, int paramLen, long hKey);

	native void _MC_Verify(long session, byte[] in_data, int in_data_len, byte[] in_sig, int in_sig_len);

	native void _MC_VerifyUpdate(long session, byte[] in_data, int in_data_len);

	native void _MC_VerifyFinal(long session, byte[] in_sig, int in_sig_len);

	/*********************************************************************************************

	 11. KeyPair

	 **********************************************************************************************/

	// 네이티브 코드에서 키쌍 생성 결과를 채운다
	private byte[]			pubKeyBuff		= null;
	/**
	 * These are instance fields that native code fills during key pair generation, so sharing one
	 * instance across threads can mix up the results.
	 */
	private byte[]			priKeyBuff		= null;

	static{
		//dll loading
		if(System.getProperty("os.name").startsWith("Windows")){
			// This property is specific to some JVMs; if it is missing, equals throws
			// NullPointerException while the class is being initialized.
			if(System.getProperty("sun.arch.data.model").equals("32"))	//windows32bit
				System.loadLibrary("MagicCrypto32V20");	//extra DLL for windows 32bit environment
			else										//windows64bit
				System.loadLibrary("MagicCryptoV20");
		}
		// This is loaded on every platform, after the Windows DLL it may depend on.
		System.loadLibrary("MagicCryptoJni");
	}

	/**
	 * 긴 개인키의 생성을 위해 공개키(확장 공개키)와 개인키(확장 개인키)를 생성한다.
	 *
	 * @param session 세션 핸들
	 * @param nKeyPairAlgo 키쌍 생성 알고리즘
	 * @param in_param 키쌍 생성시 사용하는 매개변수
	 * @return 키쌍
	 * @throws MagicCryptoException MC_GenerateKeyPair 중 오류가 발생한 경우
	 */
	public KeyPair MC_GenerateKeyPair(long session, int nKeyPairAlgo, byte[] in_param) throws MagicCryptoException {
		// A null in_param is passed with length 0.
		int nParamLen = 0;
		if (in_param != null) nParamLen = in_param.length;

		// The result comes back only through priKeyBuff and pubKeyBuff, which this native call
		// sets on this instance.
		_MC_GenerateKeyPair(session,nKeyPairAlgo,in_param,nParamLen);

		// If native code leaves either buffer null, the KeyPair constructor throws. On a reused
		// instance, arrays left from an earlier call can be returned instead.
		return new KeyPair(priKeyBuff, pubKeyBuff);
	}
	native void _MC_GenerateKeyPair(long session, int keyAlgoId, byte[] param, int paramLen);

	public byte[] MC_WrapKey( long session, int wrapAlgoId, long hWrappingKey, long hKey ) throws MagicCryptoException
	{
		// Only MC_ALG_SHA1WithSEED is accepted; any other value is rejected before the native
		// call.
		if(wrapAlgoId != Algorithm.MC_ALG_SHA1WithSEED)
			throw new MagicCryptoException("Unsupported Algorithm");

		return _MC_WrapKey(session, wrapAlgoId, hWrappingKey, hKey);
	}

	native byte[] _MC_WrapKey( long session, int wrapAlgoId, long hWrappingKey, long hKey );

	public long MC_UnwrapKey( long session, int wrapAlgoId, long hUnwrappingKey, byte[] inWrappedKeyblock ) throws MagicCryptoException
	{
		// This has the same algorithm restriction as MC_WrapKey, and inWrappedKeyblock must not be
		// null.
		if(wrapAlgoId != Algorithm.MC_ALG_SHA1WithSEED)
			throw new MagicCryptoException("Unsupported Algorithm");

		return _MC_UnwrapKey(session, wrapAlgoId, hUnwrappingKey, inWrappedKeyblock, inWrappedKeyblock.length);
	}
	native long _MC_UnwrapKey( long session, int wrapAlgoId, long hUnwrappingKey, byte[] inWrappedKeyblock, int inWrappedKeyblockLen );
}
