// Stand-in for the MSA identifier SDK (the phone's OAID service, not served by any registry): plain replacement written from this app's callers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
