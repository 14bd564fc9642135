/*
 * Groups integer resource identifiers by resource kind in nested holder classes: one XML resource,
 * six GNSS status drawables and one string. Each holder has a private constructor, so it cannot be
 * instantiated from outside.
 */
package de.eltarix.lib.core;

public final class AppResources {

    private AppResources() { }

    public static final class xml {
        public static int usb_vendors = 0x7f160010;

        private xml() { }
    }

    public static final class drawable {
        public static int ic_gnss_auto =    0x7f0800bb;
        public static int ic_gnss_dgps =    0x7f0800bc;
        public static int ic_gnss_gps =     0x7f0800bd;
        public static int ic_gnss_nofix =   0x7f0800be;
        public static int ic_gnss_rtkfix =  0x7f0800bf;
        public static int ic_gnss_rtkfloat= 0x7f0800c0;

        private drawable() { }
    }

    public static final class string {
        public static int lib_name = 0x7f13007c;

        private string() { }
    }

}
