/*
 * Carries the result of fetching one chapter: status and message, the text, and what is needed to
 * pay for it, from the list, VIP and discounted prices to the purchase flag, the user's balance
 * and a buy link.
 */
package com.alretec.reader.entities;

/**
 * 单章内容接口的返回
 */
public class SingleSectionInfo {
    private int status;
    private String message;
    /** 章节内容 */
    private String content;
    /** 章节价格 */
    private int price;
    /** 折扣价格，空表示无折扣 */
    private String discountCurrency;
    /**
     * Text describing the discount, read alongside discountCurrency.
     */
    private String discountDesc;
    private int is_vip;
    /**
     * An int like price, while the discounted price is a String.
     */
    private int vip_price;
    /** 1已购买 */
    private int is_buy;
    /** 用户余额 */
    private int currency;
    private String buy_link;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }

    public String getDiscountCurrency() {
        return discountCurrency;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getVip_price() {
        return vip_price;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public int getCurrency() {
        return currency;
    }

    public String getBuy_link() {
        return buy_link;
    }
}
