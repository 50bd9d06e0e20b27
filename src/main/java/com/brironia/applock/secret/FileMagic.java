/*
 * Four bytes that every encrypted file must begin with; SecretFileReader rejects any file that
 * doesn't.
 */
package com.brironia.applock.secret;

public abstract interface FileMagic
{
  public static final byte[] MAGIC = { 0x13, 0x59, 0x09, 0x08 };
}
