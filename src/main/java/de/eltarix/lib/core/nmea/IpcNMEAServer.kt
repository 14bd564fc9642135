/*
 * Wraps a native NMEA server object reached through JNI and exposes it as Kotlin properties and
 * methods. The constructor creates the native object and attaches its address. Every member except
 * setLibUsbDebugLevel checks isAttached first and forwards to a private external function; if
 * detached, it returns a neutral default (false, null, 0.0, Offline, Off or an empty DevCommand)
 * and does not call native code. The start*Reader methods report the new source to DataProvider
 * only when the native start succeeds, and stopReader resets it to Offline. stopServer destroys
 * the native object, and startServer creates a new one if it is missing, so the same wrapper can
 * be restarted.
 */
package de.eltarix.lib.core.nmea

import de.eltarix.lib.core.bt.BtBleConnection
import de.eltarix.lib.core.coord.Point3D
import de.eltarix.lib.core.enums.DeviceEnums
import de.eltarix.lib.core.enums.RtcmEnums
import de.eltarix.lib.core.errors.ErrorInfo
import de.eltarix.lib.core.ntrip.NtripConnect
import de.eltarix.lib.core.provider.DataProvider
import de.eltarix.lib.core.tcp.TcpIpMode
import de.eltarix.lib.core.trs.RefSystem
import de.eltarix.lib.core.usb.UsbMode
import de.eltarix.lib.shared.jni.JniBase

class IpcNMEAServer : JniBase() {

	/**
	 * Values cross the JNI boundary as their enum names: setBinaryParser sends toString() and
	 * binaryParser reads the name back with valueOf, so these names must match the native mode
	 * strings exactly.
	 */
	enum class BinaryParser { Off, Ashtech, NovAtel, MavLink, UBlox, QStarz, RaceBox }
	
	/**
	 * Attaching in init makes a fresh instance usable at once, without first calling startServer.
	 */
	init {
		attachJNI(jniCreate())
	}

	/**
	 * A detached wrapper reports the NTRIP link as closed, so callers never see an open connection
	 * without a native object behind it.
	 */
	val isNtripClosed
		get() = if (!isAttached()) true else jniIsNtripClosed(getNativeAddress())

	/**
	 * The native side returns connection data as one string, which NtripConnect.createFromString
	 * turns into an object; the nullable local covers the detached case, where no native call is
	 * made.
	 */
	val ntripConnectData: NtripConnect?
		get() {
			var inf = if (isAttached()) jniGetNtripConnectData(getNativeAddress()) else null
			return if (inf != null) NtripConnect.createFromString(inf) else null
		}

	val ntripForwardRTKOnlyIfMinInUse
		get() =  if (isAttached()) jniGetNtripForwardRTKOnlyIfMinInUse(getNativeAddress()) else false

	val isNmeaDataLogOn
		get() = isAttached() && jniIsNmeaDataLogOn(getNativeAddress())

	val isNavigationLogOn
		get() = isAttached() && jniIsNavigationLogOn(getNativeAddress())

	val isAsciiParser
		get() = isAttached() && jniGetParseAscii(getNativeAddress())

	/**
	 * The native mode name is converted back to the enum; a name that matches no constant makes
	 * valueOf throw, and the catch maps it to Off. For example, "UBlox" gives UBlox, and an
	 * unrecognised mode name gives Off instead of an exception reaching the caller.
	 */
	val binaryParser
		get() = if (isAttached()) {
				var parseMode = jniGetParseBinary(getNativeAddress())
				try {
					BinaryParser.valueOf(parseMode)
				} catch (e: Exception) {
					BinaryParser.Off
				}
			} else
				BinaryParser.Off

	/**
	 * Reads the source from the native object and maps its integer through
	 * DeviceEnums.INSTANCE.fromNativeEnum. The value comes from native state, not from what the
	 * start methods passed to DataProvider.
	 */
	val inputSource: DeviceEnums.Source
		get() = if (isAttached()) DeviceEnums.INSTANCE.fromNativeEnum(jniGetInputSource(getNativeAddress()))
			else DeviceEnums.Source.Offline

