package com.chat.uikit

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.chat.base.base.WKBaseActivity
import com.chat.base.ui.Theme
import com.chat.uikit.databinding.ActTabMainBinding
import com.chat.uikit.chat.manager.WKIMUtils
import com.chat.uikit.databinding.TabItemBinding
import com.chat.uikit.fragment.ChatFragment
import com.chat.uikit.fragment.MyFragment

/**
 * 主页：底部标签栏，每个标签一个 Fragment。
 */
class TabActivity : WKBaseActivity<ActTabMainBinding>() {

    private val tabs = listOf<Pair<Int, () -> Fragment>>(
        R.string.tab_chats to { ChatFragment() },
        R.string.tab_me to { MyFragment() },
    )
    private val tabViews = mutableListOf<TabItemBinding>()

    override fun getViewBinding(): ActTabMainBinding = ActTabMainBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        // 登录后、或带着已保存的登录信息启动时进入这里：连接 IM
        WKIMUtils.getInstance().initIMLogin(this)
        tabs.forEachIndexed { index, (title, _) ->
            val item = TabItemBinding.inflate(layoutInflater, wkVBinding.tabBar, false)
            item.tabText.setText(title)
            item.root.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            item.root.setOnClickListener { select(index) }
            wkVBinding.tabBar.addView(item.root)
            tabViews.add(item)
        }
        if (savedInstanceState == null) select(0)
    }

    private fun select(index: Int) {
        tabViews.forEachIndexed { i, item ->
            item.tabText.isSelected = i == index
            item.tabText.setTextColor(if (i == index) Theme.colorAccount else getColor(R.color.tab_normal))
        }
        val tag = "tab_$index"
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        fm.fragments.forEach { if (it.tag != tag) tx.hide(it) }
        val existing = fm.findFragmentByTag(tag)
        if (existing == null) tx.add(R.id.tabContent, tabs[index].second(), tag) else tx.show(existing)
        tx.commitNow()
    }
}
