/*
 * Holds one order as a mutable, serializable bean covering the search settings used to find the
 * product, product and SKU details, review text and pictures, money amounts, and status and timing
 * values. Each accessor only stores or returns its field, with no validation and no derived
 * values. The single constructor fills the search, product, SKU, flag, commission, count, status
 * and publish-time fields at creation. Fields outside that argument list, such as paymentImg,
 * actualAmount, lastUpdateTime and orderNo, start at Java defaults (null, 0 or 0.0) until their
 * setters run. Serialization writes every one of these non-transient fields, so the field list is
 * also the serialized layout.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * 订单附加信息：id,keyWord,searchMode,criteriaFiltersortType,criteriaFilterminPrice, criteriaFiltermaxPrice,criteriaFilterregion,criteriaFilterothers
 * 订单详情信息：productName,firstPic,lastPic,expressPics,storeName,tbCode,detailText, assessmentPics,additionalAssessment
 * 商品信息：assessmentText,assessmentDate,favouriteFlag,pretendChatFlag,shoppingCartFlag
 * SKU信息:skucolor,skudimension,unitPrice
 * 订单操作信息：pikeCommission,paymentRequirement,storeContrastCnt,productContrastCnt
 * 其他订单信息：status,publishTime
 */

public class Order implements Serializable {

	/**
	 * Returns null until setPaymentImg is called, because the constructor never assigns this
	 * field.
	 */
	public String getPaymentImg() {
		return paymentImg;
	}

	public void setPaymentImg(String paymentImg) {
		this.paymentImg = paymentImg;
	}

	/**
	 * Reads 0 until setPickOrderTime runs, since the constructor does not assign it; this class
	 * fixes no unit for the value.
	 */
	public long getPickOrderTime() {
		return pickOrderTime;
	}

	public void setPickOrderTime(long pickOrderTime) {
		this.pickOrderTime = pickOrderTime;
	}

	/**
	 * Fields have no access modifier, so any class in com.soltelio.faxinshe.bean can read and
	 * assign them directly, bypassing these setters.
	 */
	String paymentImg;

	long pickOrderTime;

	public String getFoundProductImg() {
		return foundProductImg;
	}

	public void setFoundProductImg(String foundProductImg) {
		this.foundProductImg = foundProductImg;
	}

	public String getProductCompareImg() {
		return productCompareImg;
	}

	public void setProductCompareImg(String productCompareImg) {
		this.productCompareImg = productCompareImg;
	}

	/**
	 * Not set by the constructor; OrderDetail declares a wangWang field of the same name and type,
	 * but neither class copies between the two.
	 */
	public String getWangWang() {
		return wangWang;
	}

	public void setWangWang(String wangWang) {
		this.wangWang = wangWang;
	}

	public String getPikeAssessmentImg() {
		return pikeAssessmentImg;
	}

	public void setPikeAssessmentImg(String pikeAssessmentImg) {
		this.pikeAssessmentImg = pikeAssessmentImg;
	}

	String foundProductImg;
	String productCompareImg;
	String wangWang;
	String pikeAssessmentImg;

	/**
	 * No method in the class updates lastUpdateTime automatically; it changes only when a caller
	 * sets it.
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}


	long lastUpdateTime;

	/**
	 * Left at 0.0 by the constructor, and no method here derives it from unitPrice or
	 * pikeCommission.
	 */
	public double getActualAmount() {
		return actualAmount;
	}

	public void setActualAmount(double actualAmount) {
		this.actualAmount = actualAmount;
	}

	double actualAmount;

	/**
	 * Not assigned by the constructor, so it reads 0 until set. OrderDetail declares a
	 * pikePaymentTime of type String, so copying bean properties by name between the two classes
	 * would meet differing types.
	 */
	public long getPikePaymentTime() {
		return pikePaymentTime;
	}

	public void setPikePaymentTime(long pikePaymentTime) {
		this.pikePaymentTime = pikePaymentTime;
	}

	long pikePaymentTime;


	public String getAssessmentContent() {
		return assessmentContent;
	}

	public void setAssessmentContent(String assessmentContent) {
		this.assessmentContent = assessmentContent;
	}

