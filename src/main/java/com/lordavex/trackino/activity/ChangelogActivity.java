package com.lordavex.trackino.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lordavex.trackino.R;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.ResourceUtil;

/**
 * Changelog of the versions started for the first time.
 */
public class ChangelogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelog_activity);
        setTitle(R.string.changelog_title);

        // Changelog of each version after the last one started, newest first
        int lastVersion = PreferenceUtil.getIntegerPreference(getApplicationContext(), PreferenceUtil.PREF_LAST_STARTED_VERSION);
        StringBuilder changelog = new StringBuilder();
        for (int version = ResourceUtil.getVersionCode(getApplicationContext()); version > lastVersion; version--) {
            String versionChangelog = ResourceUtil.getVersionChangelog(getApplicationContext(), version);
            if (versionChangelog.length() > 0) {
                if (changelog.length() > 0) {
                    changelog.append("\n\n");
                }
                changelog.append(versionChangelog);
            }
        }
        TextView txtChangelog = findViewById(R.id.txtChangelog);
        txtChangelog.setText(changelog);

        findViewById(R.id.btnChangelogOk).setOnClickListener(v -> finish());
    }

    /**
     * The changelog counts as seen however the screen is left, and the caller goes on in all cases.
     */
    @Override
    public void finish() {
        PreferenceUtil.setChangelogSeen(getApplicationContext());
        setResult(RESULT_OK);
        super.finish();
    }
}
