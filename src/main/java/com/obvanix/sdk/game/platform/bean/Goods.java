package com.obvanix.sdk.game.platform.bean;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;

/**
 * The item the game asks to buy; the channel reads it as a GoodsItem.
 */
public class Goods extends GoodsItem {

    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        super(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice);
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }
}
