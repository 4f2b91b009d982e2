/*
 * Reads a station's description from configuration and never returns null.
 */
package com.lorvetro.ui;

import com.lorvetro.util.ConfigUtil;

/**
 * 工位信息
 */
public class OprnoUtil {

    /**
     * 工位描述，配置项 oprno.产线.工位，未配置时返回空串
     */
    public static String getGwDes(String lineSn, String gw) {
        // For example, lineSn "L1" and gw "OP10" read the key oprno.L1.OP10.
        String des = ConfigUtil.getProperty("oprno." + lineSn + "." + gw);
        return des == null ? "" : des;
    }
}