	/**
	 * A new default DevCommand is created on each detached read, so callers always get a non-null
	 * object.
	 */
	val detectedBoard: DevCommand get() = if (isAttached()) jniGetDetectedBoard(this.getNativeAddress()) else DevCommand()


	//-------------------
	// Native functions
	//-------------------
	private external fun jniCreate(): Long
	/**
	 * Each native function except jniSetLibUsbDebug takes the address held by JniBase, and the
	 * public wrappers only pass it while isAttached is true. jniDestroy is reached only through
	 * implDestroyJNI.
	 */
	private external fun jniDestroy(nativeAddress: Long)
	private external fun jniSendTextCommand(nativeAddress: Long, cmdText: String, cmdAck: Boolean): Boolean
	private external fun jniKillActiveCommand(nativeAddress: Long)
	private external fun jniSendNativeCommand(nativeAddress: Long, code: Long, timeout: Int): Boolean
	private external fun jniPauseReader(nativeAddress: Long)
	private external fun jniResumeReader(nativeAddress: Long)
	private external fun jniStartFileReader(nativeAddress: Long, filePath: String, looped: Boolean, eventCycleTime: Int): Boolean
	private external fun jniStartUsbReader(nativeAddress: Long, vendorId: Int, usbHandle: Int, baudRate: Int, eventCycleTime: Int): Boolean
	private external fun jniStartTcpIpReader(nativeAddress: Long, hostName: String, ipAddress: String, portNr: Short, connectTimeout: Int, localPort: Boolean): Boolean
	private external fun jniStartBtClassicReader(nativeAddress: Long): Boolean
	private external fun jniStartBtLowEnergyReader(nativeAddress: Long, deviceName: String): Boolean
	private external fun jniStartOnBoardGpsReader(nativeAddress: Long): Boolean
	private external fun jniStopReader(nativeAddress: Long)
	private external fun jniStartServer(nativeAddress: Long, ipPort: Short): Boolean
	private external fun jniStopServer(nativeAddress: Long)
	private external fun jniGetDetectedBoard(nativeAddress: Long): DevCommand
	private external fun jniGetInputSource(nativeAddress: Long): Int
		//--- NTRIP functions
	private external fun jniGetNtripForwardRTKOnlyIfMinInUse(nativeAddress: Long): Boolean
	private external fun jniSetNtripForwardRTKOnlyIfMinInUse(nativeAddress: Long, enable: Boolean)
	private external fun jniLoadNtripHTTP(nativeAddress: Long, hostIpName: String, hostIpPort: Short, sourceTable: String, userName: String?, password: String?): Boolean
	private external fun jniLoadNtripTLS(nativeAddress: Long, hostIpName: String, hostIpPort: Short, sourceTable: String, userName: String?, password: String?): Boolean
	private external fun jniSetNtripAutoConnect(nativeAddress: Long, hostIpName: String, hostIpPort: Short, isTLS: Boolean, sourceTable: String, userName: String?, password: String?)
	private external fun jniStopNtripAutoConnect(nativeAddress: Long)
	private external fun jniIsNtripClosed(nativeAddress: Long): Boolean
	private external fun jniStopNtripData(nativeAddress: Long)
	private external fun jniGetNtripConnectData(nativeAddress: Long): String
	private external fun jniSetNtripSetReconnectDelay(nativeAddress: Long, timeoutSec: Int)
	private external fun jniSetNtripTimeoutReconnectOnTime(nativeAddress: Long, reconnectOnSend: Int)
	private external fun jniSetNtripTimeoutReconnectOnDist(nativeAddress: Long, reconnectOnSend: Int)
	private external fun jniSetNtripTimeoutStopOnStaticPos(nativeAddress: Long, stopCaster: Int)
	//--- Log file functions
	private external fun jniStartNmeaDataLog(nativeAddress: Long, filePath: String, enable: Boolean): Boolean
	private external fun jniStopNmeaDataLog(nativeAddress: Long): String
	private external fun jniIsNmeaDataLogOn(nativeAddress: Long): Boolean
	private external fun jniStartNavigationLog(nativeAddress: Long, filePath: String, enable: Boolean): Boolean
	private external fun jniStopNavigationLog(nativeAddress: Long): String
	private external fun jniIsNavigationLogOn(nativeAddress: Long): Boolean
	private external fun jniSetParseBinary(nativeAddress: Long, mode: String, enable: Boolean)
	private external fun jniGetParseBinary(nativeAddress: Long): String
	private external fun jniGetParseAscii(nativeAddress: Long): Boolean
	//--- Additional functions
	private external fun jniFeedExternalRawBytes(nativeAddress: Long, rawBytes: ByteArray, dataLen: Int): Boolean
	private external fun jniFeedExternalNmeaData(nativeAddress: Long, nmeaMsgs: String): Boolean
	private external fun jniSetFormatRawData(nativeAddress: Long, format: Boolean)
	private external fun jniDetectCurrentBoard(nativeAddress: Long, filePath: String?): Boolean
	private external fun jniRouteRTCMtoBluetooth(nativeAddress: Long, enable: Boolean): Boolean
	private external fun jniRouteRTCMtoUSB(nativeAddress: Long, enable: Boolean, ntrpPortNr: Int): Boolean
	private external fun jniSaveNtripRawData(nativeAddress: Long, filePath: String)
	private external fun jniStopRTCMRouting(nativeAddress: Long)
	private external fun jniRouteRTCMtoTcpIp(nativeAddress: Long): Boolean
	private external fun jniSetGeoidHeightsFile(nativeAddress: Long, filePath: String?): Int
	/**
	 * Takes no object address, so this setting applies to the native library as a whole and not to
	 * one server instance.
	 */
	private external fun jniSetLibUsbDebug(showDebug: Boolean)
	private external fun jniGetLocalOffset(nativeAddress: Long): Point3D
	private external fun jniSetLocalOffset(nativeAddress: Long, offset: Point3D?)
	private external fun jniGetAntennaHeight(nativeAddress: Long) : Double
	private external fun jniSetAntennaHeight(nativeAddress: Long, heightMtrs: Double)
	private external fun jniGetEstimateAccuracy(nativeAddress: Long): Boolean
	private external fun jniSetEstimateAccuracy(nativeAddress: Long, estimateAccuracy: Boolean)
	private external fun jniSetLocalTransformationMode(nativeAddress: Long, transMode: Int, fixMode: Int)
	private external fun jniSetLocalRefSystemPath(nativeAddress: Long, shape3dDataFile: String,
													localRefSysName: String): Boolean
	private external fun jniSetRTCMReferenceSystemPath(nativeAddress: Long, rtcmRefSysName: String)
	private external fun jniRemoveRefSystemUTMZone(nativeAddress: Long, key: Int)

