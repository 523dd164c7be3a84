/*
 * Base activity that builds its view binding in onCreate, sets the binding root as the content
 * view, then calls initData before initView. Subclasses may override onBeforeCreate, which runs
 * ahead of super.onCreate, and checkNetStatus, which reports false when there is no active
 * network.
 */
package com.free.d101base.base

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import ab.ViewInitializer
import cb.ViewBindingFactory

@Keep
abstract class BaseBindingActivity<VB : ViewBinding> : AppCompatActivity(), ViewInitializer<VB> {

    private var _binding: VB? = null

    /**
     * Throws if read before onCreate has assigned the binding from ViewBindingFactory.create.
     */
    val binding get() = _binding!!

    open fun checkNetStatus(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netWorkInfo = connectivityManager.activeNetworkInfo
        return if (netWorkInfo == null) false else netWorkInfo.isAvailable
    }

    open fun onBeforeCreate() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        onBeforeCreate()
        super.onCreate(savedInstanceState)
        _binding = ViewBindingFactory.create(this, layoutInflater)
        _binding?.run {
            setContentView(root)
            initData()
            initView(this)
        }
    }
}
