/*
 * Reflection helpers reach non-public members by walking from an object's runtime class up through
 * its superclasses, and a measuring helper sizes a view to its content. Both reflective calls
 * swallow failures and return null, so null can mean a missing member, refused access or a real
 * null result.
 */
package com.wellebex.medutilities;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射与测量工具。
 */
public class BaseUtil {

	/**
	 * 读取对象的字段（含父类的非公开字段）；取不到时返回null。
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		// The first class that declares the name wins, so a subclass field hides a superclass
		// field with the same name.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (Exception e) {
				// Any other error, such as refused access, ends the search instead of going on to
				// the superclasses.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * 按名称和参数个数调用对象的方法（含父类的非公开方法）；args可为null。失败时返回null。
	 */
	public static Object involkeMethod(Object target, String methodName, Object[] args) {
		if (target == null) {
			return null;
		}
		int count = args == null ? 0 : args.length;
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// Methods match by name and argument count only, and the first match in
				// getDeclaredMethods order is used. That order is unspecified, so overloads with
				// the same count are ambiguous. Wrong argument types fail inside invoke and return
				// null without trying other overloads.
				if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
					try {
						method.setAccessible(true);
						return method.invoke(target, args);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 按内容测量视图，返回{宽, 高}。
	 */
	public static int[] measure(View v) {
		// UNSPECIFIED with size 0 lets the view report its content size with no limit from a
		// parent.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		return new int[] { v.getMeasuredWidth(), v.getMeasuredHeight() };
	}
}
