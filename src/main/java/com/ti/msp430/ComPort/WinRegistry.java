package com.ti.msp430.ComPort;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the Windows registry through jna-platform. The hkey values are the Windows handles, e.g.
 * -2147483646 for HKEY_LOCAL_MACHINE.
 */
public class WinRegistry {

    private static WinReg.HKEY root(int hkey) {
        return new WinReg.HKEY(hkey);
    }

    public static String readString(int hkey, String key, String value) {
        return Advapi32Util.registryGetStringValue(root(hkey), key, value);
    }

    public static List<String> readStringSubKeys(int hkey, String key) {
        // The returned list is fixed-size, backed by the array of subkey names.
        return Arrays.asList(Advapi32Util.registryGetKeys(root(hkey), key));
    }
}
