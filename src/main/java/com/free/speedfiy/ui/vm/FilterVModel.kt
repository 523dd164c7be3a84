/*
 * Backs a per-app proxy selection screen. loadAllAppInfo builds a FilterBean for each installed
 * package and posts the list to appList. toggleItem and setAllSelected change the caller's list in
 * place, and saveProxyApps writes the selected package names to the proxy repository. Only
 * toggleItem updates selectAll; setAllSelected leaves it as it was.
 */
package com.free.speedfiy.ui.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.core.uniteproxy.UniteProxyManager
import com.free.d101base.expand.app
import com.free.d101base.expand.globalScope
import com.free.d101base.expand.sp
import com.free.speedfiy.entity.FilterBean
import com.free.speedfiy.manager.D101FilterManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import log.AdLogger

class FilterVModel : ViewModel() {

    val appList = MutableLiveData<MutableList<FilterBean>>()
    val selectAll = MutableLiveData<Boolean>()

    /**
     * 刷新全选开关
     * @param selected 当前项选状态
     * @param data 所有项的选中状态
     */
    private fun refreshSelectAll(selected: Boolean, data: MutableList<FilterBean>) {
        // Selecting an item may complete the set, so any unselected item returns early and leaves
        // selectAll unchanged; with three items where one is false, nothing is posted.
        if (selected) {//选中时判断是否全选
            for (filterBean in data) {
                if (!filterBean.isSelected) {//未全选
                    return
                }
            }
            selectAll.postValue(true)
        } else {//未选中时状态必然为关
            // Deselecting any item means the list can no longer be fully selected.
            selectAll.postValue(false)
        }
    }

    /**
     * 修改条目项选择状态
     */
    suspend fun toggleItem(position: Int,data: MutableList<FilterBean>) {
        // position must be a valid index into data, or this throws.
        AdLogger.log("current item select is ${data[position].isSelected}, item bean is ${data[position]}, position is $position")

        val selectState = !data[position].isSelected
        data[position].isSelected = selectState

        refreshSelectAll(selectState,data)
    }

    /**
     * 加载所有应用信息
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun loadAllAppInfo(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            val proxies = UniteProxyManager.proxyRepository.queryInstalledAppsProxy(app)
            val pm = app.packageManager
            val apps = pm.getInstalledPackages(0)
            // When the flag is true, which is its default, every app is marked selected whatever
            // the stored proxy set holds.
            val selectAll = sp.getBoolean("SELECT_ALL_PROXY", true)
            val infos = ArrayList<FilterBean>()
            // Inside the loop, app is the PackageInfo and shadows the global app.
            for (app in apps) {
                infos.add(FilterBean(
                    app.applicationInfo.loadLabel(pm).toString(),
                    if (selectAll) true else proxies.contains(app.packageName),
                    app.applicationInfo.loadIcon(pm),
                    app.packageName))
            }
            // postValue is used because this runs on the IO dispatcher.
            appList.postValue(infos)
        }

    fun setAllSelected(selected: Boolean, data: MutableList<FilterBean>) {
        for (datum in data) {
            datum.isSelected = selected
        }
    }

    fun saveProxyApps(data: List<FilterBean>) : Job{
        // Launched on globalScope, so the save still finishes after the ViewModel is cleared.
        return globalScope.launch(Dispatchers.IO) {
            val packages = HashSet<String>()
            for (app in data) {
                if (app.isSelected) {
                    // Entries with a null package name are skipped.
                    packages.add(app.appPackageName ?: continue)
                }
            }
            if (sp.getBoolean("IS_BLOCK_SELF", false)) {
                // Outside the loop, app is the global one again, so this drops this app's own
                // package along with the filter list.
                packages.remove(app.packageName)
                packages.removeAll(D101FilterManager.filterPackages.toList())

            }
            UniteProxyManager.proxyRepository.updateProxyApps(
                app,
                packages
            )
        }
    }
}
