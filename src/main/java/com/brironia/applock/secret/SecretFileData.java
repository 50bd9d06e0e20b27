/*
 * Holds the parsed header fields, original path and content of an encrypted file, as filled in by
 * SecretFileReader.
 */
package com.brironia.applock.secret;

public final class SecretFileData
{
  public int headerVersion;
  public int codecType;
  public String originPath;
  public int totalSize;
  public byte[] content;
}
