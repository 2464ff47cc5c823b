/*
 * Treats a null list and a list of size zero alike as empty.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import java.util.List;

public class ListUtil {
    public static <T> boolean isEmpty(List<T> listData){
        boolean result = false;
        if (listData == null || listData.size() == 0){
            result = true;
        }
        return result;
    }
}
