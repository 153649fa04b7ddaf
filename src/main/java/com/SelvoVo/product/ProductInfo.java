/*
 * Holds one product's fields as Product parses them; numbers start at 0 and strings empty, and
 * those values remain for any key a reply omits.
 */
package com.SelvoVo.product;

public class ProductInfo {

    // 产品ID
    public int ID = 0;
    /**
     * 产品类型
     */
    public int ProductType = 0;
    /**
     * 录制类型
     */
    public String RecordType = "";
    /**
     * 计量频率
     */
    public String PaymentFrequencyInterval = "";
    /**
     * 计量维度
     */
    public String FrequencyInterval = "";
    /**
     * 产品Nickname
     */
    public String Nickname = "";
    /**
     * 产品分类
     */
    public int Category = 0;
}
