/*
 * Collects what one HTTP call needs: a URL, form parameters, headers, optional file paths and a
 * request type that starts as POST. Parameter and header values are stored as text through
 * String.valueOf, so a null value becomes the text "null".
 */
package com.drabetor.nimconn.conn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    private Map<Object, Object> nameValuePair = new HashMap<Object, Object>();
    private Map<String, String> urlHeaderMap = new HashMap<>();
    private String strUrl;
    /**
     * Stays null until setFilePathList is called.
     */
    private List<String> filePathList;
    private RequestType requestType;

    public Request() {
        nameValuePair.clear();
        urlHeaderMap.clear();
        strUrl = "";
        // A new request is POST until setRequestType picks another type.
        setRequestType(RequestType.Request_HttpPost);
    }

    public void setUrl(String url) {
        strUrl = url;
    }

    public String getUri() {
        return strUrl;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    public RequestType getRequestType() {
        return requestType;
    }


    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }


    public void put(String key, Object val) {
        // Stored as text: put("page", 2) stores "2". A repeated key overwrites the earlier value.
        nameValuePair.put(key, String.valueOf(val));
    }

    public void putHeader(String key, Object val) {
        urlHeaderMap.put(key, String.valueOf(val));
    }

    public void putCommandId(int commandId) {
        // Sends the id under the key "CommandID", e.g. 11 is stored as "11".
        put(FieldClassBase.FIELD_COMMANDID, commandId);
    }

    public Map<Object, Object> getParam() {
        // Returns the live map, so changes made by the caller show in this request.
        return nameValuePair;
    }

    public Map<String, String> getUrlHeaderMap() {
        return urlHeaderMap;
    }

    /**
     * 请求类型
     */
    public enum RequestType {
        Request_HttpPost, Request_HttpFileDEF, Request_HttpFileDFS, Request_HttpGet, Request_HttpSnailDFS
    }

}
