package ab

import androidx.viewbinding.ViewBinding

/**
 * The two steps a bound screen runs once its binding exists: initData first, then initView.
 */
interface ViewInitializer<VB : ViewBinding> {
    fun initData()
    fun initView(binding: VB)
}
