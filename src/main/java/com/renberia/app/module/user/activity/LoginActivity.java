package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravavio.tool.utils.UtilsTransActivity;

/**
 * The invisible login step: runs the delegate LoginNavigator.launchLogin gives it in the "Data"
 * extra (which checks the profile and opens the next screen).
 */
public class LoginActivity extends UtilsTransActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // UtilsTransActivity finds no delegate of its own (none is started through its start()) and
        // finishes this screen; the one given here runs from its network callbacks.
        super.onCreate(savedInstanceState);
        // The "Data" extra must be a TransActivityDelegate: any other Serializable under that key
        // throws ClassCastException here.
        TransActivityDelegate delegate = (TransActivityDelegate) getIntent().getSerializableExtra("Data");
        // Without the extra, nothing runs beyond what the superclass already did.
        if (delegate != null) {
            delegate.onCreated(this, savedInstanceState);
        }
    }
}
