/*
 * Shows one list of proxy server groups: the free lists when flagPosition is 0, the pro lists
 * otherwise. initData creates the adapter, adds a header row for the fast server, and observes the
 * node list, the fast server and the header-selected flag. onDestroy removes those same observers.
 * Each click on a group, a server or the header first goes through a refresh check, a dialog shown
 * while connected and a slow-ping dialog. Then dealWithFirstNode or dealWithSecondNode posts a
 * ToggleProxyEvent, sets HomeVModel's server, asks the view model to select the node, repaints the
 * affected rows, records the new last index in ProxyVModel and goes back.
 */
package com.free.speedfiy.ui.fragment

import ab.BaseBindingFragment
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import util.FlagLoader
import log.AdLogger
import snackbar.TopSnackbar
import com.free.d101net.bean.BaseServer
import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.activity.ProxyActivity
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.ui.vm.ProxyVModel
import com.speedfiymax.app.R
import com.chad.library.adapter.base.entity.node.BaseNode
import ui.binding.ProxyListFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import events.ToggleProxyEvent
import ob.NodeAdapter
import org.greenrobot.eventbus.EventBus
import pb.AskCancelDialog
import rb.getLoadRangeColor
import rb.getPingRangeColor
import proxystatus.ProxyStatus

/**
 * Acts as both of the adapter's click listeners. nodeAdapter is lateinit and is assigned only in
 * initData, so initView's calls on it need initData to have run before it.
 */
