package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.IntroPictureFragment;
import com.lordavex.trackino.fragment.IntroUserFragment;

/**
 * Intro shown after logging in: profile picture, then weight, sex and birth date, saved when
 * entering the application.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        // The fragments are restored by the fragment manager after a recreation
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.introPicture, IntroPictureFragment.newInstance())
                    .add(R.id.introUser, IntroUserFragment.newInstance())
                    .commit();
        }

        // Save the user information and enter the application
        findViewById(R.id.btnIntroDone).setOnClickListener((View v) -> {
            IntroUserFragment introUserFragment = (IntroUserFragment) getSupportFragmentManager().findFragmentById(R.id.introUser);
            introUserFragment.onSave();
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
            finish();
        });
    }
}
