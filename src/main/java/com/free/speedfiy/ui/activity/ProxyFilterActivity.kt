/*
 * Shows a list of FilterBean rows from FilterVModel, each with an icon, a name and a check mark,
 * under a header with a select-all toggle. initData starts the load, and the appList observer
 * builds the RecyclerView and hides the loading view. Row taps toggle one item through the view
 * model on the IO dispatcher, then redraw only that row's check mark. Header taps go through an
 * actor that selects or clears every item and stores the choice under "SELECT_ALL_PROXY". The
 * loading flag, set while a select-all runs, makes row taps do nothing, and onPause passes the
 * adapter's current list to saveProxyApps.
 */
package com.free.speedfiy.ui.activity

import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import log.AdLogger
import com.free.d101base.base.BaseBindingActivity
import com.free.d101base.base.BaseBindingAdapter
import com.free.d101base.expand.sp
import com.free.speedfiy.entity.FilterBean
import com.free.speedfiy.ui.vm.FilterVModel
import com.speedfiymax.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.binding.ProxyFilterBinding
import ui.binding.ProxyFilterItemBinding

class ProxyFilterActivity : BaseBindingActivity<ProxyFilterBinding>() {

    /**
     * Set by showLoading and cleared by hideLoading; the row click listener returns early while it
     * is true.
     */
    private var loading: Boolean = false
    private var adapter: FilterAdapter? = null
    private val viewModel: FilterVModel by viewModels()
    override fun initData() {
        viewModel.loadAllAppInfo()
        viewModel.appList.observe(this){
            setupRecycler(it)
            hideLoading()
        }

        // Keeps the header check mark in step with the view model's select-all state and stores
        // each new value in preferences.
        viewModel.selectAll.observe(this){
            val filterAdapter = binding.recyclerView.adapter

            if (filterAdapter is FilterAdapter){
                filterAdapter.headerLayout?.findViewById<AppCompatImageView>(R.id.allCheckImg)?.isSelected = it

            }

            sp.edit().putBoolean("SELECT_ALL_PROXY",it).apply()
        }
    }

    private fun setupRecycler(data: MutableList<FilterBean>) {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ProxyFilterActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(SpacingDecoration())
            // The adapter is also kept in a field so onPause can save its data after the list is
            // built.
            adapter = FilterAdapter(data).also { ad ->
                this@ProxyFilterActivity.adapter = ad
                // The header is added only when the adapter has none yet, so the list gets a
                // single header.
                if(!ad.hasHeaderLayout()){
                    val headerView = LayoutInflater.from(this@ProxyFilterActivity)
                        .inflate(R.layout.layout_proxy_filter_header_view, null,false)
                    ad.addHeaderView(headerView)
                }

                // The header takes adapter position 0, so data position p is shown at adapter
                // position p+1, which is why the refresh below uses position+1. For example, a tap
                // on data item 3 redraws adapter row 4.
                ad.setOnItemClickListener { baseAdapter, _, position->
                    if (loading){
                        return@setOnItemClickListener
                    }
                    lifecycleScope.launch {
                        val isDoing = async(Dispatchers.IO) {
                            viewModel.toggleItem(position,ad.data)
                        }
                        // The row is redrawn only after toggleItem has finished, so the check mark
                        // reads the updated isSelected.
                        isDoing.await()
                        withContext(Dispatchers.Main.immediate){
                            baseAdapter.notifyItemRangeChanged(position+1,1,PAYLOAD_UPDATE_CHECKBOX)
                        }
                    }
                }

                val allCheckImg = ad.headerLayout?.findViewById<AppCompatImageView>(R.id.allCheckImg)
                // With no stored value the header starts as selected.
                allCheckImg?.isSelected = sp.getBoolean("SELECT_ALL_PROXY",true)
                if (allCheckImg != null) {
                    // An actor built without a capacity uses a rendezvous channel, so trySend only
                    // succeeds while the loop is waiting for its next element.
                    val clicks = lifecycleScope.actor<AppCompatImageView>(Dispatchers.Main.immediate){
                        for (ele in channel){
                            ele.isEnabled = false
                            showLoading()
                            val new = !ele.isSelected
                            viewModel.setAllSelected(new,ad.data)

                            // The range starts at 0 and covers itemCount, so the header row and
                            // every data row get the checkbox payload.
                            ad.notifyItemRangeChanged(0,ad.itemCount,PAYLOAD_UPDATE_CHECKBOX)
                            ele.isSelected = new
                            sp.edit().putBoolean("SELECT_ALL_PROXY",new).apply()
                            hideLoading()
                            ele.isEnabled = true
                            // Keeps the actor busy for one more second, so a click in that time is
                            // also dropped.
                            delay(1000)
                        }

                    }
                    // Clicks arriving while the previous one is still being handled are dropped
                    allCheckImg.setOnClickListener { view ->
                        if (view is AppCompatImageView) {
                            clicks.trySend(view)
                        }
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.appList.removeObservers(this)
        viewModel.selectAll.removeObservers(this)
    }

    override fun onPause() {
        super.onPause()
        // Uses the same list the rows display, including toggles not yet written elsewhere.
        adapter?.let {
            viewModel.saveProxyApps(it.data)
        }
    }

    inner class FilterAdapter(data: MutableList<FilterBean>) :
        BaseBindingAdapter<ProxyFilterItemBinding, FilterBean>(data) {
        override fun convert(
            holder: BaseBindingHolder<ProxyFilterItemBinding>,
            item: FilterBean,
            payloads: List<Any>
        ) {
            // A full bind happens only without a payload; the checkbox payload copies isSelected
            // to the check mark and leaves the icon and name as they are.
            if (payloads.isEmpty()){
                convert(holder, item)

            }else{
                payloads.forEach {
                    if (it is String && it== PAYLOAD_UPDATE_CHECKBOX){
                        AdLogger.log("update checkBox- "+item.isSelected)
                        holder.binding.checkImg.isSelected = item.isSelected
                    }
                }
            }


        }

        override fun convert(
            holder: BaseBindingHolder<ProxyFilterItemBinding>,
            item: FilterBean
        ) {
            holder.binding.apply {
                if (item.appIcon != null) {
                    appIcon.setImageDrawable(item.appIcon)
                } else {
                    // Rows whose icon is null show the launcher image instead.
                    appIcon.setImageResource(R.mipmap.ic_launcher_2)
                }
                appName.text = item.appName ?: getString(R.string.unknown)
                checkImg.isSelected = item.isSelected
            }
        }
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Converts 5 dp to pixels for the screen's density; at density 2.0 this gives 10 px
            // below each row, with no spacing on the other sides.
            val bottomSpacingInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5f, view.resources.displayMetrics
            )
            outRect.set(0, 0, 0, bottomSpacingInPx.toInt())
        }
    }

    override fun initView(binding: ProxyFilterBinding) {
        binding.toolbar.setTitle(getString(R.string.select_proxy_apps))
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.mipmap.ic_return)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun hideLoading() {
        binding.loadingView.visibility = View.GONE
        binding.loadingView.hide()
        loading = false

    }

    private fun showLoading() {
        binding.loadingView.visibility = View.VISIBLE
        binding.loadingView.show()
        loading = true
    }

    companion object{
        private const val PAYLOAD_UPDATE_CHECKBOX : String = "PAYLOAD_UPDATE_CHECKBOX"
    }
}
