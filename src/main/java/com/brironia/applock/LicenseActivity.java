/*
 * Shows one of two text assets in a scrolling TextView, chosen by the int extra "choose": 0 shows
 * the terms from License.txt and 1 shows the privacy policy from PrivacyLicense.txt. Both loaders
 * read the asset through readStream and fall back to an empty string when it cannot be opened. The
 * up arrow finishes the activity.
 */
package com.brironia.applock;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the terms of use or the privacy policy text from the assets.
 */
public class LicenseActivity extends BaseCompatActivity {

    private TextView contentView;

    private int contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.action_bar_background));
        // A missing extra reads as 0, so the terms are shown by default; any value other than 0 or
        // 1 leaves the title unchanged and the text view empty.
        contentType = getIntent().getIntExtra("choose", 0);

        contentView = (TextView) findViewById(R.id.tv_license_content);
        if (contentType == 0) {
            getSupportActionBar().setTitle(R.string.about_terms);
            contentView.setText(loadLicenseText());
        } else if (contentType == 1) {
            getSupportActionBar().setTitle(R.string.about_privacy);
            contentView.setText(loadPrivacyText());
        }

        applyStatusBarPadding(findViewById(R.id.license_root));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow closes this screen and consumes the event; every other item goes to the
            // superclass.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Load the terms text from the asset folder.
     *
     * @return the terms text, or an empty string if it cannot be read
     */
    private String loadLicenseText() {
        String content = "";
        try {
            // If the asset cannot be opened, the IOException is swallowed and content stays "", so
            // the view shows no text instead of crashing.
            InputStream is = getAssets().open("License.txt");
            content = readStream(is);
        } catch (IOException e) {
        }
        return content;
    }

    private String loadPrivacyText() {
        String content = "";
        try {
            InputStream is = getAssets().open("PrivacyLicense.txt");
            content = readStream(is);
        } catch (IOException e) {
        }
        return content;
    }

    /**
     * Reads the stream line by line and appends "\r\n" after each line, so "a\nb" becomes
     * "a\r\nb\r\n". A read error keeps the lines already read, and the stream is closed in the
     * finally block.
     */
    private static String readStream(InputStream ins) {
        if (ins == null) {
            return "";
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(ins));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
