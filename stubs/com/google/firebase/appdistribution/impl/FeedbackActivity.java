package com.google.firebase.appdistribution.impl;

import android.app.Activity;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The tester feedback screen; it opens only for a signed-in tester, so never here.
public class FeedbackActivity extends Activity {
}
