package com.brironia.applock.secret;

public final class SecretFileData
{
  public int flags;
  public int version;
  public String name;
  public int totalSize;
  public byte[] content;
}
