/*
 * Holds the detailed view of one order as a serializable bean with a getter and setter for each
 * field. The fields cover identifiers, product and store data, contact and bank details, search
 * settings, review content and pictures, commissions, status and timestamps. No constructor is
 * declared, so Java supplies a no-argument one, and every field starts at null, 0, 0.0 or false
 * until its setter runs. Accessors only store and return values; nothing validates, derives or
 * converts. Some values that Order also holds appear here under other names or types, for example
 * keyword versus keyWord, and neither class converts one into the other.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so two instances with identical field values are still
 * unequal and act as different keys in a HashMap.
 */
public class OrderDetail implements Serializable {

    //1.订单附加信息
    long orderId;

    /**
     * Order has no productUrl field; this class keeps it as a plain String and does no URL
     * parsing.
     */
    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    /**
     * Fields have no access modifier, so code in the same package can assign them directly without
     * going through the setters.
     */
    String productUrl;
    String productName;
    String storeName; //店铺名称
    String merchantMobile;  //商家手机号
    String merchantAuditor;
    String wangWang;

    String wechatReceiptQrcode;
    /**
     * Starts at 0, and no bound is enforced here; a negative value passed to setCreditPoints is
     * kept.
     */
    int creditPoints;

    public String getPikeAuditor() {
        return pikeAuditor;
    }

    public void setPikeAuditor(String pikeAuditor) {
        this.pikeAuditor = pikeAuditor;
    }

    String pikeAuditor;

    public String getPikeName() {
        return pikeName;
    }

    public void setPikeName(String pikeName) {
        this.pikeName = pikeName;
    }

    String pikeName;


    /**
     * bankName and bankCode are separate Strings, with no check that they belong together or that
     * the code has any particular format.
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    String bankName;

    //银行卡号
    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * Kept as a String, so leading zeros survive: "0012" is stored as "0012", whereas a numeric
     * type would hold 12.
     */
    String bankCode;

    //查找关键字
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    //查找关键字
    String keyword;

    /**
     * A double, like Order.unitPrice; actualPayment is a separate value and is not computed from
     * unitPrice here.
     */
    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    //单价
    double unitPrice;

    //订单实付
    double actualPayment;

    public double getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(double actualPayment) {
        this.actualPayment = actualPayment;
    }

    //查找模式
    public String getSearchMode() {
        // A free-form String here and in Order; no set of allowed modes is checked.
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * The time fields in this block are Strings, and this class neither parses nor validates them.
     */
    String searchMode;
    //商品第一张图片
    String firstPic;
    //商品最后一张图片
    String lastPic;
    //快递单图片
    String expressPics;
    //颜色分类
    String color;
    //尺寸分类
    String dimension;
    //最大价格
    double maxPrice;
    //最小价格
    double minPrice;
    //发货地
    String region;
    //排序模式
    String sortType;
    //其他筛选条件
    String otherFilters;
    //好评内容
    String goodAssessment;
    //好评时间
    String goodAssessmentDate;
    //商品描述
    String detailText;
    //是否加入购物车
    boolean shoppingCartFlag;
    //是否关注店铺
    boolean favouriteFlag;
    //是否虚拟聊天
    boolean pretendChatFlag;
    //购物车商品对比行为总次数
    int shoppingContrastCnt;
    //商品对比浏览行为总次数
    int productBrowserCnt;
    //付款要求
    String paymentRequirement;
    //抢单时间
    String pikePickOrderTime;
    //付款时间
    String pikePaymentTime;
    //商家支付时间
    String merchantPaymentTime;
    //计划发布时间
    String planPublishTime;
    //创建时间
    String createTime;
    /**
     * orderNo sits beside the numeric orderId, and the two are independent; nothing here keeps
     * them consistent or checks that orderNo is unique.
     */
    String orderNo;


    //订单操作信息：
    //商家佣金
    double commission;
    //派客佣金
    double pikeCommission;
    //全局状态标识
    int status;
    //支付截图
    String paymentImg;
    //淘宝订单号
    String tbOrderId;
    //商家上传的好评内容
    String assessmentContent;
    //商家上传的好评截图
    String assessmentPics;
    //商家上传的追评内容
    String additionalAssessmentContent;
    //商家上传的追评截图
    String additionalAssessmentPics;
    //返款方式
    String merchantPaybackType;
    //派客上传的好评截图
    String pikeAssessmentImg;
    //派客上传的追评截图
    String pikeAdditionalAssessmentImg;
    //失败原因
    String failReason;


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }


    /**
     * orderId is a primitive long, so an unset value reads 0 rather than null, and this getter
     * alone cannot tell "not set" from an id of 0.
     */
    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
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

    public String getWangWang() {
        return wangWang;
    }

    public void setWangWang(String wangWang) {
        this.wangWang = wangWang;
    }

    public String getWechatReceiptQrcode() {
        return wechatReceiptQrcode;
    }

    public void setWechatReceiptQrcode(String wechatReceiptQrcode) {
        this.wechatReceiptQrcode = wechatReceiptQrcode;
    }

    public int getCreditPoints() {
        return creditPoints;
    }

