/*
 * Previews one theme and, when the user confirms, saves its name as the lock theme. The name comes
 * from the launching intent and is looked up in ThemeHelper.themes, and the theme's resources
 * dress the root view and the preview image. The same name is what apply stores in ConfigStore.
 */
package com.brironia.applock;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brironia.applock.theme.Theme;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.util.ConfigStore;

/**
 * Shows the theme named by the "theme" extra as the lock screens would wear it; "apply" makes it
 * the lock theme.
 */
public class ThemeApplyActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Kept from the intent so that onClick saves the same name that was previewed.
     */
    private String themeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_apply);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_themes);

        themeName = getIntent().getStringExtra("theme");
        Theme theme = ThemeHelper.themes.get(themeName);
        View root = findViewById(R.id.theme_apply_root);
        // 0 means there is no background resource. A drawable, when present, is set after it and
        // so replaces it.
        if (theme.backgroundRes != 0) {
            root.setBackgroundResource(theme.backgroundRes);
        }
        if (theme.backgroundDrawable != null) {
            root.setBackgroundDrawable(theme.backgroundDrawable);
        }
        ((ImageView) findViewById(R.id.theme_apply_preview)).setImageResource(theme.previewRes);
        findViewById(R.id.theme_apply_button).setOnClickListener(this);
        applyStatusBarPadding(root);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.theme_apply_button) {
            ConfigStore.getInstance(getApplicationContext()).setThemeName(themeName);
            Toast.makeText(getApplicationContext(), R.string.applicd, Toast.LENGTH_SHORT).show();
            // RESULT_OK tells a caller that used startActivityForResult that a theme was applied;
            // leaving by back or up keeps the default cancelled result.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
