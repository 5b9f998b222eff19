package com.obvanix.pd.config;

import java.io.Serializable;

/**
 * One purchase handed to the pay screen in the bundle under "pdpayItem". The order id goes back
 * to the billing server as the callback info.
 */
public class PDPayItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsName;

	private String goodsNumber;

	private String goodsId;

	private String goodsRegisterId;

	private Double goodsPrice;

	private String orderId;

	public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId,
			Double goodsPrice, String orderId) {
		this.goodsName = goodsName;
		this.goodsNumber = goodsNumber;
		this.goodsId = goodsId;
		this.goodsRegisterId = goodsRegisterId;
		this.goodsPrice = goodsPrice;
		this.orderId = orderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public Double getGoodsPrice() {
		return goodsPrice;
	}

	/**
	 * 订单号
	 */
	public String getCallbackInfo() {
		return orderId;
	}
}
