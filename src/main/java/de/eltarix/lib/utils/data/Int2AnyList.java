/*
 * Stores Int2Any entries in an ArrayList and adds key/value lookups that scan the list in order.
 * The Object-typed contains, indexOf, lastIndexOf and remove return false or -1 for anything that
 * is not an Int2Any, and otherwise pass to typed overloads that call ArrayList. Nothing rejects
 * repeated keys or values, so lookups return the first match or null.
 */
package de.eltarix.lib.utils.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * A list of elements, each with its own key (Int) and a value (Any).
 * The list supports multiple entries of the same value.
 */
public final class Int2AnyList extends ArrayList<Int2Any> {

	public boolean contains(Int2Any element) {
		return super.contains(element);
	}

	@Override
	public final boolean contains(Object obj) {
		if (!(obj instanceof Int2Any)) {
			return false;
		}
		return contains((Int2Any) obj);
	}

	public final Int2Any getItemByIndex(int index) {
		// An index of -1 or size() returns null instead of throwing as get would.
		if (index < 0 || index >= size()) {
			return null;
		}
		return get(index);
	}

	public final Integer getKeyByValue(Object value) {
		Iterator<Int2Any> it = iterator();
		while (it.hasNext()) {
			Object next = it.next();
			Int2Any item = (Int2Any) next;
			// Objects.equals lets a null value match an entry holding null.
			if (Objects.equals(item.getValue(), value)) {
				return item.getKey();
			}
		}
		return null;
	}

	public int getSize() {
		return super.size();
	}

	public final Object getValueByKey(int key) {
		Iterator<Int2Any> it = iterator();
		while (it.hasNext()) {
			Object next = it.next();
			Int2Any item = (Int2Any) next;
			// With repeated keys, the earliest entry in list order wins.
			if (item.getKey() == key) {
				return item.getValue();
			}
		}
		return null;
	}

	public int indexOf(Int2Any element) {
		return super.indexOf(element);
	}

	@Override
	public final int indexOf(Object obj) {
		if (!(obj instanceof Int2Any)) {
			return -1;
		}
		return indexOf((Int2Any) obj);
	}

	public int lastIndexOf(Int2Any element) {
		return super.lastIndexOf(element);
	}

	@Override
	public final int lastIndexOf(Object obj) {
		if (!(obj instanceof Int2Any)) {
			return -1;
		}
		return lastIndexOf((Int2Any) obj);
	}

	public final Int2Any removeByIndex(int index) {
		return removeAt(index);
	}

	public boolean remove(Int2Any element) {
		return super.remove(element);
	}

	@Override
	public final boolean remove(Object obj) {
		if (!(obj instanceof Int2Any)) {
			return false;
		}
		return remove((Int2Any) obj);
	}

	public Int2Any removeAt(int i) {
		// Because i is a primitive int, this calls ArrayList's removal by index, not
		// remove(Object).
		return remove(i);
	}

	@Override
	public final int size() {
		return getSize();
	}
}
