/*
 * Base activity that fixes the startup order for subclasses: after the superclass onCreate it
 * calls setupViews, then initData with the saved state, then bindEvents, then loadData.
 */
package com.mc.gates.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ApiActivity extends AppCompatActivity {

    protected abstract void setupViews();
    protected abstract void initData(Bundle savedInstanceState);
    protected abstract void bindEvents();
    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        initData(savedInstanceState);
        bindEvents();
        loadData();
    }
}
