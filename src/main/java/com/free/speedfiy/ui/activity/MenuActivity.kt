/*
 * Builds the side menu in code: a vertical list of inflated rows, each opening its screen with a
 * plain Intent, while the action bar's up arrow closes the menu.
 */
package com.free.speedfiy.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.speedfiymax.app.R
import ui.binding.MenuItemBinding

/**
 * The side menu: one row for each screen that only the menu opens.
 */
class MenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Rows appear in the order of these calls.
        addRow(list, R.mipmap.ic_launcher_2, R.string.select_proxy_apps, ProxyFilterActivity::class.java)
        addRow(list, R.mipmap.ic_selected_round, R.string.network_performance, NetPerformActivity::class.java)
        setContentView(list)
    }

    private fun addRow(list: LinearLayout, icon: Int, label: Int, screen: Class<*>) {
        // attachToRoot is true, so inflate already adds the row to list.
        val row = MenuItemBinding.inflate(layoutInflater, list, true)
        row.itemImage.setImageResource(icon)
        row.itemText.setText(label)
        row.root.setOnClickListener {
            startActivity(Intent(this, screen))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks the up press as handled.
        finish()
        return true
    }
}
