/*
 * Shows a one-screen note about the installed version, styled like the rest of the app. onCreate
 * reads the pref_color preference (default "1") as an index into THEMES and applies that style
 * before the layout is inflated. It then fills the message with the version name from
 * Common.getVersionName. The action bar's up arrow and back both close the screen.
 */
package info.telrerel.timer;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import info.telrerel.timer.util.Common;

/**
 * Shown once after an update (CountTimer.checkUpdate, extra isCheckVer); back and up close it.
 */
public class UpdateInfoActivity extends AppCompatActivity {
    // Same order as the pref_color values 0 to 9 used by the other screens.
    private static final int[] THEMES = {
            R.style.AppThemeGray, R.style.AppThemeLight, R.style.AppThemeRed, R.style.AppThemeYellow,
            R.style.AppThemeBlue, R.style.AppThemeGreen, R.style.AppThemePurple, R.style.AppThemeBrown,
            R.style.AppThemePink, R.style.AppThemeOrange};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int color = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_color), String.valueOf(1)));
        // An index outside 0 to 9 leaves the manifest's theme in place instead of reading past the
        // end of the array.
        if (color >= 0 && color < THEMES.length) {
            setTheme(THEMES[color]);
        }
        // setTheme has to run before super.onCreate and setContentView, because views inflated
        // earlier would keep the old style.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView txtUpdateInfo = findViewById(R.id.txtUpdateInfo);
        // The update_info_message string takes the version name as its format argument, so a
        // missing package gives an empty name rather than an error.
        txtUpdateInfo.setText(getString(R.string.update_info_message, Common.getVersionName(this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action bar's up arrow, which here closes the screen instead of
        // opening a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
