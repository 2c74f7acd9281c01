/*
 * Holds one order record as a plain value: the ids of the order, merchant, product, pike and PDD
 * order, the money amounts, the picture and screenshot references, and the times of each party's
 * steps. Every field has a getter and setter that only read or write it, with no checks,
 * conversions or derived values, so whatever a caller or deserializer stores comes back unchanged.
 * No constructor sets anything, so an unset field keeps the Java default: 0 or 0.0 for numbers and
 * null for strings. A caller cannot tell an unset number from a real zero.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * Serializable, and every field is a String or a primitive with none marked transient, so the
 * default mechanism writes out the whole record.
 */
public class PddOrderBean implements Serializable {

    /**
     * Fields are package-private, so classes in the same package can read or assign them directly
     * and skip the setters.
     */
    int orderId;//订单id
    int merchantId;//商家id
    String storeName;//商家店铺
    String productId;//商品id
    String productName;//商品名字
    String placeType;//购物地点
    String pddOrderId;//拼多多订单号
    /**
     * All times are kept as the strings supplied. Nothing here parses them, so their format is
     * whatever the source used.
     */
    String merchantPaymentTime;//商家支付时间
    /**
     * The picture fields hold whatever string reference was given; this class neither loads nor
     * checks them.
     */
    String paymentImg;//支付截图
    String merchantPaybackType;//商家实际支付类型
    String pikeAssessmentImg;//评价截图
    String merchantAuditor;//商家审核人员

    String searchMode;//拍摄方式

    String keyword;//跟搜关键字

    /**
     * Money amounts are doubles, so a value such as 0.1 is not exact in binary; round before
     * comparing or showing sums.
     */
    double unitPrice;//原价

    String firstPic;//首图

    String lastPic;//尾图
    /**
     * No range is enforced on the step number; it reads 0 until a setter or deserializer writes
     * it.
     */
    int step;//当前步骤
    String paymentRequirement;//付款要求
    /**
     * Like collection and chat below, an int with no range kept here; 0 when unset.
     */
    int collectionMall;//收藏店铺
    double actualPayment;//实付金额
    String goodAssessment;//好评区内容


    String isGood;//评价好评类型


    String pikePickOrderTime;//达人接单时间

    String merchantMobile;//商家电话
    String bankCode;//银行卡号
    String bankName;//银行名字
    String pikeName;//达人名字
    String wechatReceiptQrcode;//收款人微信二维码的链接
    String createTime;//创建时间
    String orderNo;//订单号
    String pikePaymentTime;//达人支付时间
    double commission;//佣金
    String pikeAuditor;//达人审核人员
    String statusDesc;//订单状态描述
    int collection;//收藏商品
    int chat;//聊天记录
    String status;//订单状态
    String publishTime;//发布时间
    /**
     * The only long id, so values beyond int range fit here while orderId, merchantId and pikeId
     * are limited to int.
     */
    long mallId;
    int pikeId;//达人id
    /**
     * These three ints carry no unit or range in this class; they hold exactly what was stored, 0
     * when unset.
     */
    int credibilityPike;
    int receivingTime;
    int pikeOldTime;

    /**
     * Stored apart from commission; the class derives neither from the other, nor from
     * actualPayment or unitPrice.
     */
    double pikeCommission;//达人返佣

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public String getLastPic() {
        return lastPic;
    }

    public void setLastPic(String lastPic) {
        this.lastPic = lastPic;
    }

    public String getGoodAssessment() {
        return goodAssessment;
    }

    public void setGoodAssessment(String goodAssessment) {
        this.goodAssessment = goodAssessment;
    }

    public String getIsGood() {
        return isGood;
    }

