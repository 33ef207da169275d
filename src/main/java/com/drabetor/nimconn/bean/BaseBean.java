/*
 * Lets subclasses print themselves as fastjson JSON, and parses JSON text into any given class.
 */
package com.drabetor.nimconn.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static Object parse(String str, Class objClass) {
        return JSON.parseObject(str, objClass);
    }
}
