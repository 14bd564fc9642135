/*
 * Exposes an Enum array as an indexed list whose membership and index lookups go straight to the
 * element's ordinal instead of scanning the array.
 */
package d4;

import Y3.d_2;
import Y3.g_2;

import java.io.Serializable;

import k4.i_2;

public final class b_2 extends d_2 implements a_2, Serializable {
    public final Enum[] entries;

    public b_2(Enum[] entries) {
        i_2.e(entries, "entries");
        this.entries = entries;
    }

    // Size of the list
    @Override
    public final int b() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object element) {
        // A null or non-Enum argument is never a member.
        if (!(element instanceof Enum)) {
            return false;
        } else {
            Enum element2 = (Enum) element;
            i_2.e(element2, "element");
            // Identity check: the entry that g_2.K yields for the element's ordinal must be this
            // very constant, so a constant of another enum with the same ordinal does not count.
            return ((Enum) g_2.K(element2.ordinal(), this.entries)) == element2;
        }
    }

    @Override
    public final Object get(int index) {
        Enum[] ents = this.entries;
        int length = ents.length;
        // Example: with three entries, index 3 fails this test and throws with message "index: 3,
        // size: 3".
        if (0 <= index && index < length) {
            return ents[index];
        } else {
            throw new IndexOutOfBoundsException(("index: " + index + ", size: " + length));
        }
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        } else {
            Enum element2 = (Enum) element;
            i_2.e(element2, "element");
            int ordinal = element2.ordinal();
            // When the identity check passes, the ordinal itself is the index; otherwise -1.
            return ((Enum) g_2.K(ordinal, this.entries)) == element2 ? ordinal : -1;
        }
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        } else {
            Enum element2 = (Enum) element;
            i_2.e(element2, "element");
            // Only one position, the ordinal, is ever checked, so the last index always equals the
            // first.
            return this.indexOf(element2);
        }
    }
}
