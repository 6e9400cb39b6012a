package com.soltato.magiccrypto;

/**
 * These values are spaced 0x0100 apart, so they use only the second byte of an int.
 */
public class PaddingType
{
	/**
	 * PKCS5 Padding
	 */
	public static final int MC_PADTYPE_PKCS5	= 0x0000;
	/**
	 * PKCS7 Padding
	 */
	public static final int MC_PADTYPE_PKCS7	= 0x0100;
	/**
	 * SSL Padding
	 */
	public static final int MC_PADTYPE_SSL		= 0x0200;
	/**
	 * WTLS Padding
	 */
	public static final int MC_PADTYPE_WTLS		= 0x0300;
	/**
	 * Padding 적용하지 않음
	 */
	public static final int MC_PADTYPE_NONE		= 0x0400;
	/**
	 * 1로 채움
	 */
	public static final int MC_PADTYPE_ONE		= 0x0500;
}
