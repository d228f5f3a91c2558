/*
 * Converts between the enabled-input-methods string and a map from each input method id to its set
 * of subtype strings, and tests whether an input method's app carries the system flag. The parse
 * and build methods undo each other on well-formed data. For example, "a;1;2:b" parses to a→{1,2}
 * and b→{}, and building from that map gives the same ids and subtypes back, though their order
 * may change.
 */
package com.android.internal.inputmethod;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.view.inputmethod.InputMethodInfo;

/**
 * The platform's list of enabled input methods (Settings.Secure.ENABLED_INPUT_METHODS): input
 * methods separated by ':', each an id followed by its enabled subtypes, separated by ';'.
 */
public final class InputMethodUtils {

    private InputMethodUtils() {
    }

    public static ArrayMap<String, ArraySet<String>> parseInputMethodsAndSubtypesString(
            String inputMethodsAndSubtypesString) {
        ArrayMap<String, ArraySet<String>> imeMap = new ArrayMap<>();
        // Null or empty input gives an empty map, never null.
        if (TextUtils.isEmpty(inputMethodsAndSubtypesString)) {
            return imeMap;
        }
        for (String imeAndSubtypes : inputMethodsAndSubtypesString.split(":")) {
            String[] parts = imeAndSubtypes.split(";");
            // An entry with no id is dropped along with its subtypes, so ";1" and the empty pieces
            // of "a::b" add nothing.
            if (parts[0].isEmpty()) {
                continue;
            }
            ArraySet<String> subtypes = new ArraySet<>();
            // Repeated subtypes collapse into one set member, and an inner empty one such as in
            // "a;;1" is kept as "".
            for (int i = 1; i < parts.length; i++) {
                subtypes.add(parts[i]);
            }
            // A repeated id replaces the subtypes stored for the earlier entry.
            imeMap.put(parts[0], subtypes);
        }
        return imeMap;
    }

    public static String buildInputMethodsAndSubtypesString(
            ArrayMap<String, ArraySet<String>> map) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            // ':' goes only between entries, so an empty map builds "".
            if (i > 0) {
                builder.append(':');
            }
            builder.append(map.keyAt(i));
            for (String subtype : map.valueAt(i)) {
                builder.append(';').append(subtype);
            }
        }
        return builder.toString();
    }

    public static boolean isSystemIme(InputMethodInfo inputMethod) {
        return (inputMethod.getServiceInfo().applicationInfo.flags
                & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
