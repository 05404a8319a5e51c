package com.bradaza.gclibs.gcson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Calls setAccessible(true) directly, for runtimes that have no module access checks.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
