/*
 * Supplies a fixed username and password to JavaMail whenever a session built with this
 * authenticator asks for SMTP credentials; the constructor sets both once.
 */
package com.brironia.applock.password_retreive.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 定义邮件服务器验证
 */
public final class MailAuthenticator extends Authenticator {
    String username = null;
    String password = null;

    public MailAuthenticator(String username, String password) {
        super();
        this.username = username;
        this.password = password;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

}
