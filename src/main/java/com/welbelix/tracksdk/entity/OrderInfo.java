/*
 * Order id and integer amount sent with a recharge report.
 */
package com.welbelix.tracksdk.entity;

public class OrderInfo {
    public String orderId = "";//订单Id
    public int amount = 0;//充值金额
}