	/**
	 * The reference system is passed as its native address; 0 is passed when no RefSystem is
	 * given.
	 */
	private external fun jniSetLocalReferenceSystem(nativeAddress: Long, refSystemPointer: Long): Boolean

	/**
	 * Hook called by JniBase with the address being released; this is the only place the native
	 * object is freed.
	 */
	override fun implDestroyJNI(nativeAddress: Long) {
		jniDestroy(nativeAddress)
	}

	//------------------
	// Access functions
	//------------------
	fun feedExternalString(nmeaData: String): Boolean {
		// An empty string is rejected here with false and never reaches native code.
		return if (this.isAttached() && (nmeaData.isNotEmpty()))
				jniFeedExternalNmeaData(getNativeAddress(), nmeaData) else false
	}

	fun feedExternalRawData(rawData: ByteArray, dataLen: Int): Boolean {
		// Zero or negative lengths are rejected before any native call.
		if (!this.isAttached() || (dataLen <= 0))
			return false
		// Clamps the length so native code never reads past the array. For example, a 1024-byte
		// array with dataLen 2048 forwards 1024, and dataLen 100 forwards 100.
		val safeDataLen = if (dataLen > rawData.size) rawData.size else dataLen
		return jniFeedExternalRawBytes(getNativeAddress(), rawData, safeDataLen)
	}

