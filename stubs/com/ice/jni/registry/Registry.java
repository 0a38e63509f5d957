/*
 * Stand-in for the Windows registry library (a JNI library that no registry serves). Keys and
 * values come from a text file in the .reg export format; see RegistryKey.
 */
package com.ice.jni.registry;

import java.io.IOException;

public class Registry {

    public static RegistryKey getTopLevelKey(String name) {
        return new RegistryKey(name);
    }

    /**
     * Throws when the key is not in the file; access is not used.
     */
    public static RegistryKey openSubkey(RegistryKey topKey, String name, int access)
            throws IOException {
        RegistryKey key = new RegistryKey(topKey.name + "\\" + name);
        key.values();
        return key;
    }
}
