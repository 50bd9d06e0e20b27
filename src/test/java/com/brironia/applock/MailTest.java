/*
 * Tests the flows that send mail: recovery codes, security e-mail setup and feedback. setUp starts
 * a GreenMail SMTPS server on a free port with authentication turned off, and writes its address
 * to the system property applock.smtp. The tests rely on that property to send the app's mail to
 * this server, then read the received MimeMessages back from it. tearDown clears the property and
 * stops the server. Toasts posted from background threads are awaited through TestSupport.waitFor.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brironia.applock.cmview.EncryptedMailView;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.password_retreive.PwdRetreiveActivity;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.Md5Utils;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Recovery code, security e-mail and feedback, mailed to a local SMTPS server (GreenMail). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS: GreenMail's server socket sets ciphers Conscrypt lacks
public class MailTest {

    /**
     * Looked up after the reset in setUp.
     */
    private ConfigStore store;
    /**
     * Created fresh for each test, so received messages start empty.
     */
    private GreenMail mailServer;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        ServerSetup smtps = ServerSetup.SMTPS.dynamicPort();
        smtps.setServerStartupTimeout(30000); // the shared machine is slow
        mailServer = new GreenMail(smtps)
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mailServer.start();
        // Built from the running server's port as host:port. tearDown clears it so it does not
        // carry over to other test classes.
        System.setProperty("applock.smtp", "127.0.0.1:" + mailServer.getSmtps().getPort());
    }

    @After
    public void tearDown() {
        // Cleared first, so nothing points at the server once it is stopped.
        System.clearProperty("applock.smtp");
        mailServer.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the main looper until a toast shows (a BackgroundTask posts it from its thread). */
    private static String awaitToast() throws InterruptedException {
        // Blocks while running the main looper until any toast exists, then returns the text of
        // the latest one.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Forgot password: Send mails a code to the typed address; that code opens the PIN picker, the
     * address is then offered as the security e-mail, and the new PIN unlocks the start screen.
     */
    @Test
    public void mailedCodeResetsThePinAndTheAddressBecomesTheSecurityEmail() throws Exception {
        // The old PIN is 1234 with unlock type 1, so the reset has a PIN to replace and the splash
        // screen asks for a PIN.
        PasswordManager.getInstance(RuntimeEnvironment.getApplication()).setPinPwd("1234");
        store.setUnlockType(1);
        PwdRetreiveActivity retrieve = Robolectric.buildActivity(PwdRetreiveActivity.class).setup().get();
        ((EditText) retrieve.findViewById(R.id.et_pwd_retrv_email)).setText("me@example.org");
        Button send = (Button) retrieve.findViewById(R.id.bt_pwd_retrv_send);

        // The success toast comes only after the mail thread finishes. The button then stays
        // disabled and shows a "Send again (" countdown.
        send.performClick();
        assertEquals(text(R.string.email_send_success), awaitToast());
        assertFalse(send.isClickable());
        assertTrue(send.getText().toString().startsWith("Send again ("));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("me@example.org", mail.getAllRecipients()[0].toString());
        // The code is expected as six lowercase hex characters in bold tags, e.g. <b>a1b2c3</b>.
        Matcher code = Pattern.compile("<b>([0-9a-f]{6})</b>").matcher(GreenMailUtil.getBody(mail));
        assertTrue(code.find());

        ((EditText) retrieve.findViewById(R.id.et_pwd_retrv_confirm_code)).setText(code.group(1));
        // A matching code shows the success toast, clears the stored code to "" and starts the PIN
        // picker.
        retrieve.findViewById(R.id.bt_pwd_retrv_reset).performClick();
        assertEquals(text(R.string.email_code_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", store.getAuthCode());
        Intent picker = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(PickNumberActivity.class.getName(), picker.getComponent().getClassName());

        PickNumberActivity pick = Robolectric.buildActivity(PickNumberActivity.class, picker).setup().get();
        // The PIN is typed twice, once to enter it and once to confirm it.
        PasswordTest.typePin(pick.findViewById(R.id.pin_view), "2580");
        PasswordTest.typePin(pick.findViewById(R.id.pin_view), "2580");
        PasswordTest.idle(300);
        // The security e-mail dialog comes filled with the recovery address and locked, so only
        // that address can be kept.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = (EditText) dialog.findViewById(R.id.et_encrypt_mail);
        assertEquals("me@example.org", address.getText().toString());
        assertFalse(address.isEnabled());
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals("me@example.org", store.getEmailAddress());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the new PIN is typed; reaching MainActivity shows that it replaced 1234.
        PasswordTest.typePin(splash.findViewById(R.id.pin_view), "2580");
        assertEquals(MainActivity.class.getName(), StartTest.next(splash));
    }

    /** A wrong code, a bad address and no network are refused with their toasts. */
    @Test
    public void recoveryRefusesAWrongCodeABadAddressAndNoNetwork() {
        // The stored code is the MD5 of the plain code, so what the user types is hashed before it
        // is compared.
        store.setAuthCode(Md5Utils.computeMd5("a1b2c3"));
        PwdRetreiveActivity retrieve = Robolectric.buildActivity(PwdRetreiveActivity.class).setup().get();

        ((EditText) retrieve.findViewById(R.id.et_pwd_retrv_confirm_code)).setText("a1b2c4");
        retrieve.findViewById(R.id.bt_pwd_retrv_reset).performClick();
        assertEquals(text(R.string.email_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Utils.computeMd5("a1b2c3"), store.getAuthCode());
        assertNull(StartTest.next(retrieve));
        assertFalse(retrieve.isFinishing());

        EditText email = (EditText) retrieve.findViewById(R.id.et_pwd_retrv_email);
        // "me@example" has no dot in its domain, so the format check refuses it before any
        // sending.
        email.setText("me@example");
        retrieve.findViewById(R.id.bt_pwd_retrv_send).performClick();
        assertEquals(text(R.string.email_format_is_incorrect), ShadowToast.getTextOfLatestToast());

        email.setText("me@example.org");
        // With no active network the send is refused. Neither the temporary address nor the stored
        // code changes, so nothing is saved before the network check.
        shadowOf((ConnectivityManager) retrieve.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        retrieve.findViewById(R.id.bt_pwd_retrv_send).performClick();
        assertEquals(text(R.string.nonet_download_alert), ShadowToast.getTextOfLatestToast());
        assertEquals("", store.getTempEmailAddress());
        assertEquals(Md5Utils.computeMd5("a1b2c3"), store.getAuthCode());
    }

    /** After a PIN is set, the security e-mail dialog shakes at a bad address and stores a good one. */
    @Test
    public void emailSetupDialogAfterPasswordStoresAValidAddressOnly() {
        // PIN 1357 is typed and confirmed. Idling 300 ms lets the e-mail dialog appear.
        Activity activity = Robolectric.buildActivity(PickNumberActivity.class).setup().get();
        PasswordTest.typePin(activity.findViewById(R.id.pin_view), "1357");
        PasswordTest.typePin(activity.findViewById(R.id.pin_view), "1357");
        PasswordTest.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText mail = (EditText) dialog.findViewById(R.id.et_encrypt_mail);

        // An invalid address shows the error row in the dialog, stores nothing and leaves the
        // screen open.
        mail.setText("not-an-address");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
        assertEquals("", store.getEmailAddress());
        assertFalse(activity.isFinishing());

        // A valid address is stored and the picker screen finishes.
        mail.setText("me@example.org");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals("me@example.org", store.getEmailAddress());
        assertTrue(activity.isFinishing());
    }

    /** Once the recovery screen was opened and nothing sent, its e-mail dialog refuses an empty field. */
    @Test
    public void recoveryEmailDialogAfterPasswordRefusesAnEmptyAddress() {
        // The recovery screen is opened and closed without sending, which is what makes the
        // dialog's field editable and empty.
        Robolectric.buildActivity(PwdRetreiveActivity.class).setup();
        Activity activity = Robolectric.buildActivity(PickNumberActivity.class).setup().get();
        PasswordTest.typePin(activity.findViewById(R.id.pin_view), "1357");
        PasswordTest.typePin(activity.findViewById(R.id.pin_view), "1357");
        PasswordTest.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((EditText) dialog.findViewById(R.id.et_encrypt_mail)).isEnabled());

        // Empty input gives the same error row as a bad address and no toast.
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The security e-mail screen: a valid address is stored, an invalid one refused, none asks first. */
    @Test
    public void securityEmailScreenStoresValidRefusesInvalidAndAsksWhenEmpty() {
        // The stored address is preloaded into the view's first child, an EditText; the second
        // child is the confirm control.
        store.setEmailAddress("old@example.org");
        EncryptedMailActivity activity = Robolectric.buildActivity(EncryptedMailActivity.class).setup().get();
        EncryptedMailView view = (EncryptedMailView) activity.findViewById(R.id.mail_view);
        EditText field = (EditText) view.getChildAt(0);
        View confirm = view.getChildAt(1);
        assertEquals("old@example.org", field.getText().toString());

        // An invalid address is refused with a toast and the old address is kept.
        field.setText("bad@address");
        confirm.performClick();
        assertEquals(text(R.string.email_format_is_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("old@example.org", store.getEmailAddress());
        assertFalse(activity.isFinishing());

        // Confirming an empty field asks first. button1 in the prompt confirms, and after idling
        // the address is "", the screen finishes and the prompt is gone.
        field.setText("");
        confirm.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", store.getEmailAddress());
        assertTrue(activity.isFinishing());
        assertFalse(prompt.isShowing());

        // A new screen reads the same store; a valid address replaces the old one straight away,
        // with no prompt.
        activity = Robolectric.buildActivity(EncryptedMailActivity.class).setup().get();
        view = (EncryptedMailView) activity.findViewById(R.id.mail_view);
        ((EditText) view.getChildAt(0)).setText("new@example.org");
        view.getChildAt(1).performClick();
        assertEquals("new@example.org", store.getEmailAddress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyOrTooLongAndMailedWhenGood() throws Exception {
        ActivityController<FeedbackGeneralActivity> controller =
                Robolectric.buildActivity(FeedbackGeneralActivity.class).setup();
        FeedbackGeneralActivity activity = controller.get();
        EditText problem = (EditText) activity.findViewById(R.id.et_problem_decription);
        EditText email = (EditText) activity.findViewById(R.id.et_email_address);
        // The commit item is made with only a title; the activity is expected to recognise it by
        // that title.
        RoboMenuItem commit = new RoboMenuItem();
        commit.setTitle("commit");

        // Whitespace only counts as empty.
        problem.setText("   ");
        activity.onOptionsItemSelected(commit);
        assertEquals(text(R.string.feedback_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        // A char array starts as 501 NUL characters, which replace turns into 501 'x' characters,
        // one over the 500 limit.
        problem.setText(new String(new char[501]).replace('\0', 'x'));
        activity.onOptionsItemSelected(commit);
        assertEquals(text(R.string.content_not_more_500), ShadowToast.getTextOfLatestToast());
        problem.setText("The pattern screen flickers");
        email.setText("not an address");
        activity.onOptionsItemSelected(commit);
        assertEquals(text(R.string.email_format_is_incorrect), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts reached the server.
        assertEquals(0, mailServer.getReceivedMessages().length);

        email.setText("user@example.org");
        activity.onOptionsItemSelected(commit);
        assertEquals(text(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        // Waits up to 10 s for one message, since sending runs off the main thread.
        assertTrue(mailServer.waitForIncomingEmail(10000, 1));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertTrue(mail.getSubject().contains("Feedback"));
        String body = GreenMailUtil.getBody(mail);
        // The body starts with the description and carries the sender's address on an "E-mail:"
        // line.
        assertTrue(body.startsWith("The pattern screen flickers"));
        assertTrue(body.contains("E-mail:user@example.org"));
        // 400 ms of looper time lets the delayed finish run.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
