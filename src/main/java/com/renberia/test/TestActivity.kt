/*
 * Test screen whose only behaviour is a button that opens CSJGMTestActivity; the view and data
 * setup hooks from BaseActivity are empty.
 */
package com.renberia.test

import android.content.Intent
import android.view.LayoutInflater
import com.renberia.test.base.BaseActivity
import com.renberia.test.databinding.ActivityTestBinding

class TestActivity : BaseActivity<ActivityTestBinding>() {
    override fun getRootViewBind(): ActivityTestBinding {
        return ActivityTestBinding.inflate(LayoutInflater.from(this))
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initEvent() {
        getBinding()?.button?.setOnClickListener {
            startActivity(CSJGMTestActivity::class.java)
        }
    }

    /**
     * Builds an explicit Intent for the class from getContext() and passes it to the framework's
     * startActivity(Intent).
     */
    private fun startActivity(clazz: Class<*>) {
        val intent = Intent(getContext(), clazz)
        startActivity(intent)
    }
}
