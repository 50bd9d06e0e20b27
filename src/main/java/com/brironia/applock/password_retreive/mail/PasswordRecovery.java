/*
 * Emails the user a one-time recovery key. A SecureRandom long joined with the target address is
 * hashed with MD5, and the first six characters become the key. The MD5 of that key is saved as
 * the auth code in ConfigStore, and the key replaces $RECOVERY_KEY$ in an HTML asset sent through
 * MailSender. A temporary address, when set, takes priority over the saved one.
 */
package com.brironia.applock.password_retreive.mail;

import android.content.Context;
import android.text.TextUtils;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.Md5Utils;

import java.io.InputStream;
import java.security.SecureRandom;

public final class PasswordRecovery {

	public static boolean sendRecoveryKey() {
		Context ctx = PrivacySecurityApplication.getAppContext();
		String template = readAsset(ctx, "PwdRetreive.htm");
		String recoveryKey = null;
		String authCode = null;
		String emailAddr = ConfigStore.getInstance(ctx).getTempEmailAddress();
		if (TextUtils.isEmpty(emailAddr)) {
			emailAddr = ConfigStore.getInstance(ctx).getEmailAddress();
		}
		String seed = new SecureRandom().nextLong() + emailAddr;
		recoveryKey = Md5Utils.computeMd5(seed);
		if (TextUtils.isEmpty(recoveryKey))
			return false;
		// Assumes the hash is at least six characters long. What ConfigStore keeps is the MD5 of
		// these six characters, never the key itself.
		recoveryKey = recoveryKey.substring(0, 6);

		if (TextUtils.isEmpty(template) || TextUtils.isEmpty(emailAddr))
			return false;

		String username = emailAddr.split("@")[0];

		authCode = Md5Utils.computeMd5(recoveryKey);
		// Stored before the mail goes out, so it replaces any earlier auth code even when sendHtml
		// later returns false.
		ConfigStore.getInstance(ctx).setAuthCode(authCode);

		String body = template.replace("$RECOVERY_KEY$", recoveryKey);

		// 创建并初始化邮件消息实体类
		MailMessage mailMsg = new MailMessage();
		mailMsg.setHost("smtp.qq.com");
		mailMsg.setPort("465");
		mailMsg.enableAuth();
		mailMsg.setUsername("sender@mail.example");
		mailMsg.setPassword("YOUR_SMTP_AUTH_CODE");
		mailMsg.setFrom("noreply@mail.example");
		mailMsg.setTo(emailAddr);// 发到用户的邮箱中
		mailMsg.setSubject(ctx.getResources().getString(R.string.app_name)
				+ " v1.1 Recovery Key for " + username);
		mailMsg.setBody(body);

		return MailSender.sendHtml(mailMsg);// 使用html格式
	}

	private static String readAsset(Context ctx, String file) {
		String s = null;
		try {
			InputStream is = ctx.getAssets().open(file);
			// The buffer is sized by available() and filled with a single read. Any error leaves
			// the result null, which makes sendRecoveryKey return false.
			byte[] buff = new byte[is.available()];
			is.read(buff);
			is.close();
			s = new String(buff, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

}
