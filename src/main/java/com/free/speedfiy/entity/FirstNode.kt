package com.free.speedfiy.entity

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A country group of the server list. Its children (`second`, also `childNode`) are SecondNodes;
 * isSelect marks the group that holds the chosen server.
 */
class FirstNode(
    var isSelect: Boolean,
    val second: MutableList<BaseNode>,
    val country: String
) : BaseExpandNode() {

    override val childNode: MutableList<BaseNode>
        get() = second

    /** BaseExpandNode's isExpanded under the name the list builder uses. */
    var expanded: Boolean
        get() = isExpanded
        @JvmName("setExpandedState")
        set(value) {
            isExpanded = value
        }

    override fun toString() = "FirstNode(country=$country, isSelect=$isSelect, servers=${second.size})"
}