	/**
	 * Held as a single String; the class does not split it into separate pictures or join several
	 * into one.
	 */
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

	String assessmentContent;
	String assessmentPics;
	String additionalAssessmentContent;
	String additionalAssessmentPics;

	/**
	 * id is a String here, while OrderDetail identifies its record by a long orderId; neither
	 * class converts between them.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	String id;

	/**
	 * The bean property derived from getKeyWord is keyWord, which differs in case from
	 * OrderDetail's keyword. Copying properties by name between the classes would therefore not
	 * pair these two.
	 */
	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	String keyWord;

	public String getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(String searchMode) {
		this.searchMode = searchMode;
	}

	String searchMode;

	public String getCriteriaFiltersortType() {
		return criteriaFiltersortType;
	}

	public void setCriteriaFiltersortType(String criteriaFiltersortType) {
		this.criteriaFiltersortType = criteriaFiltersortType;
	}

	String criteriaFiltersortType;

	/**
	 * Stored as a whole-number int, unlike unitPrice, which is a double. Nothing checks it against
	 * criteriaFiltermaxPrice, so a caller passing 100 and 50 keeps both exactly as given.
	 */
	public int getCriteriaFilterminPrice() {
		return criteriaFilterminPrice;
	}

	public void setCriteriaFilterminPrice(int criteriaFilterminPrice) {
		this.criteriaFilterminPrice = criteriaFilterminPrice;
	}

	int criteriaFilterminPrice;

	public int getCriteriaFiltermaxPrice() {
		return criteriaFiltermaxPrice;
	}

	public void setCriteriaFiltermaxPrice(int criteriaFiltermaxPrice) {
		this.criteriaFiltermaxPrice = criteriaFiltermaxPrice;
	}

	int criteriaFiltermaxPrice;

	public String getCriteriaFilterregion() {
		return criteriaFilterregion;
	}

	public void setCriteriaFilterregion(String criteriaFilterregion) {
		this.criteriaFilterregion = criteriaFilterregion;
	}

	String criteriaFilterregion;

	public String getCriteriaFilterothers() {
		return criteriaFilterothers;
	}

	public void setCriteriaFilterothers(String criteriaFilterothers) {
		this.criteriaFilterothers = criteriaFilterothers;
	}

	String criteriaFilterothers;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	String productName;

