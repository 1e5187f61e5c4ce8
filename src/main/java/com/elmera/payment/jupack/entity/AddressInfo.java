package com.elmera.payment.jupack.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表, parsed by Gson from the returnObject of /address/addressList.do.
 */
public class AddressInfo {

	public List<Rows> rows; // 地址列表

	/**
	 * 单个收货地址. Serializable so it can go into an Intent as the "row" extra.
	 */
	public static class Rows implements Serializable {
		private static final long serialVersionUID = 1L;

		private long id; // 0 until the server has stored it
		private String consignee; // 收货人
		private String phoneNo; // 收货人电话
		private String address; // 收货地址
		private String defaltAddress; // "Y" 默认地址, "N" 非默认

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getConsignee() {
			return consignee;
		}

		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}

		public String getPhoneNo() {
			return phoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			this.phoneNo = phoneNo;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getDefaltAddress() {
			return defaltAddress;
		}

		public void setDefaltAddress(String defaltAddress) {
			this.defaltAddress = defaltAddress;
		}
	}
}
