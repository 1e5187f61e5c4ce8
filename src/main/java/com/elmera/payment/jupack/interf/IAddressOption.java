package com.elmera.payment.jupack.interf;

import com.elmera.payment.jupack.entity.AddressInfo;

/**
 * 地址列表操作回调, called by AddressAdapter.
 */
public interface IAddressOption {
	/** 设为默认地址 */
	void iUpdate(AddressInfo.Rows row);

	/** 删除地址 */
	void iDelete(long id);
}
