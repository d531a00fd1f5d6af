/*
 * Displays the basic guide by inflating its layout; it has no other behaviour.
 */
package com.galleto.arenaassistant;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The basic guide's text.
 */
public class BasicGuideActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_guide);
    }
}