class ProxyListFragment:BaseBindingFragment<ProxyListFragmentBinding>(), NodeAdapter.FirstClickListener,
    NodeAdapter.SecondClickListener {
    private lateinit var nodeAdapter: NodeAdapter
    /**
     * Holds the actor of the current header binding so the next bindHeaderView can close it before
     * it creates a new one.
     */
    private var headerClickActor: SendChannel<LinearLayout>? = null

    /**
     * The activity's view model is resolved on first use, so it needs an attached ProxyActivity
     * host; any other host makes the cast throw.
     */
    private val viewModel: ProxyVModel by lazy {
        (requireActivity() as ProxyActivity).viewModel
    }

    /**
     * 0 selects the free lists and every other value selects the pro lists; with no arguments or
     * no key the fragment shows the free lists.
     */
    private val flagPosition by lazy {
        arguments?.getInt("FLAG_POSITION")?:0
    }
    
    /**
     * A single dialog is shared by both checks. Each check resets the right button's listener, so
     * the last check shown decides what confirming does.
     */
    private val cancelDialog by lazy {
        AskCancelDialog(requireContext())
    }

    companion object {
        /**
         * Only pos is put into the arguments bundle, under the key that flagPosition reads back
         * lazily.
         */
        fun newInstance(pos: Int,viewModel: ProxyVModel): ProxyListFragment {
            val fragment = ProxyListFragment()
            val bundle = Bundle()
            bundle.putInt("FLAG_POSITION", pos)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(binding: ProxyListFragmentBinding) {
        nodeAdapter.setFirstClickListener(this)
        nodeAdapter.setSecondClickListener(this)
    }


    /**
     * The three pro-side handlers below do the same work as these free-side ones; initData decides
     * which set receives updates. setList replaces the whole adapter list.
     */
    private fun onFirstNodesChanged(newNodes: List<FirstNode>){
        nodeAdapter.setList(newNodes)
    }

    private fun onFirstFastServerChanged(newFast: BaseServer){
        bindHeaderView(newFast)
    }

    /**
     * Does nothing until a header has been added, because headerLayout is null before that.
     */
    private fun onFirstHeaderSelectChanged(selected: Boolean){
        nodeAdapter.headerLayout?.let { headerView->
            headerView.findViewById<AppCompatImageView>(R.id.headerNodeSelect).isSelected = selected
        }
    }

    private fun onSecondNodesChanged(newNodes: List<FirstNode>){
        nodeAdapter.setList(newNodes)
    }

    private fun onSecondFastServerChanged(newFast: BaseServer){
        bindHeaderView(newFast)
    }

    private fun onSecondHeaderSelectChanged(selected: Boolean){
        nodeAdapter.headerLayout?.let { headerView->
            headerView.findViewById<AppCompatImageView>(R.id.headerNodeSelect).isSelected = selected
        }
    }

    /**
     * The order is: block during a refresh, then the connected dialog, then the slow-ping dialog,
     * then select. A null pingFinishedLive value does not block, because only an explicit false
     * shows the tip.
     */
    override fun onClick(secondNode: SecondNode) {
        AdLogger.log("isUpdating -> ${D101ProxyManager.pingFinishedLive.value}")
        if (D101ProxyManager.pingFinishedLive.value == false) {
            showRefreshingTip()
            return
        }
        // Each check returns true when its dialog has taken over, and the dialog's confirm button
        // then runs the selection.
        if(checkNodeIsConnect(secondNode,null,false))return
        if(checkServerStatus(secondNode.baseServer.ping,secondNode,null,false))return
        lifecycleScope.launch {
            dealWithSecondNode(secondNode)
        }
    }

    /**
     * The group's index comes from indexOf in the manager's list and is -1 when that list lacks
     * the group. It is later used as the group's last index.
     */
    override fun onChildClick(firstNode: FirstNode) {
        AdLogger.log("isUpdating -> ${D101ProxyManager.pingFinishedLive.value}")
        if (D101ProxyManager.pingFinishedLive.value == false) {
            showRefreshingTip()
            return
        }
        val index = if(flagPosition == 0){
            D101ProxyManager.freeProxyNodeList.indexOf(firstNode)
        } else {
            D101ProxyManager.proProxyNodeList.indexOf(firstNode)
        }
        if(checkNodeIsConnect(firstNode,index,true))return
        // The ping of the group's first child stands for the whole group, so a group with no
        // children, or whose first child is not a SecondNode, throws here.
        if(checkServerStatus((firstNode.second[0] as SecondNode).baseServer.ping,firstNode,index,true))return
        lifecycleScope.launch {
            dealWithFirstNode(firstNode, index)
        }
    }

    /**
     * Shown whenever a click arrives while the manager reports that pinging is unfinished.
     */
    private fun showRefreshingTip() {
        TopSnackbar.make(binding.root)
            .setMessage("The server is refreshing, please click again later")
            .setDuration(0)
            .setAction("Update Servers", null)
            .show()
    }

    override fun initData() {
        binding.recycler.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // The adapter is created and set up before it is attached, and before any observer
            // below can call setList or headerLayout.
            nodeAdapter = NodeAdapter().also { it.setup() }
            adapter = nodeAdapter
        }
        if(flagPosition == 0){
            D101ProxyManager.let { manager ->
                manager.freeNodesLive.observe(this){ newNodes ->
                    onFirstNodesChanged(newNodes)
                }
                // The header is added only once, and before the fast-server observer is
                // registered. bindHeaderView returns early without a header, so this order gives
                // it a view to fill.
                if(!nodeAdapter.hasHeaderLayout()){
                    val view = layoutInflater.inflate(R.layout.layout_header_view, null, false)
                    nodeAdapter.addHeaderView(view)
                }
                manager.freeFastServerLive.observe(this){ newFast ->
                    onFirstFastServerChanged(newFast)
                }
            }
            viewModel.freeHeaderSelected.observe(this){ selected ->
                onFirstHeaderSelectChanged(selected)
            }
        } else {
            D101ProxyManager.let { manager ->
                manager.proNodesLive.observe(this) { newNodes ->
                    onSecondNodesChanged(newNodes)
                }
                if(!nodeAdapter.hasHeaderLayout()){
                    val view = layoutInflater.inflate(R.layout.layout_header_view, null, false)
                    nodeAdapter.addHeaderView(view)
                }
                manager.proFastServerLive.observe(this) { newFast ->
                    onSecondFastServerChanged(newFast)
                }
            }
            viewModel.proHeaderSelected.observe(this){ selected ->
                onSecondHeaderSelectChanged(selected)
            }
        }

    }


    /**
     * The observers were registered with the fragment as owner, so they are removed per source
     * using that same owner and the same free/pro split as initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(flagPosition == 0){
            D101ProxyManager.run {
                freeNodesLive.removeObservers(this@ProxyListFragment)
                freeFastServerLive.removeObservers(this@ProxyListFragment)
            }
            viewModel.freeHeaderSelected.removeObservers(this@ProxyListFragment)
        } else {
            D101ProxyManager.run {
                proNodesLive.removeObservers(this@ProxyListFragment)
                proFastServerLive.removeObservers(this@ProxyListFragment)
            }
            viewModel.proHeaderSelected.removeObservers(this@ProxyListFragment)
        }

    }
    /**
     * @param isFirstNode 是否是第一层节点的点击
     */
    private fun checkNodeIsConnect(
        baseNode:BaseNode,
        index:Int?,isFirstNode:Boolean
    ):Boolean{
        // While connected, any click is diverted to the dialog and returns true, whichever node
        // was clicked. lastCountry becomes an empty string when HomeVModel holds no server.
        if(ProxyStatus.isConnected()){
            // The connected server is Home's: this list's last index is -1 (or another group)
            // when the connection runs on a server of the other list.
            val lastCountry = HomeVModel.serverHolder.value?.country ?: ""
            // Dismissing before showing resets a dialog that is already open, so it is not
            // stacked.
            if(cancelDialog.isShowing){
                cancelDialog.dismiss()
            }
            cancelDialog.show()
            if(isFirstNode){
                cancelDialog.setCountries(lastCountry, (baseNode as FirstNode).country)
                cancelDialog.binding.rightTxt.setOnClickListener {
                    lifecycleScope.launch {
                        // index is non-null on this path because only onChildClick passes
                        // isFirstNode true, and it always passes an Int.
                        dealWithFirstNode((baseNode as FirstNode),index!!)
                    }
                    cancelDialog.dismiss()
                }
            } else {
                cancelDialog.setCountries(lastCountry,(baseNode as SecondNode).baseServer.country)
                cancelDialog.binding.rightTxt.setOnClickListener {
                    lifecycleScope.launch {
                        dealWithSecondNode(baseNode as SecondNode)
                    }
                    cancelDialog.dismiss()
                }
            }
            return true
        }
        return false
    }

    // Servers with a ping between 500 and 1000 ms need a confirmation before switching
    private fun checkServerStatus(ping:Float,
                                  baseNode:BaseNode,
                                  index:Int?,isFirstNode:Boolean):Boolean{
        // The range is inclusive on both ends. A ping of 500 or 1000 asks for confirmation, while
        // 499.9 or 1200 goes straight to selection.
        if(ping in 500.0..1000.0){
            if(cancelDialog.isShowing){
                cancelDialog.dismiss()
            }
            cancelDialog.show()
            cancelDialog.showSlowTip()
            cancelDialog.binding.rightTxt.setOnClickListener {
                lifecycleScope.launch {
                    if(isFirstNode){
                        dealWithFirstNode((baseNode as FirstNode),index!!)
                    } else {
                        dealWithSecondNode(baseNode as SecondNode)
                    }
                }
                cancelDialog.dismiss()
            }
            return true
        }
        return false
    }

    /**
     * Fills the header from the fast server. Load and ping are truncated by toInt, so a load of
     * 37.8 shows "37%" and a ping of 120.6 shows "120ms"; both colours come from the unrounded
     * values.
     */
    private fun bindHeaderView(server: BaseServer) {
        val headerView = nodeAdapter.headerLayout?:return
        val flag = headerView.findViewById<AppCompatImageView>(R.id.flag)
        flag.setImageBitmap(FlagLoader.loadFlag(headerView.context.assets, server.country))
        val aliasItem = headerView.findViewById<TextView>(R.id.aliasName)
        aliasItem.text = server.alisa_name
        val loadItem = headerView.findViewById<TextView>(R.id.loadValue)
        loadItem.text = "${server.load.toInt()}%"
        loadItem.setTextColor(getLoadRangeColor(headerView.context, server.load))
        val pingItem = headerView.findViewById<TextView>(R.id.pingValue)
        pingItem.text = "${server.ping.toInt()}ms"
        pingItem.setTextColor(getPingRangeColor(headerView.context, server.ping))
        val headerNodeSelect = headerView.findViewById<AppCompatImageView>(R.id.headerNodeSelect)
        // Handles one header click at a time; clicks during the following second are dropped.
        // A rebind closes the former header's actor, so its coroutine ends.
        headerClickActor?.close()
        // The actor's channel has no buffer, so trySend fails while the loop is inside
        // dealHeaderViewClick or delay. That is how the extra clicks get dropped.
        val clickActor = lifecycleScope.actor<LinearLayout>(Dispatchers.Main.immediate) {
            for (clicked in channel) {
                dealHeaderViewClick()
                delay(1000L)
            }
        }
        headerClickActor = clickActor
        headerView.setOnClickListener {
            // Only a LinearLayout root is forwarded; the loop ignores the view it receives.
            if (it is LinearLayout) {
                clickActor.trySend(it)
            }
        }

        // The header is checked when the fast group's selected child is also its fast server. With
        // children A (selected, not fast) and B (fast), the header stays unchecked. If several
        // children are selected, the last one wins. An index of -1 leaves it unchecked.
        val index = if (flagPosition == 0) {
            D101ProxyManager.freeFastIndex
        } else {
            D101ProxyManager.proFastIndex
        }
        AdLogger.log("initHeaderView -> fastIndex: $index")
        var isChecked = false
        if (index != -1) {
            val node = (if (flagPosition == 0) {
                D101ProxyManager.freeProxyNodeList
            } else {
                D101ProxyManager.proProxyNodeList
            })[index]
            node.second.forEach {
                if (it is SecondNode) {
                    if (it.isSelect) {
                        isChecked = it.isFast
                    }
                }
            }
        }
        headerNodeSelect.isSelected = isChecked
    }

    /**
     * Header clicks go through the refresh and connected checks, then select the fast group's fast
     * child directly.
     */
    private fun dealHeaderViewClick(){
        if(D101ProxyManager.pingFinishedLive.value == false){
            showRefreshingTip()
            return
        }
        val index = if(flagPosition == 0){
            D101ProxyManager.freeFastIndex
        } else {
            D101ProxyManager.proFastIndex
        }
        // With no fast server located (index -1) there is no node, and the click does nothing.
        val fastNode = (if(flagPosition == 0){
            // getOrNull also gives null for an index past the end of the list, so a stale fast
            // index is ignored too.
            D101ProxyManager.freeProxyNodeList.getOrNull(index)
        } else {
            D101ProxyManager.proProxyNodeList.getOrNull(index)
        })?.second?.firstOrNull { it is SecondNode && it.isFast} as SecondNode?
        fastNode?:return
        if(checkNodeIsConnect(fastNode,null,false))return
        lifecycleScope.launch {
            dealWithSecondNode(fastNode)
        }
    }

    private suspend fun dealWithFirstNode(node: FirstNode, index: Int) {
        // Every adapter and LiveData call below runs on the main thread; immediate avoids a
        // redispatch when the caller is already there.
        withContext(Dispatchers.Main.immediate) {
            AdLogger.log("dealWithFirstNode -> currentIndex: $index, lastIndex: ${ProxyVModel.lastFreeIndex}")
            // Clicking the group that is already selected and last recorded only toggles the proxy
            // and resets Home's server; it skips reselection and repaint.
            if (index == (if (flagPosition == 0) ProxyVModel.lastFreeIndex else ProxyVModel.lastProIndex) && node.isSelect) {
                EventBus.getDefault().post(ToggleProxyEvent())
                HomeVModel.serverHolder.value = (node.childNode[0] as SecondNode).baseServer
            } else {
                EventBus.getDefault().post(ToggleProxyEvent())
                HomeVModel.serverHolder.value = (node.childNode[0] as SecondNode).baseServer
                val dataJob = async {
                    viewModel.selectFirstNode(node,index,flagPosition != 0)
                }
                dataJob.join()
                dataJob.await()
                // The repaint must span both the new group and the previously selected one. For
                // example, with startPos 10 and 3 children, and the last group at 4, newStart is 4
                // and newCount is 10+3-4+2 = 11.
                val startPos = nodeAdapter.getItemPosition(node)
                val lastProxyIndex =
                    if (flagPosition == 0) ProxyVModel.lastFreeIndex
                    else ProxyVModel.lastProIndex
                if (lastProxyIndex != -1) {
                    val lastProxy = (if (flagPosition == 0) D101ProxyManager.freeProxyNodeList
                    else D101ProxyManager.proProxyNodeList)[lastProxyIndex]
                    val lastProxyStartPos = nodeAdapter.getItemPosition(lastProxy)
                    val newStart = if (startPos > lastProxyStartPos) lastProxyStartPos else startPos
                    val newCount = if (startPos > lastProxyStartPos) {
                        startPos + node.second.size - lastProxyStartPos + 2
                    } else {
                        lastProxyStartPos + lastProxy.second.size - startPos + 2
                    }
                    nodeAdapter.notifyItemRangeChanged(newStart, newCount, NodeAdapter.selectPayload)
                } else {
                    nodeAdapter.notifyItemRangeChanged(startPos, node.second.size + 2, NodeAdapter.selectPayload)
                }
                // The index is recorded only after the repaint, because the repaint above still
                // needs the previous group from lastFreeIndex or lastProIndex.
                if(flagPosition == 0){
                    ProxyVModel.lastFreeIndex = index
                } else {
                    ProxyVModel.lastProIndex = index
                }
            }
            // Both branches leave the list afterwards; nothing happens if the fragment is already
            // detached.
            activity?.onBackPressed()
        }
    }

    private suspend fun dealWithSecondNode(node: SecondNode){
        withContext(Dispatchers.Main.immediate){
            EventBus.getDefault().post(ToggleProxyEvent())
            HomeVModel.serverHolder.value = node.baseServer
            val dataJob = async {
                viewModel.selectSecondNode(node,flagPosition != 0)
            }
            dataJob.join()
            // selectSecondNode returns the group that owns the chosen server, and its adapter
            // position anchors the repaint.
            val newFirstNode = dataJob.await()
            val startPos = nodeAdapter.getItemPosition(newFirstNode)
            val lastProxyIndex = if (flagPosition == 0) ProxyVModel.lastFreeIndex else ProxyVModel.lastProIndex
            if (lastProxyIndex != -1) {
                val lastProxy = (if (flagPosition == 0) D101ProxyManager.freeProxyNodeList else D101ProxyManager.proProxyNodeList)[lastProxyIndex]
                val lastProxyStartPos = nodeAdapter.getItemPosition(lastProxy)
                // When the server stays inside the last selected group, only that group and its
                // two extra rows are repainted.
                if (startPos == lastProxyStartPos) {
                    nodeAdapter.notifyItemRangeChanged(startPos, newFirstNode.second.size + 2, NodeAdapter.selectPayload)
                } else {
                    val newStart = if (startPos > lastProxyStartPos) lastProxyStartPos else startPos
                    // The span is computed as in dealWithFirstNode: with the new group at 4
                    // holding 2 children and the last group at 9 holding 3, newStart is 4 and
                    // newCount is 9+3-4+2 = 10.
                    val newCount = if (startPos > lastProxyStartPos) {
                        startPos + newFirstNode.second.size - lastProxyStartPos + 2
                    } else {
                        lastProxyStartPos + lastProxy.second.size - startPos + 2
                    }
                    nodeAdapter.notifyItemRangeChanged(newStart, newCount, NodeAdapter.selectPayload)
                }
            } else {
                nodeAdapter.notifyItemRangeChanged(startPos, newFirstNode.second.size + 2, NodeAdapter.selectPayload)
            }
            // The server's parentPos becomes the last index, after the repaint has used the old
            // value.
            if (flagPosition == 0) {
                ProxyVModel.lastFreeIndex = node.parentPos
            } else {
                ProxyVModel.lastProIndex = node.parentPos
            }
            activity?.onBackPressed()
        }

    }

}
