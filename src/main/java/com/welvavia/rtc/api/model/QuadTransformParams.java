/*
 * Describes moving one chosen corner of a quadrilateral by a pixel offset, with optional mirroring
 * and enable and reset flags.
 */
package com.welvavia.rtc.api.model;

import com.welvavia.rtc.api.Constants.QuadIndex;

public class QuadTransformParams {
    public boolean enable;            // 是否使能转换
    public boolean bReset;            // 是否重置参数
    public QuadIndex index;           // 指定处理的顶点，其余顶点为基准点
    public float xDeltaAxis;          // 水平位移量，单位像素
    public float yDeltaAxis;          // 垂直位移量，单位像素
    public boolean bMirror;           // 是否镜像

    /**
     * Starts disabled, at TopLeft, with zero offset and no mirroring.
     */
    public QuadTransformParams() {
        enable = false;
        bReset = false;
        index = QuadIndex.TopLeft;
        xDeltaAxis = 0;
        yDeltaAxis = 0;
        bMirror = false;
    }
}
