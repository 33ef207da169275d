/*
 * Holds the single environment constant that testServer compares against.
 */
package com.drabetor.config;

final class ServerEnvs {
    /**
     * 切换服务器设置，只修改这里
     * 前提是代码中所有服务器地址都获取于此类相关方法。
     */
    static final ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}
