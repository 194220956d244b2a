/*
 * Shows its layout and closes itself at once on creation, so launching it returns straight to the
 * previous screen.
 */
package com.IxdaRo.OnTV;

import android.app.Activity;
import android.os.Bundle;

public class ManageSpaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);

        // Close this activity right away
        finish();
    }

}
