/*
 * Keeps one process-wide stack of PageEntity objects in a static LinkedList, plus one static
 * string. Entries go onto the tail, and peek and pop read from that same tail, so the newest page
 * comes back first. All of this state is static and unsynchronized, and every caller shares it.
 */
package com.rentedex.cmp.manager.webview.cache;

import java.util.LinkedList;

public class CMPCacheManager {
    private static LinkedList<PageEntity> queue = new LinkedList<>();
    private static String staticData;

    /**
     * 不滤重添加到queue添加方法
     */
    public static boolean addToQueue(PageEntity entity) {
        // A duplicate entry is appended again; a page pushed twice must be popped twice.
        return queue.add(entity);
    }

    /**
     * @return 取出最后一个并从Queue移除
     */
    public static PageEntity popToQueue() {
        // Returns null when the queue is empty, as peekToQueue also does.
        return queue.pollLast();
    }

    /**
     * @return Queue的大小
     */
    public static int getQueueSize() {
        return queue.size();
    }

    /**
     * @return 取出Queue的最后一项
     */
    public static PageEntity peekToQueue() {
        return queue.peekLast();
    }

    /**
     * 设置静态数据
     */
    public static void setStaticData(String fstaticData) {
        staticData=fstaticData;
    }

    /**
     * @return 静态数据
     */
    public static String getStaticData() {
        return staticData;
    }

    /**
     * clearQueue
     */
    public static void clear() {
        queue.clear();
    }
}
