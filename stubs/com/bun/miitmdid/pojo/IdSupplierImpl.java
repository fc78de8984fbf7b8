/* Stand-in for the MSA OAID SDK (com.bun.*): no MSA service on this device. */
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** An empty supplier: no OAID. */
public class IdSupplierImpl implements IdSupplier {
    @Override
    public String getOAID() {
        return "";
    }
}
