package me.bratenex.AttributedItems.utils;

import java.lang.reflect.Field;

public class Ref {

    /**
     * Reads the named field of the object, declared on its class or one of its superclasses. Null
     * when there is none or it can't be read.
     */
    public static Object get(final Object object, final String name) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                final Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (final NoSuchFieldException e) {
                // Looked up on the superclass next.
            } catch (final ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
