/*
 * Finds public methods, including inherited ones, through Class.getMethod and calls them. Static
 * calls pass null as the receiver. The name-based instance overload first gets the object from the
 * class's parameterless static getInstance and then calls the method on it. Every reflection
 * exception reaches the caller unchanged.
 */
package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls methods by name; a null argTypes array means a method without parameters.
 */
public class ReflectionUtils {

    public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod treats a null parameter array as an empty one. Passing no args gives invoke an
        // empty array.
        return Class.forName(className).getMethod(methodName, argTypes).invoke(null, args);
    }

    public static Object invokeInstanceMethod(Object target, String methodName, Class[] argTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The method is looked up on the runtime class of target, so a null target throws
        // NullPointerException.
        return target.getClass().getMethod(methodName, argTypes).invoke(target, args);
    }

    /**
     * The instance is the one the class's static getInstance() gives.
     */
    public static Object invokeInstanceMethod(String className, String methodName, Class[] argTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object target = invokeStaticMethod(className, "getInstance", null);
        return invokeInstanceMethod(target, methodName, argTypes, args);
    }

    /**
     * A module's helper: "adjust" of "marketing" is
     * com.obterex.sdk.marketing.adjust.ObterexAdjustHelper.getInstance().
     */
    public static Object getHelperInstance(String moduleName, String helperName)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Only the first letter of helperName is upper-cased, and moduleName is used exactly as
        // given. An empty helperName throws from charAt(0).
        String className = String.format("com.obterex.sdk.%s.%s.Obterex%c%sHelper", moduleName,
                helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        return invokeStaticMethod(className, "getInstance", null);
    }
}
