/*
 * Sends a MailMessage over SMTP with SSL, either as plain text or as one HTML part inside a
 * multipart message. Both methods take the same path: session properties from toProperties, SSL
 * forced on, and an authenticator only when the message asks for one. The sender, recipient,
 * subject, date and body are then set on a MimeMessage before Transport.send. Failures are printed
 * and reported as false rather than thrown.
 */
package com.brironia.applock.password_retreive.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 代表邮件发送者
 */
public final class MailSender {

    /** 发送text格式邮件 */
    public static boolean sendText(MailMessage mail) {
        Properties pro = mail.toProperties();
        // Added after toProperties, so SSL is on for every send whatever the message carries, and
        // the connection uses TLS from the start rather than upgrading later.
        pro.put("mail.smtp.ssl.enable", "true");
        // Stays null when auth is off; Session.getInstance then gets no authenticator and the
        // session sends without logging in.
        MailAuthenticator authenticator = null;

        // 判断是否需要服务器验证
        if (mail.isAuth()) {
            // 如果需要服务器验证，则设置邮件服务器验证信息
            authenticator = new MailAuthenticator(mail.getUsername(),
                    mail.getPassword());
        }

        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        // 用于验证邮箱账号和密码
        Session sendMailSession = Session.getInstance(pro, authenticator);
        try {
            // 根据session创建一个邮件消息
            Message mailMessage = new MimeMessage(sendMailSession);
            // 创建邮件发送者地址
            InternetAddress from = new InternetAddress(mail.getFrom());
            // 设置邮件消息的发送者
            mailMessage.setFrom(from);
            // 创建邮件收取者地址
            InternetAddress to = new InternetAddress(mail.getTo());
            // 设置邮件消息的接收者
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件消息的主题
            mailMessage.setSubject(mail.getSubject());
            // 设置邮件消息发送的时间
            mailMessage.setSentDate(new Date());
            // 设置邮件消息的主要内容
            mailMessage.setText(mail.getBody());
            // 发送邮件
            Transport.send(mailMessage);

            // Reached only after Transport.send returns. An address parse error, a rejected login
            // or a refused connection all land in the catch and give false.
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /** 以HTML格式发送邮件 */
    public static boolean sendHtml(MailMessage mail) {
        Properties pro = mail.toProperties();
        pro.put("mail.smtp.ssl.enable", "true");
        MailAuthenticator authenticator = null;

        // 判断是否需要身份认证
        if (mail.isAuth()) {
            // 如果需要身份认证，则创建一个密码验证器
            authenticator = new MailAuthenticator(mail.getUsername(),
                    mail.getPassword());
        }

        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        Session sendMailSession = Session
                .getInstance(pro, authenticator);
        // 根据session创建一个邮件消息
        try {
            Message mailMessage = new MimeMessage(sendMailSession);
            // 创建邮件发送者地址
            InternetAddress from = new InternetAddress(mail.getFrom());
            // 设置邮件消息的发送者
            mailMessage.setFrom(from);
            // 创建邮件的接收者地址，并设置到邮件消息中
            InternetAddress to = new InternetAddress(mail.getTo());
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件消息的主题
            mailMessage.setSubject(mail.getSubject());
            // 设置邮件消息发送的时间
            mailMessage.setSentDate(new Date());

            // The body goes into a one-part multipart so its content type can carry text/html with
            // the UTF-8 charset.
            Multipart mp = new MimeMultipart();

            // 设置HTML内容
            BodyPart mbpContent = new MimeBodyPart();
            mbpContent.setContent(mail.getBody(), "text/html; charset=utf-8");
            mp.addBodyPart(mbpContent);

            // 将MimeMultipart对象设置为邮件内容
            mailMessage.setContent(mp);

            // 发送邮件
            Transport.send(mailMessage);
            return true;
        } catch (Exception e) {
            // Unlike sendText, this catches every Exception, so runtime errors raised while
            // building or sending also come back as false.
            e.printStackTrace();
        }
        return false;

    }
}
