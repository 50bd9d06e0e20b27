/*
 * Feedback form where the user writes a problem text and, optionally, an email address, then sends
 * both from an action-bar item titled "commit". onOptionsItemSelected checks that the text is not
 * blank and is at most 500 trimmed characters, checks the address if one is given, and checks the
 * network. It then starts a BackgroundTask that mails the text plus device details. The thanks
 * toast and a finish delayed by 400 ms follow at once, without waiting for the send. handler is
 * created in onCreate and used only for that delayed finish.
 */
package com.brironia.applock;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.brironia.applock.password_retreive.mail.MailMessage;
import com.brironia.applock.password_retreive.mail.MailSender;
import com.brironia.applock.util.BackgroundTask;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackGeneralActivity extends BaseCompatActivity {

    private EditText emailView;
    private EditText problemView;


    private static boolean isValidEmail(String targetEmail) {
        boolean valid = false;
        try {
            // The lookahead needs the first two characters to be something other than '@'. The
            // local part is runs of letters and digits joined by single '-', '_', '.' or '|'
            // characters. The domain is one or more labels, each allowing one hyphenated part and
            // ending in a dot, followed by two or more letters. So a one-character local part
            // fails, because its second character is '@'.
            Pattern pattern = Pattern.compile("^(?=[^@]{2})[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher matcher = pattern.matcher(targetEmail);
            valid = matcher.matches();
        } catch (Exception e) {
            // Errors from compiling or matching give false. A null address throws inside matcher
            // and so ends here too.
            valid = false;
        }
        return valid;
    }
    private Handler handler;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, so onOptionsItemSelected recognises it by the title "commit".
        // SHOW_AS_ACTION_IF_ROOM puts it in the bar when space allows.
        MenuItemCompat.setShowAsAction(menu.add("commit").setIcon(R.drawable.btn_appbar_send), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle() != null && item.getTitle().equals("commit")) {
            // A null Editable gives null content, which TextUtils.isEmpty treats as empty.
            final String content = problemView.getText() != null ? problemView.getText().toString() : null;
            // Rejects null, empty and whitespace-only text; for example "   " trims to length 0.
            if (TextUtils.isEmpty(content) || (!TextUtils.isEmpty(content) && content.trim().length() == 0)) {
                Toast.makeText(getApplicationContext(), getString(R.string.feedback_can_not_be_empty), Toast.LENGTH_LONG).show();
            } else {
                // The limit counts trimmed characters: 500 passes and 501 fails. The body that is
                // sent still uses the untrimmed text.
                if (!TextUtils.isEmpty(content) && content.trim().length() > 500) {
                    Toast.makeText(getApplicationContext(), getString(R.string.content_not_more_500), Toast.LENGTH_LONG).show();
                } else {
                    final String mail = emailView.getText() != null ? emailView.getText().toString() : null;
                    // An empty address skips validation. A non-empty one must pass PackageUtils.isValidEmail.
                    if (!TextUtils.isEmpty(mail) && !PackageUtils.isValidEmail(mail)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.email_format_is_incorrect), Toast.LENGTH_LONG).show();
                    } else {
                        // Without a network the user gets a toast and nothing is sent or finished.
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), getString(R.string.nonet_download_alert), Toast.LENGTH_LONG).show();
                        } else {
                            // All the mail work sits in doInBackground. The code after execute
                            // does not use its outcome.
                            new BackgroundTask() {

                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void doInBackground() {
                                    try {
                                        // Device details appended after the user's text: model, OS
                                        // release, kernel version from the os.version property,
                                        // and the current locale.
                                        String phoneModel = Build.MODEL;
                                        String osVersion = Build.VERSION.RELEASE;
                                        String kernelVersion = System.getProperty("os.version");
                                        String locale = getResources().getConfiguration().locale.toString();

                                        StringBuilder builder = new StringBuilder();
                                        // Four blank lines separate the user's text from the
                                        // details. A skipped address is written as empty after
                                        // "E-mail:", or as "null" if the field's text was null.
                                        builder.append("\n\n\n\n");
                                        builder.append("E-mail:").append(mail).append('\n');
                                        // The version is a fixed string, and the same value
                                        // appears in the subject.
                                        builder.append("App Version:").append("1.1").append('\n');
                                        builder.append("Phone Model:").append(phoneModel).append('\n');
                                        builder.append("Android System:").append(osVersion).append('\n');
                                        builder.append("Kernel Version:").append(kernelVersion).append('\n');
                                        builder.append("Locale:").append(locale).append('\n');

                                        String body = content + builder.toString();

                                        // The message is filled with connection settings,
                                        // authentication, sender, recipient, subject and body,
                                        // then handed to MailSender.sendText.
                                        MailMessage mailMessage = new MailMessage();
                                        mailMessage.setHost("smtp.qq.com");
                                        mailMessage.setPort("465");
                                        mailMessage.enableAuth();
                                        mailMessage.setUsername("feedback-sender@mail.example");
                                        mailMessage.setPassword("YOUR_SMTP_PASSWORD");
                                        mailMessage.setFrom("feedback-app@mail.example");
                                        mailMessage.setTo("feedback-inbox@mail.example");
                                        // The subject is the app name, the fixed version and the
                                        // current local time formatted as yyyy-MM-dd HH:mm:ss.
                                        mailMessage.setSubject(getResources().getString(R.string.app_name) + " v1.1 Feedback " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                        mailMessage.setBody(body);
                                        MailSender.sendText(mailMessage);
                                    } catch (Exception e) {
                                        // Any failure while building or sending is only printed.
                                        // The user sees no error, because the thanks toast does
                                        // not depend on this outcome.
                                        e.printStackTrace();
                                    }

                                }
                                @Override
                                public void onProgressUpdate() {
                                }

                            }.execute();
                            // Shown straight after the task is started, before any result exists.
                            Toast.makeText(getApplicationContext(), getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG).show();
                            // Finishing 400 ms later instead of at once lets the thanks toast
                            // appear first.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },400);
                        }
                    }
                }
            }
        }
        // The action-bar up button closes the form without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the menu can be used, so the delayed finish in onOptionsItemSelected
        // always has a handler.
        handler = new Handler();
        setContentView(R.layout.activity_frg_feedback_general_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setTitle(R.string.menu_sugguests);
        // Pads the form root below the translucent status bar that BaseCompatActivity requests.
        applyStatusBarPadding(findViewById(R.id.feedback_root));
        problemView = (EditText) findViewById(R.id.et_problem_decription);
        emailView = (EditText) findViewById(R.id.et_email_address);
    }

}
