/*
 * Stand-in for the Windows registry library (a JNI library that no registry serves). Values are
 * read from the .reg file named by the system property registry.file, at each look-up.
 */
package com.ice.jni.registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class RegistryKey {

    final String name;

    RegistryKey(String name) {
        this.name = name;
    }

    public String getStringValue(String valueName) throws IOException {
        String value = values().get(valueName.toLowerCase());
        if (value == null) {
            throw new IOException("Value not found: " + valueName + " in " + name);
        }
        return value;
    }

    /**
     * The string values of this key by lower-case name, as "Name"="value" lines below a [key]
     * line; names compare case-insensitively and \\ stands for one backslash.
     */
    Map<String, String> values() throws IOException {
        String fileName = System.getProperty("registry.file");
        if (fileName == null) {
            throw new IOException("registry.file not set.");
        }
        Map<String, String> values = null;
        boolean inKey = false;
        for (String line : Files.readAllLines(Path.of(fileName))) {
            line = line.trim();
            int split = line.indexOf("\"=\"");
            if (line.startsWith("[")) {
                inKey = line.equalsIgnoreCase("[" + name + "]");
                if (inKey && values == null) {
                    values = new HashMap<>();
                }
            } else if (inKey && line.startsWith("\"") && line.endsWith("\"") && split > 0) {
                values.put(line.substring(1, split).toLowerCase(),
                        line.substring(split + 3, line.length() - 1).replace("\\\\", "\\"));
            }
        }
        if (values == null) {
            throw new IOException("Key not found: " + name);
        }
        return values;
    }
}
