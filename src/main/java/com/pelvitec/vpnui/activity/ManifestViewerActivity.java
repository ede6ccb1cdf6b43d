/*
 * Shows the manifest text of the app whose package name arrives in the launching intent, and
 * titles the screen with the intent's app name. onCreate binds the views, loads the text once into
 * manifestContent and wires the share button. onResume then copies that text into the TextView.
 * The share button sends the same text as plain text through a chooser, so both the screen and the
 * share read one value loaded in onCreate.
 */
package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.ManifestAnalyzer;

public class ManifestViewerActivity extends AppCompatActivity {

    @BindView(R.id.manifest_text)
    TextView manifestText;

    /**
     * Loaded in onCreate, which always runs before onResume and before any button click. The
     * displayed text and the shared text therefore come from this one load.
     */
    StringBuffer manifestContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manifest_viewer);
        // Must follow setContentView, because the binding looks up R.id.manifest_text in the
        // layout just inflated; before this call manifestText is still null.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getStringExtra returns null when the extra is absent, and string concatenation then
        // yields "null manifest".
        setTitle(getIntent().getStringExtra("appName") + " manifest");

        manifestContent = ManifestAnalyzer.getManifestText(getIntent().getStringExtra("packageName"));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareCompat.IntentBuilder.from(ManifestViewerActivity.this)
                        .setText(manifestContent.toString())
                        .setType("text/plain")
                        .setChooserTitle("Share manifest")
                        .startChooser();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground and re-applies the same content, which does not
        // change after onCreate.
        manifestText.setText(manifestContent.toString());
    }
}
