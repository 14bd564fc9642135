package app.databinding;

/**
 * Views of a list dialog bound by hand: the root and four children. The BLE scan dialog holds them
 * with kind 2 as cancel button, select button, device list and busy indicator.
 */
public final class ListBinding {
    public final Object root;
    public final Object firstChild;
    public final Object secondChild;
    public final Object thirdChild;
    public final Object fourthChild;
    public final int kind;

    public ListBinding(Object root, Object firstChild, Object secondChild, Object thirdChild, Object fourthChild, int kind) {
        this.root = root;
        this.firstChild = firstChild;
        this.secondChild = secondChild;
        this.thirdChild = thirdChild;
        this.fourthChild = fourthChild;
        this.kind = kind;
    }
}
