/*
 * Holds everything one outgoing mail needs: server host and port, login, sender, recipient,
 * subject and body. toProperties turns the server part into JavaMail session properties, and
 * MailSender reads the rest through the getters, so every setter must be called before a send.
 */
package com.brironia.applock.password_retreive.mail;

import java.util.Properties;

/**
 * 邮件消息实体类
 */
public final class MailMessage {
    // 发信服务器
    private String host;
    // 服务器发信端口号
    private String port;
    // 登陆用户名与密码
    private String username;
    private String password;
    /**
     * Stays false until enableAuth is called, and nothing sets it back. It decides both the
     * mail.smtp.auth property and whether MailSender builds an authenticator.
     */
    private boolean auth = false;

    // 发件人地址
    private String from;
    // 收件人地址
    private String to;

    // 邮件主题与正文
    // 邮件分htm格式与text格式
    private String subject;
    private String body;

    /** 把邮件消息实体类里server信息装入属性 */
    public final Properties toProperties() {
        Properties p = new Properties();
        // Local copies let the override change what is sent without overwriting the stored host
        // and port, so clearing the property later sends to the configured server again.
        String host = this.host;
        String port = this.port;
        // System property applock.smtp=host:port sends to that server instead (e.g. the local
        // stand-in for the mail provider) and trusts its certificate.
        String server = System.getProperty("applock.smtp");
        if (server != null) {
            // Splits at the last colon, so localhost:2525 gives host localhost and port 2525. The
            // value must contain a colon: without one, lastIndexOf returns -1 and substring(0, -1)
            // throws.
            host = server.substring(0, server.lastIndexOf(':'));
            port = server.substring(server.lastIndexOf(':') + 1);
            p.put("mail.smtp.ssl.trust", host);
        }
        p.put("mail.smtp.host", host);
        p.put("mail.smtp.port", port);
        p.put("mail.smtp.auth", auth ? "true" : "false");

        return p;
    }

    /** 设置发信服务器 */
    public final void setHost(String host) {
        this.host = host;
    }

    /** 设置发信端口 */
    public final void setPort(String port) {
        this.port = port;
    }

    /** 是否需要验证 */
    public final boolean isAuth() {
        return auth;
    }

    /** 开启基于密码安全验证 */
    public final void enableAuth() {
        auth = true;
    }

    /** 获取发件人地址 */
    public final String getFrom() {
        return from;
    }

    /** 设置发件人地址 */
    public final void setFrom(String from) {
        this.from = from;
    }

    /** 获取邮件发送者的登陆密码 */
    public final String getPassword() {
        return password;
    }

    /** 设置邮件发送者的登陆密码 */
    public final void setPassword(String password) {
        this.password = password;
    }

    /** 获取收件人地址 */
    public final String getTo() {
        return to;
    }

    /** 设置收件人地址 */
    public final void setTo(String to) {
        this.to = to;
    }

    /** 获取邮件发送者的登陆用户名 */
    public final String getUsername() {
        return username;
    }

    /** 设置邮件发送者的登陆用户名 */
    public final void setUsername(String username) {
        this.username = username;
    }

    /** 获取邮件标题 */
    public final String getSubject() {
        return subject;
    }

    /** 设置邮件标题 */
    public final void setSubject(String subject) {
        this.subject = subject;
    }

    /** 获取邮件正文 */
    public final String getBody() {
        return body;
    }

    /** 设置邮件正文 */
    public final void setBody(String body) {
        this.body = body;
    }

}
