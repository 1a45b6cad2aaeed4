/*
 * Looks up integer ids by reading the static fields of a given class through reflection.
 */
package br.com.brivalix.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourceFinder {
	

	public static ArrayList<Integer> getIdsByRegExp(
			Class<?> resourceClass, String regexp)
			throws IllegalArgumentException, IllegalAccessException {
		
		Field[] fields = resourceClass.getDeclaredFields();
		ArrayList<Integer> foundIds = new ArrayList<Integer>();
		
		for (int j = 0; j < fields.length; ++j) {
			
			// String.matches needs the whole field name to match the pattern, not just a part of
			// it.
			if (fields[j].getName().matches(regexp)) {
				// get(null) reads a static field. A field that does not hold an Integer raises
				// ClassCastException.
				Integer resourceId = (Integer) fields[j].get(null);
				foundIds.add(resourceId);
			}
		}
		
		return foundIds;
	}
	

	public static int getResourceId(
			Class<?> resourceClass,
			String componentName, boolean ignoreCase)
					throws IllegalArgumentException, IllegalAccessException {
		
		Field[] fields = resourceClass.getDeclaredFields();
		Integer foundId = new Integer(-1);
		
		for (int j = 0; j < fields.length; ++j) {
			
			// && binds tighter than ||, so an exact name always matches, and a match that differs
			// only in case counts only when ignoreCase is set.
			if (fields[j].getName().equals(componentName)
					|| ignoreCase
					&& fields[j].getName().equalsIgnoreCase(componentName)) {
				
				foundId = (Integer) fields[j].get(null);
				break;
			}
		}
		
		// Returns -1 when no field matches.
		return foundId;
	}
}
