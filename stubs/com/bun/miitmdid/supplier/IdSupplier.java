/* Stand-in for the MSA OAID SDK (com.bun.*): no MSA service on this device. */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();
}
