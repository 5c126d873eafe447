package com.renberia.app.module;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renberia.app.R;

/**
 * The launcher: shows the launch screen.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
    }
}
