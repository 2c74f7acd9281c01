/*
 * Adds to OrderDetail the OrderBean the task came from and a step number, and inherits
 * OrderDetail's fields.
 */
package com.soltelio.faxinshe.bean;

/**
 * The Taobao task being done: its details, the list item it came from and the step reached.
 */
public class DoOrderInfo extends OrderDetail {
    OrderBean orderBean;
    /**
     * There is no setter here, so it keeps the value it was built with, 0 by default.
     */
    int step;

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public int getStep() {
        return step;
    }
}
