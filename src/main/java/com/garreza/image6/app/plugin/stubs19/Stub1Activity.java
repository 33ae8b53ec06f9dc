/*
 * Activity that, when created, shows one fixed layout resource and nothing else.
 */
package com.garreza.image6.app.plugin.stubs19;

import android.app.Activity;
import android.os.Bundle;

import com.garreza.image6.app.R;

public class Stub1Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run, so it comes before setting the content
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiying_com_garreza_image6_kbftxf_plugin_fxnaxt19_activity_ihidib1);
    }
}
