/*
 * Carries one purchasable item, its name, number, ids and price, into the channel's pay and back
 * out in the pay callback. The constructor fixes every field except goodsDescribe, so
 * getGoodsDescribe returns null unless something else assigns that field.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * One purchasable item as the channel reads it. The game builds it as Goods.
 */
public class GoodsItem {
    protected String goodsName;
    protected String goodsNumber;
    protected String goodsId;
    protected String goodsRegisterId;
    /**
     * PlatformGame.pay sends this as String.valueOf, so a price of 6 goes out as "6.0" and 0.99 as
     * "0.99".
     */
    protected double goodsPrice;
    protected String goodsDescribe;

    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }
}