	/**
	 * A null filePath is passed through unchanged to the native detection call.
	 */
	fun detectCurrentBoard(filePath: String?): Boolean {
		return if (!this.isAttached()) false else jniDetectCurrentBoard(getNativeAddress(), filePath)
	}

	fun getEstimateAccuracy(): Boolean {
		return if (isAttached()) jniGetEstimateAccuracy(getNativeAddress()) else false
	}

	fun getLocalOffset(): Point3D? {
		return if (isAttached()) jniGetLocalOffset(getNativeAddress()) else null
	}

	fun getAntennaHeight(): Double {
		return if (isAttached()) jniGetAntennaHeight(getNativeAddress()) else 0.0
	}

	fun killActiveCommand() {
		if (isAttached()) {
			jniKillActiveCommand(getNativeAddress())
		}
	}

	/**
	 * mountPoint is passed in the native parameter named sourceTable; loadNtripTLS below does the
	 * same over the TLS variant.
	 */
	fun loadNtripHTTP(hostIP: String, hostIpPort: Short, mountPoint: String, userName: String?, password: String?): Boolean {
		return if (isAttached()) jniLoadNtripHTTP(getNativeAddress(), hostIP, hostIpPort, mountPoint, userName, password) else false
	}

	fun loadNtripTLS(hostIP: String, hostIpPort: Short, mountPoint: String, userName: String?, password: String?): Boolean {
		return if (isAttached()) jniLoadNtripTLS(getNativeAddress(), hostIP, hostIpPort, mountPoint, userName, password) else false
	}

	fun pauseReader() {
		if (isAttached())
			jniPauseReader(getNativeAddress())
	}

	fun resumeReader() {
		if (isAttached())
			jniResumeReader(getNativeAddress())
	}

	fun routeRTCMtoBluetooth(routeOn: Boolean): Boolean {
		return if (isAttached()) jniRouteRTCMtoBluetooth(getNativeAddress(), routeOn) else false
	}

	fun routeRTCMtoTcpIp(): Boolean {
		return if (isAttached()) jniRouteRTCMtoTcpIp(getNativeAddress()) else false
	}

	fun routeRTCMtoUSB(routeOn: Boolean, ntrpPortNr: Int): Boolean {
		return if (isAttached()) jniRouteRTCMtoUSB(getNativeAddress(), routeOn, ntrpPortNr) else false
	}

	fun saveNtripRawData(path: String) {
		if (isAttached())
			jniSaveNtripRawData(getNativeAddress(), path)
	}

	/**
	 * With no timeout given, 1 is forwarded.
	 */
	fun sendNativeCommand(code: Long, timeout: Int = 1): Boolean {
		return if (isAttached()) jniSendNativeCommand(getNativeAddress(), code, timeout) else false
	}

	fun sendTextCommand(cmdText: String, cmdAck: Boolean): Boolean {
		return if (isAttached()) jniSendTextCommand(getNativeAddress(), cmdText, cmdAck) else false
	}

	/**
	 * parseBin.toString() yields the constant name, which is the same text the binaryParser getter
	 * parses back.
	 */
	fun setBinaryParser(parseBin: BinaryParser, enable: Boolean) {
		if (isAttached())
			jniSetParseBinary(getNativeAddress(), parseBin.toString(), enable)
	}

	fun setEstimateAccuracy(estimateAccuracy: Boolean) {
		if (isAttached()) {
			jniSetEstimateAccuracy(getNativeAddress(), estimateAccuracy)
		}
	}

	fun setFormatRawData(format: Boolean) {
		if (isAttached())
			jniSetFormatRawData(getNativeAddress(), format)
	}

	/**
	 * When detached, returns ErrorInfo.EC_Parameter instead of a native result code; otherwise the
	 * native integer result is returned as is.
	 */
	fun setGeoidHeightsFile(pathName: String?): Int {
		return if (!isAttached()) ErrorInfo.EC_Parameter else jniSetGeoidHeightsFile(getNativeAddress(), pathName)
	}

