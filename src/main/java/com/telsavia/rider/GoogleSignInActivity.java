/*
 * Stand-in for the Google sign-in screen: Google sign-in is a service that is not rebuilt here.
 */
package com.telsavia.rider;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the rider back to MainActivity, whose web page signs the rider in again.
 */
public class GoogleSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
