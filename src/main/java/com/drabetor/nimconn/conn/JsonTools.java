/*
 * Wraps fastjson behind static helpers that turn JSON text into string lists, beans, bean lists or
 * maps, and objects back into JSON text. The parsing helpers first return null for null or empty
 * input; most also catch any exception, log its message under the tag "waiter" and return null. A
 * caller therefore sees null both for empty input and for text that does not parse. Response feeds
 * raw reply text through getBeanMapObject and later re-serializes values with getJsonString before
 * parsing them again.
 */
package com.drabetor.nimconn.conn;

import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class JsonTools {

    /**
     * @param javaString
     * @return
     * @Description:json格式字符串转列表字符串
     */
    public static List<String> getStringList(String javaString) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches fastjson.
        if (TextUtils.isEmpty(javaString))
            return null;
        try {
            // Example: ["a","b"] yields a two-element list holding a and b.
            return JSON.parseArray(javaString, String.class);
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * @param <T>
     * @param javaString
     * @return
     * @Description:json格式字符串转对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String javaString, Class<T> beanClass) {
        if (TextUtils.isEmpty(javaString))
            return null;
        try {
            // Returns null on empty input, malformed text or a value that cannot map to beanClass.
            return JSON.parseObject(javaString, beanClass);
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * @param <T>
     * @param javaString
     * @return
     * @Description:json格式字符串转分页对象数据
     */
    public static <T> PdfDocument.Page getPageList(String javaString, Class<T> clazz) {
        if (TextUtils.isEmpty(javaString))
            return null;
        return null;
    }


    /**
     * @param javaBean
     * @return
     * @Description:对象转json字符串
     */
    public static String getJsonString(Object javaBean) {
        // A null object gives "" rather than null; getBean then treats that "" as empty and
        // returns null.
        if (javaBean == null)
            return "";
        try {
            return JSON.toJSONString(javaBean);
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        // Reached only when serialization throws, so a failure gives null while a null object
        // gives "".
        return null;
    }


    /**
     * @param <T>
     * @param javaString
     * @param beanClass
     * @return
     * @Description:json格式字符串转列表
     */
    public static <T> List<T> getBeanList(String javaString, Class<T> beanClass) {
        if (TextUtils.isEmpty(javaString))
            return null;
        try {
            return JSON.parseArray(javaString, beanClass);
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * @param javaString
     * @return
     * @Description:转换为map列表
     */
    public static List<Map<String, Object>> getBeanMapList(String javaString) {
        if (TextUtils.isEmpty(javaString))
            return null;
        try {
            // The anonymous TypeReference subclass keeps the generic type at runtime, so fastjson
            // knows the target is a list of maps.
            return JSON.parseObject(
                    javaString, new TypeReference<List<Map<String, Object>>>() {
                    });
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * @param javaString
     * @return
     * @Description:转换为map
     */
    public static Map<Object, Object> getBeanMapObject(String javaString) {
        if (TextUtils.isEmpty(javaString))
            return null;
        try {
            // Nested JSON objects become fastjson JSONObject values, which implement Map;
            // Response.getMapObject relies on that for its cast.
            return JSON.parseObject(
                    javaString, new TypeReference<Map<Object, Object>>() {
                    });
        } catch (Exception e) {
            Log.e("waiter", e.getLocalizedMessage());
        }
        return null;
    }

}
