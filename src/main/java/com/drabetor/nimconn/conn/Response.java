/*
 * Wraps a server reply: setEntity stores the raw JSON text and parses it into dataMap, from which
 * the getters read returncode, returnmsg, service and CommandID. For returncode, service and
 * CommandID a value held in the field wins over the parsed one, while getReturnmsg prefers the
 * parsed value. Other helpers turn a keyed value, or the whole entity, into beans or lists through
 * JsonTools. Until setEntity runs, the keyed getters find nothing.
 */
package com.drabetor.nimconn.conn;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    /**
     * Keys of the parsed reply; it becomes null when the entity text does not parse.
     */
    private Map<Object, Object> dataMap = new HashMap<Object, Object>();
    private String entity;// 数据部分
    // 消息提示
    private String returnmsg;
    // 返回码
    private String returncode;
    // 服务端代號
    private String service;
    // 命令字
    private String CommandID;
    // 传送文件名
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * 把参数entity的字符串转换为json对象
     */
    private void init() {
        // A null or empty entity leaves the map and codes unchanged.
        if (entity == null || entity.length() <= 0) {
            return;
        }
        // Parsing happens only while the map is null or empty, so a filled map is kept across
        // later setEntity calls.
        if (dataMap == null || dataMap.size() <= 0) {
            dataMap = JsonTools.getBeanMapObject(entity);
        }
        // A body that does not parse is a failure; a body without returncode counts as code 0,
        // which isSuccess treats as success.
        if (dataMap == null) {
            // Example: entity "abc" leaves dataMap null, so getReturncode gives -1 and isSuccess
            // is false.
            returnmsg = "数据格式出现错误!";
            returncode = "-1";
        } else if (get("returncode") == null) {
            returncode = "0";
        }
    }

    /**
     * 获取返回结果中的key对应的值
     *
     * @param key
     * @return
     */
    public Object get(String key) {
        // Guards against the null map left by a failed parse.
        return dataMap != null ? dataMap.get(key) : null;
    }

    /**
     * 解析entity json对象转换为clazz指定的指定类型
     *
     * @param clazz
     * @return
     */
    public Object parseObjectByData(Class<?> clazz) {
        if (entity == null || entity.length() <= 0) {
            return null;
        }
        // Parses the whole entity text, not a nested "data" key.
        return JsonTools.getBean(entity,clazz);
    }

    /**
     * 解析entity json对象转换为clazz指定的指定类型列表
     *
     * @param clazz
     * @return
     */
    public List<?> parseListByData(Class<?> clazz) {
        if (entity == null || entity.length() <= 0) {
            return null;
        }
        return JsonTools.getBeanList(entity, clazz);
    }

    /**
     * 根据关键字从实体中获取数据，并将json对象转换为指定类型
     *
     * @param key
     * @param clazz
     * @return
     */
    public Object getObjectWhitKey(String key, Class<?> clazz) {
        // Re-serializes the parsed value and parses it as clazz; if that yields nothing, it falls
        // back to parsing the value's own toString text.
        Object object = JsonTools.getBean(JsonTools.getJsonString(get(key)),clazz);

        if (object == null && get(key) != null) {
            object = JsonTools.getBean(get(key).toString(),clazz);
        }
        return object;
    }

    /**
     * 根据关键字从Response中获取对应的json对象转换为列表
     *
     * @param key
     * @param clazz
     * @return
     */
    public <T> List<T> getListWithKey(Object key, Class<T> clazz) {
        // The key is cast to String, so a key of any other type throws ClassCastException.
        List<T> models = JsonTools.getBeanList(JsonTools.getJsonString(get((String) key)),clazz);
        if (models == null && get((String) key) != null) {
            models = JsonTools.getBeanList(get((String) key).toString(),clazz);
        }
        if (models != null) {
            // Walks backwards so removing an element does not shift entries still to be checked;
            // e.g. [a, null, b] loses index 1 only.
            for (int i = models.size() - 1; i >= 0; i--) {
                if (models.get(i) == null) {
                    models.remove(i);
                }
            }
        }
        return models;
    }

    public void setEntity(String entity) {
        this.entity = entity;
        // Parses on every call, so codes reflect the new entity unless a map already existed.
        init();
    }


    public String getReturnmsg() {
        // The parsed value is cast to String and wins over the field; the field serves only when
        // the key is absent.
        return get("returnmsg") == null ? returnmsg : ((String) get("returnmsg"));
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }


    public int getReturncode() {
        // The parsed code is cached in the field on first read, so a later setReturncode overrides
        // it.
        returncode = returncode == null && get("returncode") != null ? get("returncode").toString() : returncode;
        try {
            // Trims first: " 200 " gives 200; empty or non-numeric text gives -1.
            return !TextUtils.isEmpty(returncode) ? Integer.valueOf(returncode.trim()) : -1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }
    public boolean isSuccess(){
        // Both 0 and 200 count as success.
        return 0 == getReturncode() || 200== getReturncode();
    }
    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }


    public int getService() {
        // Unlike returncode, the text is not trimmed, so " 3" fails to parse and gives -1.
        service = service == null && get("service") != null ? get("service").toString() : service;
        try {
            return !TextUtils.isEmpty(service) ? Integer.parseInt(service) : -1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCommandID() {
        CommandID = CommandID == null && get("CommandID") != null ? get("CommandID").toString() : CommandID;
        // Falls back to the lowercase-initial key commandID when CommandID is absent; the first
        // one found is cached.
        CommandID = CommandID == null && get("commandID") != null ? get("commandID").toString() : CommandID;
        try {
            return !TextUtils.isEmpty(CommandID) ? Integer.parseInt(CommandID) : -1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void setCommandID(String commandID) {
        CommandID = commandID;
    }

    /**
     * 获取关键字对应的map对象
     *
     * @param key
     * @return
     */
    public Map<Object, Object> getMapObject(String key) {
        // Unchecked cast: a nested JSON object works since it is a Map, while any other value
        // throws ClassCastException.
        return (Map<Object, Object>) get(key);
    }

    /**
     * 获取key-mapkey对应的value的值
     *
     * @param key
     * @param mapKey
     * @return
     */
    public Object getValueForMapWithKey(String key, String mapKey) {
        // Returns null when the key is missing or the reply did not parse.
        Map<Object, Object> map = getMapObject(key);
        if (map != null) {
            return map.get(mapKey);
        }
        return null;
    }
}
