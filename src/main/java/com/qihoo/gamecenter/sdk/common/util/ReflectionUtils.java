/*
 * Looks up a declared method by exact parameter types, walking from the target's class up through
 * its superclasses, then makes it accessible and invokes it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用工具类
 */
public class ReflectionUtils {

    /**
     * 调用对象的方法(包括非public方法, 以及父类中声明的方法)
     *
     * @param target     对象
     * @param methodName 方法名
     * @param paramTypes 参数类型, null 表示无参数
     * @param args       参数, null 表示无参数
     * @return 方法的返回值
     */
    public static Object invoke(Object target, String methodName, Class[] paramTypes, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] types = paramTypes != null ? paramTypes : new Class[0];
        Method method = null;
        // getDeclaredMethod matches exact parameter classes only, so Integer.class does not find a
        // method taking int. The loop stops at the first class that declares a match, which is the
        // most-derived one.
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(methodName, types);
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        }
        method.setAccessible(true);
        // Any exception thrown by the invoked method arrives wrapped in InvocationTargetException.
        return method.invoke(target, args != null ? args : new Object[0]);
    }
}
