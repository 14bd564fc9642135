/*
 * Builds static int tables that map enum ordinals to small case numbers, so that a switch over an
 * enum from another class can use them. A lookup is table[value.ordinal()]. Listed constants get
 * 1, 2, 3 and so on, and any other constant reads 0, which falls to the switch's default branch.
 * The static initializer fills the tables once, when the class is first initialized.
 */
package app.gps;

import app.state.ConnectionState;
import app.state.ReceiverState;

import de.eltarix.lib.core.bt.BtConnection;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.core.nmea.RMCString;

// Ordinal lookup tables for enum switches.
public abstract class EnumSwitchMaps {
    /**
     * Holds the table built from IpcNMEAServer.BinaryParser ordinals: QStarz gives 1, RaceBox
     * gives 2, and every other parser gives 0.
     */
    public static final int[] $SwitchMap$app$state$ConnectionState;
    /**
     * Indexed by DeviceEnums.Source ordinal, with File through TcpIp numbered 1 to 6 in the order
     * assigned below.
     */
    public static final int[] $SwitchMap$de$eltarix$lib$core$enums$DeviceEnums$Source;
    /**
     * Holds the table built from BtConnection.State ordinals: Ok gives 1, NotGranted gives 2, and
     * every other state gives 0.
     */
    public static final int[] $SwitchMap$app$state$ReceiverState;
    /**
     * Indexed by RMCString.FAAMode ordinal: Differential gives 1, Invalid gives 2, and every other
     * mode reads 0.
     */
    public static final int[] $SwitchMap$de$eltarix$lib$core$nmea$RMCString$FAAMode;

    static {
        int[] connectionStateMap = new int[ConnectionState.values().length];
        try {
            connectionStateMap[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState unknown = ConnectionState.Unknown;
            connectionStateMap[0] = 7;
        } catch (NoSuchFieldError e) {}
        // Sizing by values().length makes every ordinal of the enum present at run time a valid
        // index.
        int[] parserMap = new int[IpcNMEAServer.BinaryParser.values().length];
        // Each entry has its own try block. If the library's enum lacks that constant at run time,
        // the NoSuchFieldError is swallowed and only that one entry stays 0, so the other entries
        // are still filled.
        try {
            parserMap[IpcNMEAServer.BinaryParser.QStarz.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            parserMap[IpcNMEAServer.BinaryParser.RaceBox.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$state$ConnectionState = parserMap;
        // Example: a switch on Source.TcpIp reads sourceMap[TcpIp.ordinal()], gets 6, and takes
        // the sixth case, whatever TcpIp's actual ordinal is.
        int[] sourceMap = new int[DeviceEnums.Source.values().length];
        try {
            sourceMap[DeviceEnums.Source.File.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[DeviceEnums.Source.OnBoardGPS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[DeviceEnums.Source.USB.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[DeviceEnums.Source.BtClassic.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[DeviceEnums.Source.BtLowEnergy.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[DeviceEnums.Source.TcpIp.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$enums$DeviceEnums$Source = sourceMap;
        int[] receiverStateMap = new int[ReceiverState.values().length];
        try {
            receiverStateMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ReceiverState unknown = ReceiverState.Unknown;
            receiverStateMap[7] = 7;
        } catch (NoSuchFieldError e) {}
        // Only Ok and NotGranted get case numbers. Any other BtConnection.State reads 0, the
        // default case.
        int[] btStateMap = new int[BtConnection.State.values().length];
        try {
            btStateMap[BtConnection.State.Ok.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            btStateMap[BtConnection.State.NotGranted.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$state$ReceiverState = btStateMap;
        // A mode added to FAAMode later needs no change here; it simply reads 0.
        int[] faaModeMap = new int[RMCString.FAAMode.values().length];
        try {
            faaModeMap[RMCString.FAAMode.Differential.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            faaModeMap[RMCString.FAAMode.Invalid.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$nmea$RMCString$FAAMode = faaModeMap;
    }
}
