/*
 * Wraps a native object holding board configuration data. The constructor creates and attaches it;
 * loadBoardsConfigFile and downloadBoardsConfigFile each hand a path to native code and report
 * success as a boolean. The getters look up board type names, the configuration names of a board
 * type, the DevCommand array of one configuration, the configuration version, the command count
 * and per-command native addresses. Every call goes through the native address kept by JniBase.
 */
package de.eltarix.lib.core.nmea;

import de.eltarix.lib.shared.jni.JniBase;

public final class NMEACmdList extends JniBase {
    @Override
    public void implDestroyJNI(long nativeAddress) {
        // Frees the native object at the given address through jniDestroy.
        jniDestroy(nativeAddress);
    }

    private native void jniDestroy(long nativeAddress);

    private native long jniCreate();

    private native String jniGetBoardTypeName(long nativeAddress, String extBoardInfo);

    private native boolean jniLoadBoardsConfigFile(long nativeAddress, String cfgFilePath);

    private native boolean jniDownloadBoardsConfigFile(long nativeAddress, String cfgFilePath);

    private native String jniGetCfgVersion(long nativeAddress);

    private native String[] jniGetBoardConfigurations(long nativeAddress, String boardTypeName);

    private native DevCommand[] jniGetBoardConfigCommands(long nativeAddress, String boardTypeName, String configName);

    private native int jniGetBoardCfgCommandsCount(long nativeAddress);

    private native long jniGetNextBoardCfgCmdAddress(long nativeAddress, int cmdNr);


    public NMEACmdList() {
        long nativeAdress = jniCreate();
        attachJNI(nativeAdress);
    }

    public final boolean downloadBoardsConfigFile(String boardsPath) {
        // Returns false without a native call when detached; otherwise the native result.
        return isAttached() && jniDownloadBoardsConfigFile(getNativeAddress(), boardsPath);
    }

    public final int getBoardCfgCommandsCount() {
        // Unlike the load and download methods, the getters have no isAttached guard and pass
        // getNativeAddress() straight to native code.
        return jniGetBoardCfgCommandsCount(getNativeAddress());
    }

    public final DevCommand[] getBoardConfigCommands(String boardType, String configName) {
        // The commands come back from native code as a DevCommand array for one board type and
        // configuration name.
        return jniGetBoardConfigCommands(getNativeAddress(), boardType, configName);
    }

    public final String[] getBoardConfigurations(String boardType) {
        return jniGetBoardConfigurations(getNativeAddress(), boardType);
    }

    /**
     * Looks up the board type name for the given board title.
     * @param boardTitle
     * @return Board type name, or the given board title if none is known
     */
    public final String getBoardTypeName(String boardTitle) {
        String jniBoardName = jniGetBoardTypeName(getNativeAddress(), boardTitle);
        // Only a null native result falls back to the given title; any other string, empty
        // included, is returned as is.
        return jniBoardName != null ? jniBoardName : boardTitle;
    }

    public final String getConfigVersion() {
        return jniGetCfgVersion(getNativeAddress());
    }

    public final long getNextBoardCfgCmdAddress(int tableStart) {
        // tableStart is handed to native code as the command number, and the result is a raw
        // native address as a long.
        return jniGetNextBoardCfgCmdAddress(getNativeAddress(), tableStart);
    }

    public final boolean loadBoardsConfigFile(String boardsPath) {
        // Same guard as downloadBoardsConfigFile: false when detached, otherwise the native
        // result.
        return isAttached() && jniLoadBoardsConfigFile(getNativeAddress(), boardsPath);
    }
}
