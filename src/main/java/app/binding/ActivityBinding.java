package app.binding;

/**
 * Views of a layout bound by hand: the root and up to three children. The status screen holds its
 * drawer this way (root, content binding, drawer layout, navigation view) and its content with
 * kind 7 (toolbar, bottom navigation, navigation rail); the USB device dialog with kind 9 (root,
 * cancel button, device list).
 */
public final class ActivityBinding {
    public final Object root;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActivityBinding(Object first, Object second, Object third, int kind) {
        this.root = first;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    public ActivityBinding(Object root, Object first, Object second, Object third) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = 0;
    }
}
