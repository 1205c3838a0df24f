/*
 * Holds a response envelope of a numeric code, a message and a list of per-task records. Each
 * record carries identifiers, names, counts, weights, percentages, timestamps, driver contact
 * text, a receipt address string and a state number. Every field is a boxed type or a String with
 * a plain getter and setter, so any field can be null. The outer object only keeps its list and
 * passes no data between members.
 */
package com.draletor.nexus.data.remote.pojo;

import java.util.ArrayList;
import java.util.List;

public class PendingSendCompanyTaskList {

	/**
	 * Boxed Long, so it stays null when never set, and unboxing it for a comparison with a
	 * primitive then throws NullPointerException.
	 */
	private Long errcode;
	/**
	 * Starts as an empty list rather than null, so getResult returns something that can be
	 * iterated even when no results were set; only setResult can make it null.
	 */
	private List<Result> result = new ArrayList<Result>();
	private String errmsg;

	public Long getErrcode() {
	return errcode;
	}

	public void setErrcode(Long errcode) {
	this.errcode = errcode;
	}

	/**
	 * Returns the live list, not a copy, so adding to or removing from it changes this object.
	 */
	public List<Result> getResult() {
	return result;
	}

	/**
	 * Replaces the list reference outright, and passing null undoes the empty default set on the
	 * field.
	 */
	public void setResult(List<Result> result) {
	this.result = result;
	}

	public String getErrmsg() {
	return errmsg;
	}

	public void setErrmsg(String errmsg) {
	this.errmsg = errmsg;
	}

	/**
	 * Non-static inner class, so creating one directly needs an enclosing instance, as in
	 * outer.new Result().
	 */
	public class Result {

	/**
	 * Like every field in this record it is a boxed Long or a String and defaults to null, so
	 * callers must check it before unboxing.
	 */
	private Long taskID;
	private Long gatherCenterID;
	private String gatherCenterName;
	private Long oilCompanyID;
	private String oilCompanyName;
	private Long sendOilCount;
	private Long sendOilWeight;
	private Long createTimeStamp;
	private Long updateTimeStamp;
	private Long confirmTimeStamp;
	private String driverName;
	private String driverPhone;
	private Long emptyBarrelCount;
	private Long weighedWeight;
	/**
	 * waterPct and acidPct are stored as whole numbers; their unit or scale is not fixed by this
	 * class.
	 */
	private Long waterPct;
	private Long acidPct;
	private Long pricingWeight;
	private String receiptUrl;
	/**
	 * Timestamps are held as raw Long values with no conversion, so their unit is whatever the
	 * setter was given.
	 */
	private Long estimateArriveTimeStamp;
	/**
	 * A bare number whose meaning for each value is not defined in this class.
	 */
	private Long currentState;
	private String remarks;

	public Long getTaskID() {
	return taskID;
	}

	public void setTaskID(Long taskID) {
	this.taskID = taskID;
	}

	public Long getGatherCenterID() {
	return gatherCenterID;
	}

	public void setGatherCenterID(Long gatherCenterID) {
	this.gatherCenterID = gatherCenterID;
	}

	public String getGatherCenterName() {
	return gatherCenterName;
	}

	public void setGatherCenterName(String gatherCenterName) {
	this.gatherCenterName = gatherCenterName;
	}

	public Long getOilCompanyID() {
	return oilCompanyID;
	}

	public void setOilCompanyID(Long oilCompanyID) {
	this.oilCompanyID = oilCompanyID;
	}

	public String getOilCompanyName() {
	return oilCompanyName;
	}

	public void setOilCompanyName(String oilCompanyName) {
	this.oilCompanyName = oilCompanyName;
	}

	public Long getSendOilCount() {
	return sendOilCount;
	}

	public void setSendOilCount(Long sendOilCount) {
	this.sendOilCount = sendOilCount;
	}

	public Long getSendOilWeight() {
	return sendOilWeight;
	}

	public void setSendOilWeight(Long sendOilWeight) {
	this.sendOilWeight = sendOilWeight;
	}

	public Long getCreateTimeStamp() {
	return createTimeStamp;
	}

	public void setCreateTimeStamp(Long createTimeStamp) {
	this.createTimeStamp = createTimeStamp;
	}

	public Long getUpdateTimeStamp() {
	return updateTimeStamp;
	}

	public void setUpdateTimeStamp(Long updateTimeStamp) {
	this.updateTimeStamp = updateTimeStamp;
	}

	public Long getConfirmTimeStamp() {
	return confirmTimeStamp;
	}

	public void setConfirmTimeStamp(Long confirmTimeStamp) {
	this.confirmTimeStamp = confirmTimeStamp;
	}

	public String getDriverName() {
	return driverName;
	}

	public void setDriverName(String driverName) {
	this.driverName = driverName;
	}

	public String getDriverPhone() {
	return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
	this.driverPhone = driverPhone;
	}

	public Long getEmptyBarrelCount() {
	return emptyBarrelCount;
	}

	public void setEmptyBarrelCount(Long emptyBarrelCount) {
	this.emptyBarrelCount = emptyBarrelCount;
	}

	public Long getWeighedWeight() {
	return weighedWeight;
	}

	public void setWeighedWeight(Long weighedWeight) {
	this.weighedWeight = weighedWeight;
	}

	public Long getWaterPct() {
	return waterPct;
	}

	public void setWaterPct(Long waterPct) {
	this.waterPct = waterPct;
	}

	public Long getAcidPct() {
	return acidPct;
	}

	public void setAcidPct(Long acidPct) {
	this.acidPct = acidPct;
	}

	public Long getPricingWeight() {
	return pricingWeight;
	}

	public void setPricingWeight(Long pricingWeight) {
	this.pricingWeight = pricingWeight;
	}

	public String getReceiptUrl() {
	return receiptUrl;
	}

	public void setReceiptUrl(String receiptUrl) {
	this.receiptUrl = receiptUrl;
	}

	public Long getEstimateArriveTimeStamp() {
	return estimateArriveTimeStamp;
	}

	public void setEstimateArriveTimeStamp(Long estimateArriveTimeStamp) {
	this.estimateArriveTimeStamp = estimateArriveTimeStamp;
	}

	public Long getCurrentState() {
	return currentState;
	}

	public void setCurrentState(Long currentState) {
	this.currentState = currentState;
	}

	public String getRemarks() {
	return remarks;
	}

	public void setRemarks(String remarks) {
	this.remarks = remarks;
	}
	}

}
