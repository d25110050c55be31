// Stand-in for ProtocolLib's field accessor (com.comphenix.protocol.reflect): a packet's fields of one type, in declaration order.
package com.comphenix.protocol.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.google.common.primitives.Primitives;

public class StructureModifier<T> {
    private final Object target;
    private final List<Field> fields = new ArrayList<>();

    public StructureModifier(Object target, Class<?> fieldType) {
	this.target = target;
	for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
	    for (Field f : c.getDeclaredFields())
		if (!Modifier.isStatic(f.getModifiers()) && Primitives.wrap(f.getType()) == Primitives.wrap(fieldType)) {
		    f.setAccessible(true);
		    fields.add(f);
		}
    }

    public int size() {
	return fields.size();
    }

    /**
     * In read and write, an index outside 0..size()-1 throws IndexOutOfBoundsException, where
     * ProtocolLib throws FieldAccessException.
     */
    @SuppressWarnings("unchecked")
    public T read(int index) {
	try {
	    return (T) fields.get(index).get(target);
	} catch (IllegalAccessException e) {
	    throw new IllegalStateException(e);
	}
    }

    public StructureModifier<T> write(int index, T value) {
	try {
	    fields.get(index).set(target, value);
	} catch (IllegalAccessException e) {
	    throw new IllegalStateException(e);
	}
	return this;
    }
}
