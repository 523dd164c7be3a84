package com.free.speedfiy.ui.vm

import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.fragment.awaitTheLists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProxyVModelTest {

    private fun servers(list: List<FirstNode>) = list.flatMap { it.second }.map { it as SecondNode }

    @Test
    fun aPickIsTheOneSelectionOfItsListAndTheHeaderTellsIfItIsTheFastest() {
        awaitTheLists()
        val vm = ProxyVModel()
        val free = D101ProxyManager.freeProxyNodeList
        val pro = D101ProxyManager.proProxyNodeList

        for (server in listOf(servers(free).first { !it.isFast }, servers(free).first { it.isFast })) {
            val group = vm.selectSecondNode(server, false)
            assertSame(free[server.parentPos], group)
            assertEquals(listOf(group), free.filter { it.isSelect })
            assertEquals(listOf(server), servers(free).filter { it.isSelect })
            assertEquals(server.isFast, vm.freeHeaderSelected.value)
        }

        // A whole group: it and its first server; the other list keeps its own selection.
        val freeGroup = free.single { it.isSelect }
        val group = pro.last()
        vm.selectFirstNode(group, pro.lastIndex, true)
        assertEquals(listOf(group), pro.filter { it.isSelect })
        assertEquals(listOf(group.second[0]), servers(pro).filter { it.isSelect })
        assertEquals((group.second[0] as SecondNode).isFast, vm.proHeaderSelected.value)
        assertEquals(listOf(freeGroup), free.filter { it.isSelect })
    }
}
