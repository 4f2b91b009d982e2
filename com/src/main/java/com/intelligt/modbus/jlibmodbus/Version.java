/*
 * Holds a fixed library version string, returned through a static getter.
 */
package com.intelligt.modbus.jlibmodbus;

class Version {

    private final static String version = "1.2.9.2";

    static public String getVersion() {
        return version;
    }
}
