package com.mivetro.utilities;

import android.app.Activity;

/**
 * The base of the SDK's activities.
 */
public class BaseActivity extends Activity {
}