	/**
	 * Not guarded by isAttached, because the native call needs no object address; it works before
	 * startServer and after stopServer.
	 */
	fun setLibUsbDebugLevel(showDebug: Boolean) {
		jniSetLibUsbDebug(showDebug)
	}

	fun setNtripAutoConnect(hostIP: String, hostIpPort: Short, isTLS: Boolean, mountPoint: String,
							userName: String?, password: String?) {
		if (isAttached())
			jniSetNtripAutoConnect(getNativeAddress(), hostIP, hostIpPort, isTLS, mountPoint, userName, password)
	}

	fun setLocalOffset(offset: Point3D?) {
		if (isAttached()) {
			jniSetLocalOffset(getNativeAddress(), offset)
		}
	}

	fun setAntennaHeight(height: Double) {
		if (isAttached()) {
			jniSetAntennaHeight(getNativeAddress(), height)
		}
	}

	/**
	 * Both enums are converted to native integers through RtcmEnums.INSTANCE before the call.
	 */
	fun setLocalTransformationMode(transMode: RtcmEnums.TransMode, fixMode: RtcmEnums.FixMode) {
		if (isAttached()) {
			jniSetLocalTransformationMode(getNativeAddress(), RtcmEnums.INSTANCE.toNativeTransMode(transMode), RtcmEnums.INSTANCE.toNativeFixMode(fixMode))
		}
	}

	fun setLocalReferenceSystem(refSys: RefSystem?): Boolean {
		// Passing null sends address 0 to native code instead of a RefSystem's cppAddress.
		return if (isAttached()) jniSetLocalReferenceSystem(getNativeAddress(), refSys?.cppAddress ?: 0) else false
	}

	/**
	 * Overload that has native code load the reference system from a data file path and a system
	 * name, instead of taking an existing RefSystem object.
	 */
	fun setLocalReferenceSystem(refSysPath: String, refSysName: String): Boolean {
		return if (!isAttached()) false else jniSetLocalRefSystemPath(getNativeAddress(), refSysPath, refSysName)
	}

	fun setNtripForwardRTKOnlyIfMinInUse(onOff: Boolean) {
		if (isAttached()) {
			jniSetNtripForwardRTKOnlyIfMinInUse(getNativeAddress(), onOff)
		}
	}

	fun setNtripReconnectDelay(delaySec: Int) {
		if (isAttached())
			jniSetNtripSetReconnectDelay(getNativeAddress(), delaySec)
	}

	fun setNtripTimeoutReconnectOnDist(reconnectOnSend: Int) {
		if (isAttached())
			jniSetNtripTimeoutReconnectOnDist(getNativeAddress(), reconnectOnSend)
	}

	fun setNtripTimeoutReconnectOnTime(reconnectOnSend: Int) {
		if (isAttached())
			jniSetNtripTimeoutReconnectOnTime(getNativeAddress(), reconnectOnSend)
	}

	fun setNtripTimeoutStopOnStaticPos(stopCaster: Int) {
		if (isAttached())
			jniSetNtripTimeoutStopOnStaticPos(getNativeAddress(), stopCaster)
	}

	fun setRTCMReferenceSystemPath(path: String) {
		if (isAttached()) {
			jniSetRTCMReferenceSystemPath(getNativeAddress(), path)
		}
	}

	fun removeRefSystemUTMZone(key: Int) {
		if (isAttached())
			jniRemoveRefSystemUTMZone(getNativeAddress(), key)
	}

