/*
 * Picks the base API address from the server environment, using the test address only for TEST,
 * and builds the chat room address by appending a path segment.
 */
package com.drabetor.config;

public class DemoServers {
    private static final String API_SERVER = "https://app.netease.im/api/"; // api
    private static final String API_SERVER_TEST = "http://apptest.netease.im/api/"; // api 测试

    public static String apiServer() {
        return ServerConfig.testServer() ? API_SERVER_TEST : API_SERVER;
    }

    public static String chatRoomAPIServer() {
        return apiServer() + "chatroom/";
    }

}