    public void setIsGood(String isGood) {
        this.isGood = isGood;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Stores the price as given; a negative or NaN value is accepted unchanged.
     */
    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPaymentRequirement() {
        return paymentRequirement;
    }

    public void setPaymentRequirement(String paymentRequirement) {
        this.paymentRequirement = paymentRequirement;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public int getReceivingTime() {
        return receivingTime;
    }

    public void setReceivingTime(int receivingTime) {
        this.receivingTime = receivingTime;
    }

    public int getPikeOldTime() {
        return pikeOldTime;
    }

    public void setPikeOldTime(int pikeOldTime) {
        this.pikeOldTime = pikeOldTime;
    }

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public int getCredibilityPike() {
        return credibilityPike;
    }

    public void setCredibilityPike(int credibilityPike) {
        this.credibilityPike = credibilityPike;
    }

    public long getMallId() {
        return mallId;
    }

    /**
     * Takes a long to match the field, so an int argument widens without loss.
     */
    public void setMallId(long mallId) {
        this.mallId = mallId;
    }

    public int getPikeId() {
        return pikeId;
    }

    public void setPikeId(int pikeId) {
        this.pikeId = pikeId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPikeName() {
        return pikeName;
    }

    public void setPikeName(String pikeName) {
        this.pikeName = pikeName;
    }

    public String getWechatReceiptQrcode() {
        return wechatReceiptQrcode;
    }

    public void setWechatReceiptQrcode(String wechatReceiptQrcode) {
        this.wechatReceiptQrcode = wechatReceiptQrcode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPikePaymentTime() {
        return pikePaymentTime;
    }

    public void setPikePaymentTime(String pikePaymentTime) {
        this.pikePaymentTime = pikePaymentTime;
    }

    public String getMerchantMobile() {
        return merchantMobile;
    }

    public void setMerchantMobile(String merchantMobile) {
        this.merchantMobile = merchantMobile;
    }

    public String getMerchantAuditor() {
        return merchantAuditor;
    }

    public void setMerchantAuditor(String merchantAuditor) {
        this.merchantAuditor = merchantAuditor;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getPikeAuditor() {
        return pikeAuditor;
    }

    public void setPikeAuditor(String pikeAuditor) {
        this.pikeAuditor = pikeAuditor;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getPikePickOrderTime() {
        return pikePickOrderTime;
    }

    public void setPikePickOrderTime(String pikePickOrderTime) {
        this.pikePickOrderTime = pikePickOrderTime;
    }

    public double getPikeCommission() {
        return pikeCommission;
    }

    public void setPikeCommission(double pikeCommission) {
        this.pikeCommission = pikeCommission;
    }

    public int getStep() {
        return step;
    }

    /**
     * Overwrites the step with no check that it moves forward or stays in any range.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public double getActualPayment() {
        return actualPayment;
    }

    /**
     * No link to unitPrice is checked; the paid amount may differ from it freely.
     */
    public void setActualPayment(double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getPddOrderId() {
        return pddOrderId;
    }

    public void setPddOrderId(String pddOrderId) {
        this.pddOrderId = pddOrderId;
    }

    public String getPaymentImg() {
        return paymentImg;
    }

    public void setPaymentImg(String paymentImg) {
        this.paymentImg = paymentImg;
    }

    public String getMerchantPaybackType() {
        return merchantPaybackType;
    }

    public void setMerchantPaybackType(String merchantPaybackType) {
        this.merchantPaybackType = merchantPaybackType;
    }

    public String getPikeAssessmentImg() {
        return pikeAssessmentImg;
    }

    public void setPikeAssessmentImg(String pikeAssessmentImg) {
        this.pikeAssessmentImg = pikeAssessmentImg;
    }

    public String getMerchantPaymentTime() {
        return merchantPaymentTime;
    }

    public void setMerchantPaymentTime(String merchantPaymentTime) {
        this.merchantPaymentTime = merchantPaymentTime;
    }

    public int getCollectionMall() {
        return collectionMall;
    }

    public void setCollectionMall(int collectionMall) {
        this.collectionMall = collectionMall;
    }
}
