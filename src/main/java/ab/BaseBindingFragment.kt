package ab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import cb.ViewBindingFactory

/**
 * A Fragment whose view is the ViewBinding named by its type argument. initData runs before
 * initView, so initView can use what initData set up.
 */
abstract class BaseBindingFragment<VB : ViewBinding> : Fragment(), ViewInitializer<VB> {

    private var _binding: VB? = null

    /**
     * Throws if read before onCreateView.
     */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ViewBindingFactory.create(this, inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView(binding)
    }
}
