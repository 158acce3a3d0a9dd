/*
 * Binds country-code rows, each with a letter header. The header is shown only on the first row in
 * data whose pinyin initial matches this row's, so grouping relies on data being sorted by pying.
 */
package com.chat.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.login.entity.CountryCodeEntity

class ChooseCountryCodeAdapter: BaseQuickAdapter<CountryCodeEntity, BaseViewHolder>(R.layout.item_choose_country_code_layout) {
    override fun convert(holder: BaseViewHolder, item: CountryCodeEntity) {
        var code = item.code
        // Drops the first two characters before showing the code after a plus sign, so "0086"
        // shows as "+86"; a code shorter than two characters throws.
        code = code!!.substring(2, code.length)
        holder.setText(R.id.nameTv, item.icon + " " + item.name + "（+$code）")
        val index = holder.bindingAdapterPosition
        val section = getPositionForSection(item.pying!!.substring(0, 1))
        holder.setText(R.id.pyTv, item.pying!!.substring(0, 1))
        // Hides the header unless this row is the one getPositionForSection found, which is the
        // earliest row with the same initial, compared case-insensitively.
        holder.setGone(R.id.pyTv, index != section)
    }
    private fun getPositionForSection(catalog: String): Int {
        for (position in 0 until data.size) {
            val sortStr = data[position].pying!!.substring(0, 1)
            if (catalog.equals(sortStr, ignoreCase = true)) {
                return position
            }
        }

        return -1
    }
}
