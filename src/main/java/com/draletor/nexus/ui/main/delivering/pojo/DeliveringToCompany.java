/*
 * Serializable holder for a delivery's company ID, barrel list, driver and oil type, so it can be
 * cached as an object; every field defaults to an empty string rather than null.
 */
package com.draletor.nexus.ui.main.delivering.pojo;

import java.io.Serializable;

public class DeliveringToCompany implements Serializable {
    public String oilCompanyID = "";
    public String barrelList = "";
    public String driverName = "";
    public String driverPhone = "";
    public String oilType = "";
    public String estimateArriveTimeStamp = "";
}
