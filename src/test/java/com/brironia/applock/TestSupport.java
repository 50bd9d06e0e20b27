package com.brironia.applock;

import java.lang.reflect.Field;

/** Test helper: the app's singletons outlive one Robolectric test's application, so tests clear them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Sets the named static field of the class to null. */
    public static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
