/*
 * Reads and writes object properties by their JSON names, taken from @JsonProperty annotations on
 * fields of a class and its superclasses, with values set as strings. The first access for a class
 * builds two maps from JSON name to accessor. These prefer a setX(String) method for writing and a
 * getX or isX method for reading, and fall back to the field itself. The maps are cached per class
 * in static maps, and every public call and cache build is synchronized on the class. Failures are
 * logged and reported as null or false, not thrown.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.belbemex.core.helpers.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyAccessor
{

	/**
	 * Each map goes from class to JSON name to accessor. cacheAccessors fills both together, and
	 * each public method tests only its own map before building.
	 */
	private static ConcurrentHashMap<Class<?>,HashMap<String, PropertySetter>> setterCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<Class<?>,HashMap<String, MethodInvoker>> getterCache = new ConcurrentHashMap<>();

	private static synchronized void cacheAccessors(Class<?> clazz)
	{
		Map<String,String> propertyFields = collectJsonNames(clazz);

		// Existing maps are reused, so a second build overwrites entries instead of duplicating
		// them.
		HashMap<String, PropertySetter> setters = setterCache.get(clazz);
		HashMap<String, MethodInvoker> getters = getterCache.get(clazz);
		if (setters == null)
		{
			setters = new HashMap<>();
			setterCache.put(clazz, setters);
		}
		if (getters == null)
		{
			getters = new HashMap<>();
			getterCache.put(clazz, getters);
		}
		for (Map.Entry<String,String> property : propertyFields.entrySet())
		{
			String jsonName = property.getKey();
			String javaName = property.getValue();

			//setter
			Method setter = null;
			try
			{
				// The setter must take exactly one String. A JSON name "first_name" on field
				// firstName looks for setFirstName(String), and any exception here leads to the
				// field fallback.
				setter = findAccessorMethod(clazz, javaName, "set", String.class);
			}
			catch (Exception ignored)
			{
			}
			FieldValueAccessor fieldAccessor = null;
			if (setter != null)
			{
				setters.put(jsonName, new ReflectiveSetter(setter));
			}
			else
			{
				Field field = findField(clazz, javaName, false);
				if (field != null)
				{
					fieldAccessor = new FieldValueAccessor(field);
					setters.put(jsonName, fieldAccessor);
				}
				else
				{
					LogUtil.warn(PropertyAccessor.class, "setter not found: " + clazz.getSimpleName() + "::" + jsonName);
				}
			}

			//getter
			Method getter = null;
			try
			{
				// The get prefix is tried before is, so a field active looks for getActive and
				// then isActive.
				getter = findAccessorMethod(clazz, javaName, "get");
				if (getter == null)
				{
					getter = findAccessorMethod(clazz, javaName, "is");
				}
			}
			catch (Exception ignored)
			{
			}
			if (getter != null)
			{
				getters.put(jsonName, new ReflectiveGetter(getter));
			}
			else
			{
				// Reuses the field accessor from the setter pass, so one object can serve as both
				// setter and getter.
				if (fieldAccessor == null)
				{
					Field field = findField(clazz, javaName, false);
					if (field != null)
					{
						fieldAccessor = new FieldValueAccessor(field);
					}
				}
				if (fieldAccessor != null)
				{
					getters.put(jsonName, fieldAccessor);
				}
				else
				{
					LogUtil.warn(PropertyAccessor.class, "getter not found: " + clazz.getSimpleName() + "::" + jsonName);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static Map<String, String> collectJsonNames(Class clazz)
	{
		HashMap<String,String> fieldProperties = new HashMap<>();
		collectJsonFieldNames(clazz, fieldProperties);
		return fieldProperties;
	}

	@SuppressWarnings("rawtypes")
	private static void collectJsonFieldNames(Class clazz, HashMap<String, String> fieldProperties)
	{
		for (Field field : clazz.getDeclaredFields())
		{
			JsonProperty json = field.getAnnotation(JsonProperty.class);
			String javaFieldName = field.getName();
			// An empty annotation value makes the Java field name the key. Subclass fields are put
			// first, so a superclass field with the same JSON name overwrites the subclass
			// mapping.
			if (json != null)
			{
				String jsonName = json.value();
				if (!jsonName.isEmpty())
				{
					fieldProperties.put(jsonName, javaFieldName);
				}
				else
				{
					LogUtil.warn(PropertyAccessor.class, "json field name not defined: " + clazz.getSimpleName() + "::" + javaFieldName);
					fieldProperties.put(javaFieldName, javaFieldName);
				}
			}
		}
		if (clazz.getSuperclass() != Object.class)
		{
			collectJsonFieldNames(clazz.getSuperclass(), fieldProperties);
		}
	}

	public static synchronized Object getProperty(Object obj, String jsonName)
	{
		// obj must not be null.
		Class<?> clazz = obj.getClass();
		HashMap<String, MethodInvoker> getters = getterCache.get(clazz);
		if (getters == null)
		{
			cacheAccessors(clazz);
			getters = getterCache.get(clazz);
		}

		// null comes back for an unknown name, a failing getter, or a property whose value is
		// null, and callers cannot tell these apart.
		MethodInvoker getter = getters.get(jsonName);
		if (getter != null)
		{
			try
			{
				return getter.invoke(obj);
			}
			catch (Exception ex)
			{
				LogUtil.logException(PropertyAccessor.class, ex);
				return null;
			}
		}
		else
		{
			// The read-only check only changes which error message is logged.
			if (ReadOnlyProperties.isReadOnly(clazz, jsonName))
			{
				LogUtil.error(PropertyAccessor.class, "try get a ignored property: " + clazz.getSimpleName() + "::" + jsonName);
			}
			else
			{
				LogUtil.error(PropertyAccessor.class, "getter not found:" + clazz.getSimpleName() + "::" + jsonName);
			}
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	private static Field findField(Class clazz, String jsonName, boolean annotated)
	{
		Field field = null;
		try
		{
			// Tries the name with its first letter lowercased, so "FirstName" looks for field
			// firstName, and an empty name throws from charAt.
			field = clazz.getDeclaredField(String.valueOf(jsonName.charAt(0)).toLowerCase() + jsonName.substring(1));
		}
		catch (NoSuchFieldException ignored)
		{
		}
		if (field == null)
		{
			try
			{
				field = clazz.getDeclaredField(jsonName);
			}
			catch (NoSuchFieldException ignored)
			{
			}
		}
		// Top-level calls pass false, but the recursion passes true, so matching by annotation
		// value happens only in superclasses.
		if (field == null && annotated)
		{
			for (Field fld : clazz.getDeclaredFields())
			{
				JsonProperty json = fld.getAnnotation(JsonProperty.class);
				if (json != null && jsonName.equals(json.value()))
				{
					field = fld;
					break;
				}
			}
		}
		if (field == null && clazz.getSuperclass() != null)
		{
			field = findField(clazz.getSuperclass(), jsonName, true);
		}
		return field;
	}

	@SuppressWarnings("rawtypes")
	private static Method findAccessorMethod(Class clazz, String jsonName, String prefix, Class<?>... parameterTypes)
	{
		char firstChar = jsonName.charAt(0);
		char upperFirstChar = Character.toUpperCase(jsonName.charAt(0));
		// The prefix is joined to the name with its first letter uppercased, so "get" with "name"
		// gives "getName".
		String methodName = prefix + jsonName.replaceFirst(firstChar + "", upperFirstChar + "");
		Method method = null;
		try
		{
			// Only a method declared with exactly the given parameters matches.
			method = clazz.getDeclaredMethod(methodName, parameterTypes);
		}
		catch (NoSuchMethodException ignored)
		{
		}
		if(method != null)
			return method;
		// The search stops below Object, so Object's own methods such as getClass are never
		// matched.
		if (clazz.getSuperclass() != Object.class)
		{
			return findAccessorMethod(clazz.getSuperclass(), jsonName, prefix, parameterTypes);
		}
		return null;
	}

	public static synchronized boolean setProperty(Object obj, String jsonName, String value)
	{
		Class<?> clazz = obj.getClass();
		HashMap<String, PropertySetter> setters = setterCache.get(clazz);
		if (setters == null)
		{
			cacheAccessors(clazz);
			setters = setterCache.get(clazz);
		}

		// Returns true only when the accessor ran without throwing, and false for unknown,
		// read-only or failing properties.
		PropertySetter setter = setters.get(jsonName);
		if (setter != null)
		{
			try
			{
				setter.accept(obj, value);
				return true;
			}
			catch (Exception ex)
			{
				LogUtil.logException(PropertyAccessor.class, ex);
				return false;
			}
		}
		else
		{
			// Read-only names fail quietly, without the warning that other unknown names get.
			if (ReadOnlyProperties.isReadOnly(clazz, jsonName))
			{
				return false;
			}
			LogUtil.warn(PropertyAccessor.class, "setter not found:" + clazz.getSimpleName() + "::" + jsonName);
			return false;
		}
	}
}
