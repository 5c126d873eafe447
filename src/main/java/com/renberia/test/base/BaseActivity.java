package com.renberia.test.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the ad test tool's screens: the content is the binding the subclass builds, and
 * initView, initData and initEvent run in that order once it is set.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    private VB binding;

    public abstract VB getRootViewBind();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the subclass may inflate with getLayoutInflater, and the
        // init hooks run only once the content is set.
        binding = getRootViewBind();
        setContentView(binding.getRoot());
        initView();
        initData();
        initEvent();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    @Nullable
    public VB getBinding() {
        // Null until onCreate has run.
        return binding;
    }

    public Context getContext() {
        return this;
    }
}
