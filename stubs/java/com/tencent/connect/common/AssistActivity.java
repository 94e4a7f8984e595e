// Stand-in for the QQ SDK's AssistActivity (the QQ client's side of a share): answers at once that the share was sent.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Started for a result by a share; returns RESULT_OK with the client's answer, {"ret":0}. */
public class AssistActivity extends Activity {
    public static final String RESPONSE = "key_response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(RESPONSE, "{\"ret\":0}"));
        finish();
    }
}
