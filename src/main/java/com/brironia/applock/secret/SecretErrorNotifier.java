/*
 * Turns numeric error codes from the encryption work into localized toast messages. getInstance
 * must be called first, because it stores the context that showError and showToast use. Every
 * getInstance call replaces that static context for all callers.
 */
package com.brironia.applock.secret;

import android.content.Context;
import android.widget.Toast;

import com.brironia.applock.R;

public final class SecretErrorNotifier
{
  private static Context ctx;
  private static SecretErrorNotifier ins;

  private SecretErrorNotifier()
  {
  }

  public static SecretErrorNotifier getInstance(Context context)
  {
    ctx = context;
    if (ins == null)
    {
      ins = new SecretErrorNotifier();
    }

    return ins;
  }

  /**
   * Several codes share one message: 3, 4, 9, 10, 11, 15 and 16 all show error_encrypt. Codes 2
   * and 12, and any code not listed, show nothing.
   */
  public static void showError(int error)
  {
    switch (error)
    {
      case 1:
        showToast(ctx.getResources().getString(R.string.error_in_encrypt_file));
        break;

      case 3:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 4:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 5:
        showToast(ctx.getResources().getString(R.string.error_file_format_error));
        break;

      case 6:
        showToast(ctx.getResources().getString(R.string.error_no_enough_space));
        break;

      case 7:
        showToast(ctx.getResources().getString(R.string.error_file_format_error));
        break;

      case 8:
        showToast(ctx.getResources().getString(R.string.error_file_is_break));
        break;

      case 9:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 10:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 11:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 13:
        showToast(ctx.getResources().getString(R.string.error_in_encrypt_file));
        break;

      case 14:
        showToast(ctx.getResources().getString(R.string.error_in_encrypt_file));
        break;

      case 15:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;

      case 16:
        showToast(ctx.getResources().getString(R.string.error_encrypt));
        break;
    }
  }

  private static void showToast(String msg)
  {
    // Toast.makeText needs a thread with a Looper, normally the main thread, so showError must be
    // called from one.
    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
  }
}
