package localmail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the mail provider: an SMTPS server (GreenMail) on this machine that takes any
 * login and prints each mail it receives. Point the app at it with -Dapplock.smtp=127.0.0.1:PORT.
 */
public final class LocalMailServer {
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3465;
        GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        // Mails stay in this process's memory and are printed, never relayed to recipients as a
        // real provider would.
        server.start();
        System.out.println("SMTPS on 127.0.0.1:" + port + " - run the app with -Dapplock.smtp=127.0.0.1:" + port);
        int seen = 0;
        while (true) {
            if (server.waitForIncomingEmail(60000, seen + 1)) {
                MimeMessage[] mails = server.getReceivedMessages();
                for (; seen < mails.length; seen++) {
                    System.out.println("----- mail " + (seen + 1) + " -----");
                    System.out.println(GreenMailUtil.getWholeMessage(mails[seen]));
                }
            }
        }
    }
}
