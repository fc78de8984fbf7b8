/* Stand-in for the MSA OAID SDK (com.bun.*): no MSA service on this device. */
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, com.bun.miitmdid.supplier.IdSupplier supplier);
}
