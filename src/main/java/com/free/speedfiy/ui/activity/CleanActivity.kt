/*
 * Shows a randomly generated junk size counting down to zero, then leaves the screen. initData
 * creates the adapter whose callback finishes the activity. initView animates on a lifecycle-bound
 * coroutine and then calls the adapter's backPressed, or the default back handling if the adapter
 * is null.
 */
package com.free.speedfiy.ui.activity

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.lifecycle.lifecycleScope
import com.free.d101ads.adapter.ForExtraCheckAdapter
import com.free.d101base.base.BaseBindingActivity
import ui.binding.ActivityCleanBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CleanActivity : BaseBindingActivity<ActivityCleanBinding>() {

    private var adapter: ForExtraCheckAdapter? = null
    override fun initView(binding: ActivityCleanBinding) {
        lifecycleScope.launch {
            // The step count is even, from 8 to 14, so the whole animation, including the final
            // pause, lasts 4.5 to 7.5 seconds.
            val num = (4..7).random() * 2
            val totalJunkSize = generateRandomSize()
            for (index in 0 until num) {
                binding.tvCleanSize.text = buildSizeSpan(totalJunkSize, num, index)
                delay(500)
            }
            binding.tvCleanSize.text = buildSizeSpan(totalJunkSize, num, num)
            delay(500)
            adapter?.apply { backPressed() } ?: super.onBackPressed()
        }
    }

    private fun generateRandomSize(): Long {
        // The clock gives 0 to 1023 MB and the random part adds 0, 1024 or 2048, so the total is
        // below 3072 MB.
        val mb = System.currentTimeMillis() % 1024
        val gb = (0..2).random() * 1024
        return gb + mb
    }

    private fun buildSizeSpan(totalJunkSize: Long, i: Int, currentNum: Int) =
        SpannableStringBuilder().apply {
            // With integer division, 2100 MB over 8 steps removes 262 per step, so step 1 shows
            // 1838 MB, which prints as 1.79 GB. At the last step 4 MB would remain, so that case
            // is forced to 0.
            val sizeValue = totalJunkSize - (totalJunkSize / i) * currentNum
            val sizeText = when {
                currentNum == i -> {
                    "0".also {
                        append("0 MB")
                    }
                }

                sizeValue < 1024 -> {
                    sizeValue.toString().also {
                        append("$it MB")
                    }
                }

                else -> {
                    String.format("%1\$.2f", sizeValue / 1024f).also {
                        append("$it GB")
                    }
                }
            }
            setSpan(
                RelativeSizeSpan(2.0f),
                0,
                sizeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

    override fun initData() {
        adapter = ForExtraCheckAdapter(lifecycleScope, this) {
            finish()
        }
    }

}
