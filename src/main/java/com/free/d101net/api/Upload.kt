/*
 * Turns ping results and proxy-connection status into request bodies stamped with device and app
 * fields, and posts them through a lazily made UploadApi. Each builder fills an org.json
 * JSONObject, serializes it to text, and parses that text with GsonUtils.gson into the Gson
 * JsonObject that the upload calls take. Device fields and the timestamp are read fresh on every
 * build.
 */
package com.free.d101net.api

import com.free.d101base.expand.andId
import com.free.d101base.expand.countryCode
import com.free.d101base.expand.language
import com.free.d101base.expand.pkgName
import com.free.d101base.expand.sdkVersion
import com.free.d101base.expand.simCountryIso
import com.free.d101base.expand.simOperator
import com.free.d101base.expand.sp
import com.free.d101base.expand.verCode
import com.free.d101base.expand.isUseVpn
import com.free.d101base.utils.GsonUtils
import com.free.d101net.bean.ProxyStatusBean
import com.free.d101net.bean.UploadPingBean
import com.free.d101net.retrofit
import service.UploadApi
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

/** 数据上传相关API服务 */
val uploadApi: UploadApi by lazy { retrofit.create(UploadApi::class.java) }

/** 构建上传Ping的JsonObject对象 */
internal fun buildUploadPingJson(uploadPingList: List<UploadPingBean>?): JsonObject {
    val json = JSONObject().apply {
        put("andId", andId)
        put("pkgName", pkgName)
        put("systemVer", sdkVersion)
        put("appVer", verCode)
        put("countryCode", countryCode)
        put("useVpn", isUseVpn)
        put("language", language)
        put("simOperator", simOperator)
        put("simCountryIso", simCountryIso)
        // Taken per call, so each upload carries the moment its own body was built.
        put("time", System.currentTimeMillis())
        put("adId", sp.getString("ADVERTISING_ID", ""))
    }
    
    val array = JSONArray()
    // A null list skips the loop, so null and empty both give "statusInfo": []. Two beans give two
    // objects in list order. A null bean field drops that key, because org.json removes a mapping
    // when it is put with null.
    uploadPingList?.forEach { bean ->
        val obj = JSONObject().apply {
            put("host", bean.serverIp)
            put("ping", bean.pingTime)
            put("usage", bean.usage)
            put("country", bean.serverCountry)
            put("alias", bean.serverAlias)
        }
        array.put(obj)
    }
    json.put("statusInfo", array)
    
    // The round trip through a string converts the org.json tree into a Gson JsonObject, keeping
    // numbers, booleans and strings as their JSON kinds.
    return GsonUtils.gson
        .fromJson(json.toString(), GsonUtils.getParameterizedType(JsonObject::class.java))
}

/**
 * 提交Ping的延迟数据
 * @param uploadPingList Ping延迟数据列表
 */
suspend fun uploadPingData(uploadPingList: List<UploadPingBean>?) =
    uploadApi.postPingData(buildUploadPingJson(uploadPingList))

/** 构建上传代理状态时的JsonObject对象 */
internal fun buildProxyStatusJson(bean: ProxyStatusBean): JsonObject {
    val json = JSONObject().apply {
        put("andId", andId)
        put("countryCode", countryCode)
        put("language", language)
        put("pkgName", pkgName)
        put("simOperator", simOperator)
        put("systemVer", sdkVersion)
        put("simCountryIso", simCountryIso)
        put("appVer", verCode)
        // "-" is used when no IP is stored under this key. Unlike the ping body, this one has no
        // time or useVpn fields.
        put("userIp", sp.getString("S_P_I_P", "-"))
        put("adId", sp.getString("ADVERTISING_ID", ""))
    }
    
    // 构建 connectInfos
    val connectInfos = JSONObject().apply {
        put("protocol", bean.protocol)
        put("ping", bean.ping)
        put("host", bean.host)
        put("country", bean.country)
        put("alias", bean.alias)
    }
    
    // 构建 portList
    val portList = JSONArray()
    // Each port becomes one object in list order. An empty portList still writes "portList": []
    // inside connectInfos.
    bean.portList.forEach { portBean ->
        val portJson = JSONObject().apply {
            put("port", portBean.port)
            put("state", portBean.state)
            put("connectTime", portBean.connectTime)
            put("type", portBean.type)
        }
        portList.put(portJson)
    }
    connectInfos.put("portList", portList)
    // Final shape: the device fields at the top level, plus connectInfos holding protocol, ping,
    // host, country, alias and the portList array.
    json.put("connectInfos", connectInfos)
    
    return GsonUtils.gson
        .fromJson(json.toString(), GsonUtils.getParameterizedType(JsonObject::class.java))
}

/**
 * The body is built synchronously before the post suspends, and whatever postProxyStatus returns
 * is passed straight back.
 */
suspend fun uploadProxyStatus(bean: ProxyStatusBean) =
    uploadApi.postProxyStatus(buildProxyStatusJson(bean))