    public void setCreditPoints(int creditPoints) {
        this.creditPoints = creditPoints;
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

    public String getExpressPics() {
        return expressPics;
    }

    public void setExpressPics(String expressPics) {
        this.expressPics = expressPics;
    }


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * maxPrice and minPrice are doubles here, whereas Order's price filters are ints. No check
     * keeps minPrice at or below maxPrice, so 50.0 and 20.0 are both stored as given.
     */
    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getOtherFilters() {
        return otherFilters;
    }

    public void setOtherFilters(String otherFilters) {
        this.otherFilters = otherFilters;
    }

    public String getGoodAssessment() {
        return goodAssessment;
    }

    public void setGoodAssessment(String goodAssessment) {
        this.goodAssessment = goodAssessment;
    }

    /**
     * Kept as a String with no date parsing, so any text is accepted exactly as given.
     */
    public String getGoodAssessmentDate() {
        return goodAssessmentDate;
    }

    public void setGoodAssessmentDate(String goodAssessmentDate) {
        this.goodAssessmentDate = goodAssessmentDate;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /**
     * All three boolean flags read false on a new instance and stay false until a setter passes
     * true.
     */
    public boolean isShoppingCartFlag() {
        return shoppingCartFlag;
    }

    public void setShoppingCartFlag(boolean shoppingCartFlag) {
        this.shoppingCartFlag = shoppingCartFlag;
    }

    public boolean isFavouriteFlag() {
        return favouriteFlag;
    }

    public void setFavouriteFlag(boolean favouriteFlag) {
        this.favouriteFlag = favouriteFlag;
    }

    public boolean isPretendChatFlag() {
        return pretendChatFlag;
    }

    public void setPretendChatFlag(boolean pretendChatFlag) {
        this.pretendChatFlag = pretendChatFlag;
    }

    /**
     * The counts are plain ints that can be set to any value, including negatives; nothing in the
     * class increments them.
     */
    public int getShoppingContrastCnt() {
        return shoppingContrastCnt;
    }

    public void setShoppingContrastCnt(int shoppingContrastCnt) {
        this.shoppingContrastCnt = shoppingContrastCnt;
    }

    public int getProductBrowserCnt() {
        return productBrowserCnt;
    }

    public void setProductBrowserCnt(int productBrowserCnt) {
        this.productBrowserCnt = productBrowserCnt;
    }

    public String getPaymentRequirement() {
        return paymentRequirement;
    }

    public void setPaymentRequirement(String paymentRequirement) {
        this.paymentRequirement = paymentRequirement;
    }

    public String getPikePickOrderTime() {
        return pikePickOrderTime;
    }

    public void setPikePickOrderTime(String pikePickOrderTime) {
        this.pikePickOrderTime = pikePickOrderTime;
    }

    /**
     * Order declares pikePaymentTime as a long while this class declares the same name as a
     * String, so moving a value between them needs a conversion that neither class performs.
     */
    public String getPikePaymentTime() {
        return pikePaymentTime;
    }

    public void setPikePaymentTime(String pikePaymentTime) {
        this.pikePaymentTime = pikePaymentTime;
    }

    public String getMerchantPaymentTime() {
        return merchantPaymentTime;
    }

    public void setMerchantPaymentTime(String merchantPaymentTime) {
        this.merchantPaymentTime = merchantPaymentTime;
    }

    public String getPlanPublishTime() {
        return planPublishTime;
    }

    public void setPlanPublishTime(String planPublishTime) {
        this.planPublishTime = planPublishTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    /**
     * commission and pikeCommission are independent doubles; neither is derived from the other or
     * from unitPrice here.
     */
    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getPikeCommission() {
        return pikeCommission;
    }

    public void setPikeCommission(double pikeCommission) {
        this.pikeCommission = pikeCommission;
    }

    /**
     * status is a bare int, 0 until set, and this class defines or checks no allowed values.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPaymentImg() {
        return paymentImg;
    }

    public void setPaymentImg(String paymentImg) {
        this.paymentImg = paymentImg;
    }

    /**
     * tbOrderId is a String independent of orderId and orderNo, so the class holds three order
     * identifiers and links none of them.
     */
    public String getTbOrderId() {
        return tbOrderId;
    }

    public void setTbOrderId(String tbOrderId) {
        this.tbOrderId = tbOrderId;
    }

    public String getAssessmentContent() {
        return assessmentContent;
    }

    public void setAssessmentContent(String assessmentContent) {
        this.assessmentContent = assessmentContent;
    }

    public String getAssessmentPics() {
        return assessmentPics;
    }

    public void setAssessmentPics(String assessmentPics) {
        this.assessmentPics = assessmentPics;
    }

    public String getAdditionalAssessmentContent() {
        return additionalAssessmentContent;
    }

    public void setAdditionalAssessmentContent(String additionalAssessmentContent) {
        this.additionalAssessmentContent = additionalAssessmentContent;
    }

    public String getAdditionalAssessmentPics() {
        return additionalAssessmentPics;
    }

    public void setAdditionalAssessmentPics(String additionalAssessmentPics) {
        this.additionalAssessmentPics = additionalAssessmentPics;
    }

    /**
     * A free-form String; no set of allowed payback types is defined or checked here.
     */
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

    public String getPikeAdditionalAssessmentImg() {
        return pikeAdditionalAssessmentImg;
    }

    public void setPikeAdditionalAssessmentImg(String pikeAdditionalAssessmentImg) {
        this.pikeAdditionalAssessmentImg = pikeAdditionalAssessmentImg;
    }

    /**
     * failReason is not tied to status: setting one does not change the other, so a reason can be
     * present alongside any status value.
     */
    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }


}
