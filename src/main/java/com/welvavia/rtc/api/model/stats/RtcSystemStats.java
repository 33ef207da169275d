package com.welvavia.rtc.api.model.stats;

/**
 * Whole-device resource usage. The memory fields are in MB.
 */
public class RtcSystemStats {
    public int totalCpuUsage; // 整机CPU 使用率, [0%, 100%]
    public int memoryUsage;     // 内存使用量  单位 MB
    public long workingSetSize;   // current size of private working set,单位MB
    public long totalPhysMemory;  // total of physical memory, 单位MB
}