	/**
	 * The pattern shared by all start*Reader methods: DataProvider is updated only after the
	 * native start returns true. On failure, or if DataProvider.dataProvider is null, the recorded
	 * active source stays as it was.
	 */
	fun startBtClassicReader(): Boolean {
		if (this.isAttached()) {
			if (jniStartBtClassicReader(getNativeAddress())) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.BtClassic)
				return true
			}
		}
		return false
	}

	/**
	 * The vendor is sent to native code as its enum name.
	 */
	fun startBtLowEnergyReader(bleVendor: BtBleConnection.GnssVendor): Boolean {
		if (this.isAttached()) {
			if (jniStartBtLowEnergyReader(getNativeAddress(), bleVendor.toString())) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.BtLowEnergy)
				return true
			}
		}
		return false
	}

	/**
	 * Without an explicit eventCycleTime, 200 is forwarded to the native file reader.
	 */
	fun startFileReader(filePath: String, looped: Boolean, eventCycleTime: Int = 200): Boolean {
		if (this.isAttached()) {
			if (jniStartFileReader(getNativeAddress(), filePath, looped, eventCycleTime)) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.File)
				return true
			}
		}
		return false
	}

	fun startOnBoardReader(): Boolean {
		if (this.isAttached()) {
			if (jniStartOnBoardGpsReader(getNativeAddress())) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.OnBoardGPS)
				return true
			}
		}
		return false
	}

	/**
	 * Re-creates the native object if stopServer destroyed it. Settings made through the setters
	 * on the destroyed object belong to that object and are not reapplied to the new one.
	 */
	fun startServer(ipPort: Short): Boolean {
		if (!this.isAttached()) {
			attachJNI(jniCreate())
		}
		return if (this.isAttached()) jniStartServer(getNativeAddress(), ipPort) else false
	}

	fun startTcpIpReader(mode: TcpIpMode, localPort: Boolean): Boolean {
		if (this.isAttached()) {
			// Host name, IP address, port and connect timeout are all taken from the TcpIpMode
			// instance.
			if (jniStartTcpIpReader(getNativeAddress(), mode.hostName, mode.ipAddress,
					mode.portNr, mode.connectTimeout, localPort)
			) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.TcpIp)
				return true
			}
		}
		return false
	}

	fun startUSBReader(mode: UsbMode, eventCycleTime: Int): Boolean {
		if (this.isAttached()) {
			// The mode's fileDescriptor is passed as the native usbHandle, together with its
			// vendor id and baud rate.
			if (jniStartUsbReader(getNativeAddress(), mode.vendorId, mode.fileDescriptor,
					mode.baudRate, eventCycleTime)
			) {
				DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.USB)
				return true
			}
		}
		return false
	}

	/**
	 * append is forwarded in the native parameter named enable; startNavigationLog below does the
	 * same.
	 */
	fun startNmeaDataLog(filePath: String, append: Boolean): Boolean {
		return if (isAttached()) jniStartNmeaDataLog(getNativeAddress(), filePath, append) else false
	}

	fun startNavigationLog(filePath: String, append: Boolean): Boolean {
		return if (isAttached()) jniStartNavigationLog(getNativeAddress(), filePath, append) else false
	}

	/**
	 * Returns the string produced by native code when the log stops, or null if detached;
	 * stopNavigationLog works the same way.
	 */
	fun stopNmeaDataLog(): String? {
		return if (isAttached()) jniStopNmeaDataLog(getNativeAddress()) else null
	}

	fun stopNavigationLog(): String? {
		return if (isAttached()) jniStopNavigationLog(getNativeAddress()) else null
	}

	fun stopNtripAutoConnect() {
		if (isAttached())
			jniStopNtripAutoConnect(getNativeAddress())
	}

	/**
	 * The active source is reset to Offline only when a native object exists; a detached wrapper
	 * leaves DataProvider untouched.
	 */
	fun stopReader() {
		if (this.isAttached()) {
			jniStopReader(getNativeAddress())
			DataProvider.dataProvider?.setActiveSource(DeviceEnums.Source.Offline)
		}
	}

	fun stopNtripData() {
		if (isAttached())
			jniStopNtripData(getNativeAddress())
	}

	/**
	 * The server is stopped while the address is still valid, and only then is the native object
	 * destroyed. Afterwards every guarded member returns its default until startServer attaches a
	 * new object.
	 */
	fun stopServer() {
		if (this.isAttached()) {
			jniStopServer(getNativeAddress())
			destroyJNI()
		}
	}

	fun stopRTCMRouting() {
		if (isAttached())
			jniStopRTCMRouting(getNativeAddress())
	}

}
