package com.free.d101base.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cb.ViewBindingFactory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A BaseQuickAdapter whose rows are the ViewBinding VB, inflated through VB's static
 * inflate(LayoutInflater, ViewGroup, boolean).
 */
abstract class BaseBindingAdapter<VB : ViewBinding, T>(data: MutableList<T>) :
    BaseQuickAdapter<T, BaseBindingAdapter.BaseBindingHolder<VB>>(0, data) {

    private val inflate by lazy {
        ViewBindingFactory.bindingClass(this).getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseBindingHolder<VB> =
        BaseBindingHolder(inflate.invoke(null, LayoutInflater.from(parent.context), parent, false) as VB)

    /**
     * Header and footer views have no VB: their holder wraps the bare view, and convert never
     * sees it. (BRVAH's own fallback would look for a (View) constructor and log its absence.)
     */
    @Suppress("UNCHECKED_CAST")
    override fun createBaseViewHolder(view: View): BaseBindingHolder<VB> =
        BaseBindingHolder(ViewBinding { view } as VB)

    class BaseBindingHolder<VB : ViewBinding>(val binding: VB) : BaseViewHolder(binding.root)
}
