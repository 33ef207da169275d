/*
 * Carries a scaling, rotation and projection transform together with enable and reset flags.
 */
package com.welvavia.rtc.api.model;

public class BuiltinTransformParams {
    public boolean enable;              // 是否使能转换
    public boolean bReset;              // 是否重置参数
    public float xScaling;              // X轴缩放因子
    public float yScaling;              // y轴缩放因子
    public float xRotation;             // 绕X轴旋转因子
    public float yRotation;             // 绕Y轴旋转因子
    public float zRotation;             // 绕Z轴旋转因子
    public float xProjection;           // X轴投影因子
    public float yProjection;           // Y轴投影因子

    /**
     * Starts as a switched-off identity setup: both scales 1.0 and every rotation and projection
     * 0.0, so setting enable alone asks for scale 1 with no rotation or projection.
     */
    public BuiltinTransformParams() {
        enable = false;
        bReset = false;
        xScaling = 1.0f;
        yScaling = 1.0f;
        xRotation = 0.0f;
        yRotation = 0.0f;
        zRotation = 0.0f;
        xProjection = 0.0f;
        yProjection = 0.0f;
    }
}
