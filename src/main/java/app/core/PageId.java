package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pages of the settings screen; the ordinal selects the preference XML of PrefPageFragment.
 */
public enum PageId {
    Main,
    Input,
    Mocking,
    BinParser,
    Display,
    System,
    ExtraSimu,
    ExtraUSB,
    ExtraBlueSPP,
    ExtraBlueLE,
    ExtraTcpIp;

    public static final List<PageId> ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));
}
