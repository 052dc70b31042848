/*
 * Stand-in for the OAID SDK of the Mobile Security Alliance (移动安全联盟 MSA SDK).
 * The real one reads the phone maker's identifier service, a device.
 */
package com.bun.miitmdid.supplier;

/**
 * 匿名设备标识符的提供者
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
