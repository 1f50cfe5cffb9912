/*
 * Shows an about screen. It loads a layout, fills in a version label, sets the title and then
 * wires two buttons. onCreate calls initializeViews before setViewsListeners because the listeners
 * attach to buttons that initializeViews looks up. One button opens a store search through an
 * ACTION_VIEW intent, and the other only shows a toast.
 */
package com.zalrelix.glareme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AboutUsActivity extends AppCompatActivity {

    Button btnMoreApps, btnReview;
    TextView verNo;
    private FloatingActionButton fabNewEditAbout;
    private FloatingActionButton favDeleteAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_us);
        // Must run after setContentView so findViewById finds the views, and before
        // setViewsListeners, which would otherwise call setOnClickListener on null buttons.
        initializeViews();
        setTitle("About");
        setViewsListeners();
    }

    protected void initializeViews() {
        btnMoreApps = findViewById(R.id.btnMoreApps);
        btnReview = findViewById(R.id.btnReview);
        // The version shown is this fixed literal, so the label reads as the verStr resource, a
        // space, then "1.0".
        String versionName = "1.0";
        verNo = findViewById(R.id.versionTxt);
        verNo.setText(getString(R.string.verStr) + " " + versionName);
    }

    protected void setViewsListeners() {
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no app handles the store URI, startActivity throws and the catch only
                // prints the stack trace, so the click has no visible effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AboutUsActivity.this, "App was not on App Store", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
