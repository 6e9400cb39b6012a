package com.soltato.magiccrypto;

/**
 * MagicCrypto에서 사용하는 알고리즘 정보를 나타낸다.  
 * 
 *
 */
public class Algorithm {
/*********************************************************************************************

	1.	Basic

**********************************************************************************************/

	private static final int MC_KCMV						= (1 << 24);

/*********************************************************************************************

	2.	Mechanism ID (기존 알고리즘 및 신규 PKC 방식 Type II )
		
	2.1 Digest
		
**********************************************************************************************/

	/**
	 * MD5 알고리즘 
	 */
	public static final int MC_ALG_MD5						= ( 0x0000 << 16 ) | 0x0100;
	/**
	 * SHA1 알고리즘 
	 */
	public static final int MC_ALG_SHA1						= ( 0x0000 << 16 ) | 0x0200;
	/**
	 * SHA256 알고리즘 
	 */
	public static final int MC_ALG_SHA256					= ( 0x0100 << 16 ) | 0x0300;
	/**
	 * HAS160 알고리즘 
	 */
	public static final int MC_ALG_HAS160					= ( 0x0000 << 16 ) | 0x0600;
	/*********************************************************************************************
		
		2.2 Sign
		
	**********************************************************************************************/
	
	/**
	 * MD5 with RSA 알고리즘
	 */
	public static final int MC_ALG_MD5WithRSA				= ( 0x1001 << 16 ) | 0x0100;
	/**
	 * SHA1 with RSA 알고리즘 
	 */
	public static final int MC_ALG_SHA1WithRSA				= ( 0x1001 << 16 ) | 0x0200;
	/**
	 * SHA256 with RSA 알고리즘 
	 */
	public static final int MC_ALG_SHA256WithRSA			= ( 0x1101 << 16 ) | 0x0300;
	/**
	 * SHA1 with RSA (PSS 패딩) 알고리즘 
	 */
	public static final int MC_ALG_SHA1WithRSAPSS			= ( 0x1002 << 16 ) | 0x0200;
	/**
	 * SHA256 with RSA (PSS 패딩) 알고리즘
	 */
	public static final int MC_ALG_SHA256WithRSAPSS			= ( 0x1102 << 16 ) | 0x0300;
	/**
	 * SHA1 with KCDSA 알고리즘 
	 */
	public static final int MC_ALG_SHA1WithKCDSA			= ( 0x1003 << 16 ) | 0x0200;
	/**
	 * SHA256 with KCDSA 알고리즘
	 */
	public static final int MC_ALG_SHA256WithKCDSA			= ( 0x1103 << 16 ) | 0x0300;
	/**
	 * HAS160 with KCDSA 알고리즘
	 */
	public static final int MC_ALG_HAS160WithKCDSA			= ( 0x1003 << 16 ) | 0x0600;
	/**
	 * SHA1 with ECDSA 알고리즘
	 */
	public static final int MC_ALG_SHA1WithECDSA			= ( 0x1004 << 16 ) | 0x0200;   
	/**
	 * SHA1 with ECDSA(163B3) 알고리즘
	 */
	public static final int MC_ALG_SHA1WithECDSA163B3		= ( 0x1004 << 16 ) | 0x0203;   
	/**
	 * SHA1 with ECDSA(163B5) 알고리즘
	 */
	public static final int MC_ALG_SHA1WithECDSA163B5		= ( 0x1004 << 16 ) | 0x0205;	
	/*********************************************************************************************
		
		2.3 Encrypt
		
	 **********************************************************************************************/
    /**
     * RSA 알고리즘
     */
	public static final int MC_ALG_RSA						= ( 0x200E << 16 ) | 0x0000;
    /**
     * SHA 기반 RSA(OAEP 패딩)를 나타낸다.
     */
	public static final int MC_ALG_SHA1WithRSAOAEP			= ( 0x200F << 16 ) | 0x0200;
    /**
     * SHA256 기반 RSA(OAEP 패딩)를 나타낸다.
     */
	public static final int MC_ALG_SHA256WithRSAOAEP		= ( 0x210F << 16 ) | 0x0300;
    /**
     * 단일 DES 알고리즘(64bit key)
     */
	public static final int MC_ALG_DES						= ( 0x2003 << 16 ) | 0x0001;
	/**
	 * 3DES 알고리즘(192bit key)
	 */
	public static final int MC_ALG_3DES_3KEY				= ( 0x2003 << 16 ) | 0x0003;
	/**
	 * SEED 운용 알고리즘(128bit key)
	 */
	public static final int MC_ALG_SEED						= ( 0x2104 << 16 ) | 0x0000;
	/**
	 * Aria 알고리즘 (128bit 키)
	 */
	public static final int MC_ALG_ARIA_128BITKEY			= ( 0x210B << 16 ) | 0x0002;
	/**
	 * Aria 알고리즘 (192bit 키)
	 */
	public static final int MC_ALG_ARIA_192BITKEY			= ( 0x210B << 16 ) | 0x0003;
	/**
	 * Aria 알고리즘 (256bit 키)
	 */
	public static final int MC_ALG_ARIA_256BITKEY			= ( 0x210B << 16 ) | 0x0004;   
	/**
	 * AES 알고리즘 (128bit 키)
	 */
	public static final int MC_ALG_AES_128BITKEY			= ( 0x200C << 16 ) | 0x0002;	
	/**
	 * AES 알고리즘 (192bit 키)
	 */
	public static final int MC_ALG_AES_192BITKEY			= ( 0x200C << 16 ) | 0x0003;
	/**
	 * AES 알고리즘 (256bit 키)
	 */
	public static final int MC_ALG_AES_256BITKEY			= ( 0x200C << 16 ) | 0x0004;
	/**
	 * LEA 알고리즘 (128bit 키)
	 */
	public static final int MC_ALG_LEA_128BITKEY			= ( 0x200D << 16 ) | 0x0002;	
	/**
	 * LEA 알고리즘 (192bit 키)
	 */
	public static final int MC_ALG_LEA_192BITKEY			= ( 0x200D << 16 ) | 0x0003;
	/**
	 * LEA 알고리즘 (256bit 키)
	 */
	public static final int MC_ALG_LEA_256BITKEY			= ( 0x200D << 16 ) | 0x0004;
	
