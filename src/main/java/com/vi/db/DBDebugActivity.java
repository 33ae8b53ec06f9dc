/*
 * Debug screen with one button that opens CommonDialog. The dialog is created on the first tap and
 * reused afterwards, can be closed by touching outside it, and logs the stored value on every
 * dismissal.
 */
package com.vi.db;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

public class DBDebugActivity extends Activity {

    CommonDialog debugDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbdebug);

        findViewById(R.id.videbug_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built only once; later taps show the same instance, and its onStart resets the
                // checkbox from Utils.
                if (debugDialog == null) {
                    debugDialog = new CommonDialog(DBDebugActivity.this);
                    debugDialog.setCanceledOnTouchOutside(true);
                    // Runs on every dismissal, whether by confirm, cancel or an outside touch, so
                    // the log shows the stored value even when it did not change.
                    debugDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.e("DBDebugActivity","db debug:"+Utils.getDB());
                        }
                    });
                }
                debugDialog.show();
            }
        });
    }
}
