/*
 * Shows the two-level server list through BaseNodeAdapter. getItemType maps each node to a
 * provider: FirstProvider draws group rows and SecondProvider draws server rows. Clicks go to the
 * two listeners the screen sets, while the adapter handles expansion itself. A rebind with
 * payloads refreshes only the selection checks.
 */
package ob

import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.speedfiymax.app.R
import rb.getLoadRangeColor
import rb.getPingRangeColor
import util.FlagLoader

/**
 * The server list: country groups (FirstNode) that expand into their servers (SecondNode).
 * Clicking a group row expands or collapses it; its check selects the whole group
 * (FirstClickListener). Clicking a server row selects that server (SecondClickListener).
 * Call setup() once before use.
 */
class NodeAdapter : BaseNodeAdapter() {

    interface FirstClickListener {
        fun onChildClick(firstNode: FirstNode)
    }

    interface SecondClickListener {
        fun onClick(secondNode: SecondNode)
    }

    private var firstClickListener: FirstClickListener? = null
    private var secondClickListener: SecondClickListener? = null

    fun setFirstClickListener(listener: FirstClickListener) {
        firstClickListener = listener
    }

    fun setSecondClickListener(listener: SecondClickListener) {
        secondClickListener = listener
    }

    fun setup() {
        // Providers must be registered before the list is shown, since each row is built by the
        // provider of its type.
        addNodeProvider(FirstProvider())
        addNodeProvider(SecondProvider())
    }

    /**
     * Every node that is not a FirstNode is drawn as a server row.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if (data[position] is FirstNode) FIRST_TYPE else SECOND_TYPE

    private inner class FirstProvider : BaseNodeProvider() {
        override val itemViewType = FIRST_TYPE
        override val layoutId = R.layout.item_first_node

        init {
            // Registers the check so that clicks on it go to onChildClick instead of onClick.
            addChildClickViewIds(R.id.firstSelect)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as FirstNode
            // The flag comes from the group, and the name from its first server when there is one.
            val server = (node.second.firstOrNull() as SecondNode?)?.baseServer
            helper.setImageBitmap(R.id.firstFlag, FlagLoader.loadFlag(context.assets, node.country))
            // Falls back to the group's country when the first server is missing or its
            // country_name is null or empty.
            helper.setText(R.id.firstCountry, server?.country_name?.ifEmpty { null } ?: node.country)
            // The arrow is turned half a circle while the group is expanded.
            helper.getView<View>(R.id.firstArrow).rotation = if (node.expanded) 180f else 0f
            helper.getView<View>(R.id.firstSelect).isSelected = node.isSelect
        }

        /**
         * Called for a rebind with payloads such as selectPayload; only the check is refreshed,
         * and the flag, name and arrow stay as they were.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
            helper.getView<View>(R.id.firstSelect).isSelected = (item as FirstNode).isSelect
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // The row itself toggles expansion; selecting the group needs the check.
            expandOrCollapse(position)
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            firstClickListener?.onChildClick(data as FirstNode)
        }
    }

    private inner class SecondProvider : BaseNodeProvider() {
        override val itemViewType = SECOND_TYPE
        override val layoutId = R.layout.item_second_node

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as SecondNode
            val server = node.baseServer
            helper.setText(R.id.secondAlias, server.alisa_name)
            // Load and ping are truncated, not rounded: a load of 42.7 shows "42%" and a ping of
            // 85.9 shows "85ms".
            helper.setText(R.id.secondLoad, "${server.load.toInt()}%")
            helper.setTextColor(R.id.secondLoad, getLoadRangeColor(context, server.load))
            helper.setText(R.id.secondPing, "${server.ping.toInt()}ms")
            helper.setTextColor(R.id.secondPing, getPingRangeColor(context, server.ping))
            helper.getView<View>(R.id.secondSelect).isSelected = node.isSelect
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
            helper.getView<View>(R.id.secondSelect).isSelected = (item as SecondNode).isSelect
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // A click anywhere on a server row selects it; no child views are registered here.
            secondClickListener?.onClick(data as SecondNode)
        }
    }

    companion object {
        /** Payload of a change that only moves the selection. */
        const val selectPayload = 1001

        private const val FIRST_TYPE = 1
        private const val SECOND_TYPE = 2
    }
}
