/*
 * Dialog that edits one on/off setting kept in Utils, stored as 1 or 0. The checkbox starts from
 * the stored value, and toggling it only changes its label. The confirm button writes the checkbox
 * state and dismisses; the cancel button dismisses without writing.
 */
package com.vi.db;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilavan.core.kinetic.common.param.Utils;

public class CommonDialog extends Dialog {

    CheckBox dbCheckBox;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dbdebug);

        dbCheckBox = findViewById(R.id.dialog_dbdebug_radio);
        // Any stored value other than 1 is shown as off.
        if (Utils.getDB() == 1) {
            dbCheckBox.setChecked(true);
            dbCheckBox.setText("db模式打开");
        } else {
            dbCheckBox.setChecked(false);
            dbCheckBox.setText("db模式关闭");
        }
        // Keeps the label in step with the box; nothing is saved until confirm is pressed.
        dbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbCheckBox.setText(isChecked ? "db模式打开" : "db模式关闭");
            }
        });

        findViewById(R.id.dialog_dbdebug_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the pressed button from transparent to opaque over 300 ms while the dialog
                // dismisses.
                ObjectAnimator.ofFloat(v, View.ALPHA, 0F, 1F).setDuration(300).start();
                dismiss();
            }
        });

        findViewById(R.id.dialog_dbdebug_true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator.ofFloat(v, View.ALPHA, 0F, 1F).setDuration(300).start();
                // A checked box is stored as 1, an unchecked one as 0.
                Utils.setDB(dbCheckBox.isChecked() ? 1 : 0);
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        // onCreate has run before the first onStart, so dbCheckBox is bound here. The setChecked
        // below also fires the change listener when the state differs, which updates the label.
        super.onStart();
        // The dialog is reused: each show starts from the stored value, not the last (cancelled) box.
        dbCheckBox.setChecked(Utils.getDB() == 1);
    }
}
