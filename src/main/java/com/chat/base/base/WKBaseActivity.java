package com.chat.base.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.chat.base.utils.ProcessColdStartGate;

/**
 * 页面基类：由 getViewBinding() 生成视图并设为内容。
 */
public abstract class WKBaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB wkVBinding;

    protected abstract VB getViewBinding();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ProcessColdStartGate.tryRedirectToLauncher(this)) {
            finish();
            return;
        }
        wkVBinding = getViewBinding();
        setContentView(wkVBinding.getRoot());
        toggleStatusBarMode();
    }

    protected void toggleStatusBarMode() {
    }
}
