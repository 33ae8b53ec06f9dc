/*
 * Base activity that inflates its layout through data binding in setupViews, ties the binding to
 * its own lifecycle, and releases it on destroy. Subclasses supply the layout id and the view
 * model factory.
 */
package com.mc.gates.base.binding

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.mc.gates.base.ApiActivity
import viewmodel.BaseViewModel

abstract class ApiBindingActivity<T : ViewDataBinding, VM : BaseViewModel> : ApiActivity() {

    protected lateinit var binding: T

    /**
     * createViewModel runs only on the first access.
     */
    private val viewModel : VM by lazy {
        createViewModel()
    }

    override fun setupViews() {
        binding = DataBindingUtil.setContentView(this,getLayoutId())
        binding.lifecycleOwner = this
    }

    protected abstract fun getLayoutId():Int

    protected abstract fun createViewModel():VM

    override fun onDestroy() {
        super.onDestroy()
        // binding is lateinit, so this needs setupViews to have run first.
        binding.unbind()
        binding.lifecycleOwner = null
    }
}
