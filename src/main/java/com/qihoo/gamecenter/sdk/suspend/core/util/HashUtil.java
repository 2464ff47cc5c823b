package com.qihoo.gamecenter.sdk.suspend.core.util;

import com.qihoo.gamecenter.sdk.common.util.DigestUtil;

/**
 * 摘要工具: 用作文件名等的定长标识
 */
public class HashUtil {

    /**
     * @param source 字符串
     * @return MD5的小写十六进制串(32位), source为null时按空串计算
     */
    public static String hash(String source) {
        String hash = DigestUtil.md5(source != null ? source : "");
        return hash != null ? hash : "";
    }
}
