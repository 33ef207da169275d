/*
 * Lists the three server environments, each with a one-letter tag, and reports whether the
 * environment fixed in ServerEnvs is TEST.
 */
package com.drabetor.config;

/**
 * 服务器配置
 */
public final class ServerConfig {
    public enum ServerEnv {
        TEST("t"), // 测试服
        PRE_REL("p"), // 预发布服
        REL("r");   // 正式服

        String tag;

        ServerEnv(String tag) {
            this.tag = tag;
        }
    }

    public static boolean testServer() {
        return ServerEnvs.SERVER == ServerConfig.ServerEnv.TEST;
    }

}
