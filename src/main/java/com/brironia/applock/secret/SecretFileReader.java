/*
 * Parses the encrypted-file format: five 4-byte integers, then the original path bytes, then the
 * content. A wrong magic value, an out-of-range size or a short read makes readFile return null
 * rather than a partial object. read only adds an empty-path check before calling readFile.
 */
package com.brironia.applock.secret;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SecretFileReader
{

  public static SecretFileData read(String path)
  {
    SecretFileData rc;

    rc = null;
    if (!TextUtils.isEmpty(path)) {
      rc = readFile(new File(path));
    }

    return rc;
  }

  public static SecretFileData readFile(File file)
  {
    SecretFileData data;

    // Files under 16 bytes are rejected at once. Longer ones are still checked through the size
    // limits and the path and content read counts.
    if (file != null && file.exists() && file.length() >= 16L)
    {
      data = new SecretFileData();
      InputStream in = null;

      try
      {
        in = new FileInputStream(file);

        byte[] buf = new byte[4];

        in.read(buf);
        // Both sides go through bytesToInt, so the comparison holds whatever byte order that
        // method uses.
        if (SecretUtils.bytesToInt(FileMagic.MAGIC) != SecretUtils.bytesToInt(buf))
        {
          return null;
        }
        
        in.read(buf);
        data.codecType = SecretUtils.bytesToInt(buf);
        in.read(buf);
        data.headerVersion = SecretUtils.bytesToInt(buf);
        in.read(buf);
        int contentSize = SecretUtils.bytesToInt(buf);

        // content is limited to 200 MB; a negative size marks a damaged header
        if (contentSize < 0 || contentSize > 0x0c800000)
        {
          return null;
        }
        
        in.read(buf);
        int pathSize = SecretUtils.bytesToInt(buf);
        
        // The path length is bounded before it sizes an array, so a damaged header cannot force a
        // huge allocation.
        if (pathSize < 0 || pathSize > 0x2800)
        {
          return null;
        }
        
        byte[] pathBytes = new byte[pathSize];
        int pathRead = in.read(pathBytes);
        // Decoded with the platform default charset.
        data.originPath = new String(pathBytes);
        byte[] content = new byte[contentSize];
        // a file cut short of what its header claims is damaged
        if (pathRead != pathSize || in.read(content) != contentSize)
        {
          return null;
        }
        data.content = content;

        // header: magic, codec type, header version, content size and path size, 4 bytes each
        data.totalSize = pathSize + contentSize + 20;
      }
      catch(IOException e)
      {
        e.printStackTrace();
        data = null;
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }

    } else {
      data = null;
    }

    return data;
  }
}
