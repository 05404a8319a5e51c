/*
 * Wraps Java reflection for calling methods and for reading or writing fields at any access level,
 * since each lookup calls setAccessible(true). Most helpers rethrow any failure, checked ones
 * included, through sneakyThrow, so callers need no throws clause. A few, such as
 * invokeMethodQuietly, getDeclaredMethod and readField, catch lookup or access failures, print
 * them and return null. Method lookups go through getDeclaredMethodOrThrow, which sees only the
 * given class, or getPublicMethod, which also sees inherited public methods. Field lookups go
 * through getDeclaredField.
 */
package com.iqiyi.iflex.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /**
     * Derives the parameter types from each argument's runtime class, so every argument must be
     * non-null and the declared types must match exactly. A method taking Object or int is not
     * found when it is passed a String or an Integer. An empty or null params array looks up a
     * no-argument method.
     */
    public static <T> T invokeMethod(Class clazz, String method, Object receiver, Object... params) {
        Class[] classes = null;
        if( params != null ){
            classes = new Class[params.length];
            for( int i = 0; i < params.length; ++ i ){
                classes[i] = params[i].getClass();
            }
        }
        Method mt = getDeclaredMethodOrThrow(clazz, method,classes);
        try{

            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and is rethrown as is, not unwrapped.
            return (T) mt.invoke(receiver, params);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Use this instead of invokeMethod when the declared parameter types differ from the
     * arguments' runtime classes or an argument may be null. paramTypes must match the declaration
     * exactly.
     */
    public static <T> T invokeMethodWithTypes(Class clazz, String method, Object receiver, Class[] paramTypes,Object... params ) {
        Method mt = getDeclaredMethodOrThrow(clazz, method,paramTypes);
        try{
            return (T) mt.invoke(receiver, params);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * getMethod searches the public members of the class and its superclasses. The declared
     * lookups, by contrast, see every access level but only the given class.
     */
    public static <T> T invokePublicMethod(Class clazz, String method, Object receiver, Class[] types,Object... params) {
        Method mt = getPublicMethod(clazz, method,types);
        try{
            return (T) mt.invoke(receiver, params);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The argument order differs from invokeMethod: the receiver comes before the method name. Any
     * Exception is printed and null is returned, so null can mean either a failure or a null
     * result.
     */
    public static <T> T invokeMethodQuietly(Class clazz, Object receiver, String method, Object... params) {
        T result = null;
        try {
            result = invokeMethod(clazz, method, receiver, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Method getPublicMethod(Class clazz,String methodName, Class[] parameterTypes) {
        try {
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Unlike getDeclaredMethodOrThrow, a missing method yields null after a printed stack trace.
     * Other failures, such as SecurityException, still propagate.
     */
    public static Method getDeclaredMethod(Class clazz,String methodName, Class[] parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
    private static Method getDeclaredMethodOrThrow(Class clazz,String methodName, Class[] parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Returns null when the field does not exist. Any other failure from the lookup is rethrown.
     */
    public static Field getField(Class clazz,String fieldName, boolean throwException) {
        Field field = null;
        try {
            field = getDeclaredField(clazz, fieldName);
        } catch (Exception e) {
            // getDeclaredField rethrows NoSuchFieldException without declaring it
            if (!(e instanceof NoSuchFieldException)) {
                throw sneakyThrow(e);
            }
            if (throwException) {
                e.printStackTrace();
            }
        }
        return field;
    }

    public static Field getDeclaredField(Class clazz,String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Yields null both when the field is missing and when reading it fails. The receiver is
     * required for instance fields and ignored for static ones.
     */
    public static <T> T getFieldValueQuietly(Object receiver, Class clazz,String fieldName, boolean quiet) {
        T result = null;
        Field field = getField(clazz, fieldName, quiet);
        if (field == null) {
            return result;
        }
        try {
            result = (T) field.get(receiver);
        } catch (IllegalAccessException e) {
            if (quiet) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static <T> T getFieldValue(Object receiver, Class clazz, String fieldName) {
        Field field = getDeclaredField(clazz, fieldName);
        try{
            return (T) field.get(receiver);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * A missing field and IllegalAccessException are both swallowed, so the write may not happen.
     * IllegalArgumentException from Field.set on a type mismatch is not caught and propagates.
     */
    public static void setFieldValue(Object receiver, Class clazz,String field, Object value) {
        Field f = getField(clazz,field, true);
        if( f != null ){
            try{
                f.set(receiver, value);
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    public static Object getDeclaredFieldValue(Class clazz,Object receiver, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void setDeclaredFieldValue(Class clazz, Object receiver, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(receiver, value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }
    /**
     * Accepts a null field and returns null for it, so it can take getField's result directly.
     */
    public static <T> T readField(Field field, Object target)  {
        T rtn = null;
        if (field != null) {
            try {
                rtn = (T) field.get(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    // throws a checked exception without declaring it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        // E is inferred as an unchecked type at each call site, so the compiler allows rethrowing
        // checked exceptions. The RuntimeException return type lets callers write throw
        // sneakyThrow(e), so the compiler sees that path end.
        throw (E) t;
    }

}