	public String getFirstPic() {
		return firstPic;
	}

	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
	}

	String firstPic;

	public String getLastPic() {
		return lastPic;
	}

	public void setLastPic(String lastPic) {
		this.lastPic = lastPic;
	}

	String lastPic;

	public String getExpressPics() {
		return expressPics;
	}

	public void setExpressPics(String expressPics) {
		this.expressPics = expressPics;
	}

	String expressPics;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	String storeName;

	public String getTbCode() {
		return tbCode;
	}

	public void setTbCode(String tbCode) {
		this.tbCode = tbCode;
	}

	String tbCode;

	public String getDetailText() {
		return detailText;
	}

	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	String detailText;

	public String getAssessmentText() {
		return assessmentText;
	}

	public void setAssessmentText(String assessmentText) {
		this.assessmentText = assessmentText;
	}

	public String getAssessmentDate() {
		return assessmentDate;
	}

	public void setAssessmentDate(String assessmentDate) {
		this.assessmentDate = assessmentDate;
	}

	String assessmentText;
	String assessmentDate;

	/**
	 * Boolean getters use the is prefix, so the JavaBeans property name stays favouriteFlag;
	 * renaming the method changes the property that bean-based tools see.
	 */
	public boolean isFavouriteFlag() {
		return favouriteFlag;
	}

	public void setFavouriteFlag(boolean favouriteFlag) {
		this.favouriteFlag = favouriteFlag;
	}

	boolean favouriteFlag;

	public boolean isPretendChatFlag() {
		return pretendChatFlag;
	}

	public void setPretendChatFlag(boolean pretendChatFlag) {
		this.pretendChatFlag = pretendChatFlag;
	}

	boolean pretendChatFlag;

	public boolean isShoppingCartFlag() {
		return shoppingCartFlag;
	}

	public void setShoppingCartFlag(boolean shoppingCartFlag) {
		this.shoppingCartFlag = shoppingCartFlag;
	}

	boolean shoppingCartFlag;


	public String getSkucolor() {
		return skucolor;
	}

	public void setSkucolor(String skucolor) {
		this.skucolor = skucolor;
	}

	String skucolor;

	public String getSkudimension() {
		return skudimension;
	}

	public void setSkudimension(String skudimension) {
		this.skudimension = skudimension;
	}

	String skudimension;

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	double unitPrice;

	public double getPikeCommission() {
		return pikeCommission;
	}

	public void setPikeCommission(double pikeCommission) {
		this.pikeCommission = pikeCommission;
	}

	double pikeCommission;

	public String getPaymentRequirement() {
		return paymentRequirement;
	}

	public void setPaymentRequirement(String paymentRequirement) {
		this.paymentRequirement = paymentRequirement;
	}

	String paymentRequirement;

	public int getStoreContrastCnt() {
		return storeContrastCnt;
	}

	public void setStoreContrastCnt(int storeContrastCnt) {
		this.storeContrastCnt = storeContrastCnt;
	}

	public int getProductContrastCnt() {
		return productContrastCnt;
	}

	public void setProductContrastCnt(int productContrastCnt) {
		this.productContrastCnt = productContrastCnt;
	}

	int storeContrastCnt;
	int productContrastCnt;

	/**
	 * status is a bare int with no defined values or checks in this class; any number passed to
	 * the setter is stored as is.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	int status;

	/**
	 * Set by the constructor as its last argument; the class fixes no unit for it and does not
	 * compare it with the other time fields.
	 */
	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	long publishTime;

	/**
	 * Being the only constructor, it leaves Order without a no-argument constructor. Arguments are
	 * positional and many share a type: the min and max price filters are both int, the two
	 * contrast counts are both int, and most others are String, so swapped arguments compile
	 * without error. unitPrice comes before skucolor and skudimension here, which is not the order
	 * those fields are declared in.
	 */
	public Order(String id, String keyWord, String searchMode, String criteriaFiltersortType, int criteriaFilterminPrice, int criteriaFiltermaxPrice, String criteriaFilterregion, String criteriaFilterothers, String productName, String firstPic, String lastPic, String expressPics, String storeName, String tbCode, String detailText, String assessmentText, String assessmentDate, boolean favouriteFlag, boolean pretendChatFlag, boolean shoppingCartFlag, double unitPrice, String skucolor, String skudimension, double pikeCommission, String paymentRequirement, int storeContrastCnt, int productContrastCnt, int status, long publishTime) {
		this.id = id;
		this.keyWord = keyWord;
		this.searchMode = searchMode;
		this.criteriaFiltersortType = criteriaFiltersortType;
		this.criteriaFilterminPrice = criteriaFilterminPrice;
		this.criteriaFiltermaxPrice = criteriaFiltermaxPrice;
		this.criteriaFilterregion = criteriaFilterregion;
		this.criteriaFilterothers = criteriaFilterothers;
		this.productName = productName;
		this.firstPic = firstPic;
		this.lastPic = lastPic;
		this.expressPics = expressPics;
		this.storeName = storeName;
		this.tbCode = tbCode;
		this.detailText = detailText;
		this.assessmentText = assessmentText;
		this.assessmentDate = assessmentDate;
		this.favouriteFlag = favouriteFlag;
		this.pretendChatFlag = pretendChatFlag;
		this.shoppingCartFlag = shoppingCartFlag;
		this.unitPrice = unitPrice;
		this.skucolor = skucolor;
		this.skudimension = skudimension;
		this.pikeCommission = pikeCommission;
		this.paymentRequirement = paymentRequirement;
		this.storeContrastCnt = storeContrastCnt;
		this.productContrastCnt = productContrastCnt;
		this.status = status;
		this.publishTime = publishTime;
	}

	/**
	 * orderNo is separate from id and is not set by the constructor, so it stays null until
	 * setOrderNo runs; the class does not keep the two in step.
	 */
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	String orderNo;

}
