/*
 * Abstract AppCompatActivity base that adds one shared string constant, TAG.
 */
package com.draletor.nexus.ui.base;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

	public static final String TAG = "syl";
}
