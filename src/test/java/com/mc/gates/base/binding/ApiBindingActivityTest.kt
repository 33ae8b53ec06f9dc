/*
 * Defines a minimal ApiBindingActivity over the default native ad layout and checks its binding.
 * The bound root must be the first child of the content view, and the activity must be its
 * lifecycle owner while alive. Destroying the activity must clear that owner.
 */
package com.mc.gates.base.binding

import android.os.Bundle
import android.view.ViewGroup
import com.mc.gates.ad_api.R
import databinding.AdDefaultNativeBinding
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import viewmodel.BaseViewModel

@RunWith(RobolectricTestRunner::class)
class ApiBindingActivityTest {
    /**
     * All hooks are no-ops, so only the binding setup of the base class runs.
     */
    class NativeAdActivity : ApiBindingActivity<AdDefaultNativeBinding, BaseViewModel>() {
        /**
         * Exposes binding to the test.
         */
        val bound get() = binding
        override fun getLayoutId() = R.layout.ad_default_native
        override fun createViewModel() = BaseViewModel()
        override fun initData(savedInstanceState: Bundle?) {}
        override fun bindEvents() {}
        override fun loadData() {}
    }

    @Test
    fun nativeAdLayoutBindsThroughTheMapper() {
        val controller = Robolectric.buildActivity(NativeAdActivity::class.java).setup()
        val activity = controller.get()
        val binding: AdDefaultNativeBinding = activity.bound
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), binding.root)
        assertSame(activity, binding.lifecycleOwner)
        controller.destroy()
        // Once the activity is destroyed, the binding has no lifecycle owner and no longer refers
        // to the activity.
        assertNull(binding.lifecycleOwner)
    }
}
