package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.viewbinding.ViewBinding
import cb.ViewBindingFactory

/**
 * A Dialog showing the ViewBinding named by its type argument. The binding exists from the first
 * read, so callers may set listeners on it before or after show().
 */
abstract class BaseDialog<VB : ViewBinding>(context: Context) : Dialog(context) {

    val binding: VB by lazy { ViewBindingFactory.create(this, layoutInflater) }

    /**
     * Runs once, in onCreate, after the content view is set.
     */
    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        setupViews()
    }
}
