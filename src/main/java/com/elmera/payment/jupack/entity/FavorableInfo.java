/*
 * Serializable record of one merchant activity, with names, begin and end dates as strings, and a
 * remark.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class FavorableInfo  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String merchantName;
	public String activityName;
	public String activityEndDate;
	public String activityBeginDate;
	public String remark;
}
