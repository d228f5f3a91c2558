/*
 * Checks the enabled input methods string, where ':' separates methods and ';' separates a method
 * from its subtype ids. It parses to a map of method to subtype set, builds back into a string
 * that parses to the same map, and gives an empty map for null.
 */
package com.android.internal.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;
import android.util.ArraySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputMethodUtilsTest {

    @Test
    public void enabledList_parsesAndBuildsBackTheSame() {
        // Two methods: the first has subtypes 101 and 202, the second has none.
        String list = "com.example.keys/.Ime;101;202:com.example.voice/.Voice";

        ArrayMap<String, ArraySet<String>> parsed =
                InputMethodUtils.parseInputMethodsAndSubtypesString(list);

        assertEquals(2, parsed.size());
        assertEquals(new ArraySet<>(java.util.List.of("101", "202")),
                parsed.get("com.example.keys/.Ime"));
        // A method without subtypes is kept with an empty set, not dropped.
        assertTrue(parsed.get("com.example.voice/.Voice").isEmpty());
        assertEquals(parsed, InputMethodUtils.parseInputMethodsAndSubtypesString(
                InputMethodUtils.buildInputMethodsAndSubtypesString(parsed)));
        assertTrue(InputMethodUtils.parseInputMethodsAndSubtypesString(null).isEmpty());
    }
}
