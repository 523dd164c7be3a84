/*
 * Holds one shared Gson with default settings and builds reflective Type objects, such as List<T>,
 * for parsing generic JSON where a class literal cannot carry type arguments.
 */
package com.free.d101base.utils

import com.google.gson.Gson
import java.lang.reflect.Type
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object GsonUtils {

    // 懒加载的单例 Gson 对象
    val gsonCreator: Gson by lazy {
        GsonBuilder().create()
    }

    /**
     * 缓存的 Gson 实例
     */
    val gson: Gson = gsonCreator

    /**
     * 获取 List<T> 类型
     * @param type List 中的元素类型
     * @return List<T> 的 Type
     */
    fun getListType(type: Type): Type {
        return TypeToken.getParameterized(List::class.java, type).type
    }

    /**
     * 获取 ParameterizedType（参数化类型）
     * @param rawType 原始类型
     * @param typeArguments 类型参数
     * @return ParameterizedType
     */
    fun getParameterizedType(rawType: Type, vararg typeArguments: Type): Type {
        return TypeToken.getParameterized(rawType, *typeArguments).type
    }
}
