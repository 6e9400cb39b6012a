package com.soltato.magiccrypto;

/**
 * Holds the values for the encMode field in MagicCrypto; MC_SetOption overwrites that field with
 * whatever ctx value it is given.
 */
public class EncryptMode
{
	/**
	 * CBC 모드
	 */
	public static final int MC_ALGMODE_CBC = 0;
	/**
	 * ECB 모드
	 */
	public static final int MC_ALGMODE_ECB = 1;
}
