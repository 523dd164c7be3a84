package com.free.speedfiy.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.free.d101net.bean.BaseServer

/**
 * One server row under a country group; parentPos is the group's index in its list, and fast marks
 * the list's fastest server (the one the header shows).
 */
class SecondNode(
    var isSelect: Boolean,
    val baseServer: BaseServer,
    val parentPos: Int
) : BaseNode() {

    var fast = false

    val isFast get() = fast

    override val childNode: MutableList<BaseNode>? = null

    override fun toString() = "SecondNode(server=${baseServer.alisa_name}, isSelect=$isSelect, fast=$fast)"
}