	/*********************************************************************************************
		
		2.4 Message Authentication
		
	**********************************************************************************************/
    /**
     * MD5 관련 HMAC 알고리즘
     */
	public static final int MC_ALG_MD5_HMAC					= ( 0x3003 << 16 ) | 0x0100;
    /**
     * SHA1 관련 HMAC 알고리즘
     */
	public static final int MC_ALG_SHA1_HMAC				= ( 0x3003 << 16 ) | 0x0200;
    /**
     * SHA256 관련 HMAC 알고리즘
     */
	public static final int MC_ALG_SHA256_HMAC				= ( 0x3103 << 16 ) | 0x0300;
	
	/*********************************************************************************************
		
		2.5 Random Number Generation Mechanism
		
	**********************************************************************************************/
	/**
	 * RNG 알고리즘
	 */
	public static final int MC_ALG_FIPS186PRNG				= ( 0x5003 << 16 ) | 0x0200;
	/**
	 * SHA256 기반 난수 생성 알고리즘
	 */
	public static final int MC_ALG_SHA256DRBG				= ( 0x5103 << 16 ) | 0x0300;
	
	/*********************************************************************************************
		
		2.6 Key Generationg Mechanism
		
	**********************************************************************************************/
	/**
	 * RSA512bit 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_RSA512					= ( 0x6001 << 16 ) | 0x0001;
	/**
	 * RSA1024bit 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_RSA1024					= ( 0x6001 << 16 ) | 0x0002;
	/**
	 * RSA2048bit 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_RSA2048					= ( 0x6101 << 16 ) | 0x0004;
	/**
	 * RSA1024p2v2 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_RSA1024P2V2				= ( 0x6002 << 16 ) | 0x0002;
	/**
	 * RSA2048p2v2 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_RSA2048P2V2				= ( 0x6102 << 16 ) | 0x0004;
	/**
	 * KCDSA 키를 생성하기 위해 파라미터 값을 사용하는 알고리즘 
	 */
	public static final int MC_ALG_KCDSAWithParam			= ( 0x6105 << 16 ) | 0x0000;			 
	/**
	 * KCDSA1024bit 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_KCDSA1024				= ( 0x6005 << 16 ) | 0x0002;
	/**
	 * KCDSA2048bit 키를 사용하는 알고리즘
	 */
	public static final int MC_ALG_KCDSA2048				= ( 0x6105 << 16 ) | 0x0004;
	/**
	 * ECC163B3 알 사용하는 알고리즘 
	 */
	public static final int MC_ALG_ECC163B3					= ( 0x6006 << 16 ) | 0x0003;
	/**
	 * ECC163B5 알 사용하는 알고리즘 
	 */
	public static final int MC_ALG_ECC163B5					= ( 0x6006 << 16 ) | 0x0005;
	
	/*********************************************************************************************
		
		2.7 Symmetric Key Agreement
		
	**********************************************************************************************/
	/**
	 * SEED Based Symmetric Key Agreement
	 */
	public static final int MC_ALG_SHA1WithSEED				= ( 0x7004 << 16 ) | 0x0200;			 
	 
/*********************************************************************************************

	3.	Secure Channel

**********************************************************************************************/
	public static final int MC_ALGID_SHA256WithARIA128	= 0x710B0302;

}
