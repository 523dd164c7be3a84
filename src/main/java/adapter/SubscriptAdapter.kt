package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.free.speedfiy.entity.PriceBean
import com.speedfiymax.app.R

/**
 * Subscription offers: one row per PriceBean with its name and price.
 */
class SubscriptAdapter(data: MutableList<PriceBean>) :
    BaseQuickAdapter<PriceBean, BaseViewHolder>(R.layout.item_subscript, data) {

    override fun convert(holder: BaseViewHolder, item: PriceBean) {
        holder.setText(R.id.subscriptName, item.name)
        holder.setText(R.id.subscriptPrice, item.price)
        holder.itemView.isSelected = item.selected
    }
}
