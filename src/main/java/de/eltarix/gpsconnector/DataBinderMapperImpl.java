/*
 * Maps layout resource ids and root-view tags to the binding classes for this app's eight
 * data-bound layouts, and names two further mappers for everything else. getDataBinder first turns
 * the resource id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, then uses the root
 * view's tag to pick the binding class. getLayoutId goes the other way, from tag to resource id.
 * The switch cases and both lookup tables must list the same layouts and tag strings, or a layout
 * is ignored or rejected with an exception.
 */
package de.eltarix.gpsconnector;

import app.binding.AdListBindingImpl;
import app.binding.DetailBinding;
import app.binding.InfoItemBinding;
import app.binding.NmeaToggleBinding;
import binding.ScanBleItemBinding;
import app.binding.StatusScreenBinding;
import binding.TerminalItemBinding;
import binding.TrackGgaItemBinding;
import binding.UsbDevItemBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
     * mean "not handled here".
     */
    private static final int LAYOUT_FRAGSTATUSSATS = 1;
    private static final int LAYOUT_FRAGSTATUSTACHO = 2;
    private static final int LAYOUT_FRAGSTATUSTERMINAL = 3;
    private static final int LAYOUT_SATLISTITEM = 4;
    private static final int LAYOUT_SCANBLEITEM = 5;
    private static final int LAYOUT_TERMINALITEM = 6;
    private static final int LAYOUT_TRACKGGAITEM = 7;
    private static final int LAYOUT_USBDEVITEM = 8;

    /**
     * Resource id to local id, sized for the eight layouts registered below.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_status_sats, LAYOUT_FRAGSTATUSSATS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_status_tacho, LAYOUT_FRAGSTATUSTACHO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_status_terminal, LAYOUT_FRAGSTATUSTERMINAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.satlist_item, LAYOUT_SATLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scanble_item, LAYOUT_SCANBLEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.terminal_item, LAYOUT_TERMINALITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trackgga_item, LAYOUT_TRACKGGAITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.usbdev_item, LAYOUT_USBDEVITEM);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown resource id yields 0 and drops straight to the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag names the layout variant the view was inflated from; without it no binding
            // class can be chosen.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGSTATUSSATS: {
                    if("layout/frag_status_sats_0".equals(tag)) {
                        return new AdListBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for frag_status_sats is invalid. Received: " + tag);
                }
                // frag_status_tacho has a landscape and a default variant with different binding
                // classes, so the tag picks the class. For example, a view tagged from layout-land
                // gets StatusScreenBinding and one from layout gets DetailBinding.
                case  LAYOUT_FRAGSTATUSTACHO: {
                    if("layout-land/frag_status_tacho_0".equals(tag)) {
                        return new StatusScreenBinding(view);
                    }
                    if("layout/frag_status_tacho_0".equals(tag)) {
                        return new DetailBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for frag_status_tacho is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGSTATUSTERMINAL: {
                    if("layout/frag_status_terminal_0".equals(tag)) {
                        return new NmeaToggleBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for frag_status_terminal is invalid. Received: " + tag);
                }
                case  LAYOUT_SATLISTITEM: {
                    if("layout/satlist_item_0".equals(tag)) {
                        return new InfoItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for satlist_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SCANBLEITEM: {
                    if("layout/scanble_item_0".equals(tag)) {
                        return new ScanBleItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for scanble_item is invalid. Received: " + tag);
                }
                case  LAYOUT_TERMINALITEM: {
                    if("layout/terminal_item_0".equals(tag)) {
                        return new TerminalItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for terminal_item is invalid. Received: " + tag);
                }
                case  LAYOUT_TRACKGGAITEM: {
                    if("layout/trackgga_item_0".equals(tag)) {
                        return new TrackGgaItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for trackgga_item is invalid. Received: " + tag);
                }
                case  LAYOUT_USBDEVITEM: {
                    if("layout/usbdev_item_0".equals(tag)) {
                        // The binding maps its 9 bound views (root and eight texts) itself.
                        return new UsbDevItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for usbdev_item is invalid. Received: " + tag);
                }
            }
        }
        // Null means the layout id is not one of the eight handled by this mapper.
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The base data binding adapters' mapper and the shared library's mapper cover layouts and
        // ids outside this app's own table.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new de.eltarix.lib.base.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of the layouts is a merge layout, so a view array is never bound here.
        if (views == null || views.length == 0) {
            return null;
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both yield 0, the value for no layout.
        if (tag == null) {
            return 0;
        }
        final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The null test is needed before unboxing, because a missing tag would otherwise throw
        // when converted to int.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Unknown ids give null, since SparseArray.get returns null for a missing key.
        return InnerBrLookup.sKeys.get(localId);
    }

    /** Binding variable ids: 0 is the "all properties" id, 1 the bindings' viewModel. */
    public static class InnerBrLookup {
        static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "viewModel");
        }
    }

    /** Layout tags (as set on the root views) to layout ids. */
    public static class InnerLayoutIdLookup {
        /**
         * There are nine tags for eight layouts because frag_status_tacho is registered under both
         * its landscape and its default tag, and both map to the same resource id.
         */
        static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(9);

        static {
            sKeys.put("layout/frag_status_sats_0", R.layout.frag_status_sats);
            sKeys.put("layout-land/frag_status_tacho_0", R.layout.frag_status_tacho);
            sKeys.put("layout/frag_status_tacho_0", R.layout.frag_status_tacho);
            sKeys.put("layout/frag_status_terminal_0", R.layout.frag_status_terminal);
            sKeys.put("layout/satlist_item_0", R.layout.satlist_item);
            sKeys.put("layout/scanble_item_0", R.layout.scanble_item);
            sKeys.put("layout/terminal_item_0", R.layout.terminal_item);
            sKeys.put("layout/trackgga_item_0", R.layout.trackgga_item);
            sKeys.put("layout/usbdev_item_0", R.layout.usbdev_item);
        }
    }
}
