/*
 * Checked exception carrying only a message text, so callers must catch it or declare it.
 */
package com.soltato.magiccrypto.exception;

/**
 * <pre>
 * --------------------------------------------------------------
 * Magic Crypto 예외 클래스
 * --------------------------------------------------------------
 * </pre>
 *
 */
public class MagicCryptoException extends Exception {

  /**
   * The message goes to Exception and is returned by getMessage; no cause can be attached.
   */
  public MagicCryptoException(String message) {
    super(message);
  }
}
