/*
 * Holds which group and server are selected in the free and pro lists. The selection is stored as
 * isSelect flags on the nodes of D101ProxyManager's lists, and each header LiveData tells whether
 * the chosen server is the fast one.
 */
package com.free.speedfiy.ui.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.free.speedfiy.manager.D101ProxyManager

/**
 * Selection state of the server lists. The selected group indexes live in the companion so they
 * outlive the screen; D101ProxyManager resets them after every load. Call on the main thread.
 */
class ProxyVModel : ViewModel() {

    /** True when the selected free server is the fast one the free header shows. */
    val freeHeaderSelected = MutableLiveData<Boolean>()

    /** True when the selected pro server is the fast one the pro header shows. */
    val proHeaderSelected = MutableLiveData<Boolean>()

    /** Selects a whole group: the group and its first server become the selection of that list. */
    fun selectFirstNode(node: FirstNode, index: Int, isPro: Boolean) {
        // An empty group gives no server, so the header flag becomes false.
        val server = node.second.firstOrNull() as SecondNode?
        select(node, server, isPro)
    }

    /** Selects one server and its group; returns the group. */
    fun selectSecondNode(node: SecondNode, isPro: Boolean): FirstNode {
        // parentPos must be a valid index into this list.
        val parent = nodes(isPro)[node.parentPos]
        select(parent, node, isPro)
        return parent
    }

    private fun nodes(isPro: Boolean): List<FirstNode> =
        if (isPro) D101ProxyManager.proProxyNodeList else D101ProxyManager.freeProxyNodeList

    private fun select(group: FirstNode, server: SecondNode?, isPro: Boolean) {
        // Every flag of this list is cleared first, so at most one group and one server stay
        // selected; the other list is untouched.
        nodes(isPro).forEach { first ->
            first.isSelect = false
            first.second.forEach { if (it is SecondNode) it.isSelect = false }
        }
        group.isSelect = true
        server?.isSelect = true
        (if (isPro) proHeaderSelected else freeHeaderSelected).value = server?.isFast == true
    }

    companion object {
        /** Index of the selected free group, −1 for none. */
        var lastFreeIndex = -1

        /** Index of the selected pro group, −1 for none. */
        var lastProIndex = -1
    }
}
