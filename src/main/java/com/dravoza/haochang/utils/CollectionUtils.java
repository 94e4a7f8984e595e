/*
 * Null-tolerant collection helpers that treat a null collection or list as empty, with size zero.
 */
package com.dravoza.haochang.utils;

import java.util.Collection;
import java.util.List;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * 集合是否为空(null 或没有元素)
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 列表长度, null 为 0
     */
    public static int listSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
