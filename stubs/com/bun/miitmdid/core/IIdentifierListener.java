/*
 * Stand-in for the OAID SDK of the Mobile Security Alliance (移动安全联盟 MSA SDK).
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 获取结果的回调
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
