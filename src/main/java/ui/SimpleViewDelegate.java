/*
 * An empty final subclass; all of its behavior comes from ViewDelegate.
 */
package ui;

import view.ViewDelegate;

public final
class SimpleViewDelegate extends ViewDelegate {

}
