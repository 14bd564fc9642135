/*
 * Handles a click on a Bluetooth preference in one of three ways chosen by kind: 0 lists the
 * bonded devices in a single-choice dialog, 1 opens the Bluetooth settings, and any other value
 * asks to confirm forgetting the stored paired device. For kind 0, the adapter lookup, permission
 * check and bonded-set read all run inside one try block. Any exception there is only logged and
 * leaves the device list null, which skips the dialog. The chosen item goes to BleCallbackLambda
 * together with the filtered device array, whose indices match the dialog entries.
 */
package app.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.preference.Preference
import app.billing2.ChoiceClickListener
import app.retry.AlertDialogBuilder
import de.eltarix.gpsconnector.R
import de.eltarix.lib.tracelog.Logger

/**
 * Click listener for the bluetooth device preferences; [kind] selects the action.
 */
class PrefsClickListener(private val fragment: SppFragment, private val kind: Int) : PreferenceClickAction
{

    override fun e(preference: Preference)
    {
        if (kind == 0)   // show the paired devices for selection
        {
            fragment.prefsActivity?.let { activity ->

                activity.onDeviceListRequested()

                // Load list of paired devices
                var bondedDevices: Array<BluetoothDevice>? = null
                try
                {
                    // From API 31 (S) the adapter comes from the BluetoothManager system service,
                    // while older versions use the static default adapter; a null adapter is
                    // reported as missing Bluetooth support.
                    val btAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    {
                        val manager1 = activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                        manager1?.adapter
                    }
                    else
                    {
                        val btManager1 = BluetoothAdapter.getDefaultAdapter()
                        btManager1
                    }

                    if (btAdapter == null)
                    {
                        Logger.INSTANCE.e("device doesn't support bluetooth")
                        Toast.makeText(activity, activity.getString(R.string.ok_blue_no), Toast.LENGTH_LONG).show()
                    }
                    else
                    {
                        // Only an exact true result continues, so false or null leaves
                        // bondedDevices null and no dialog is shown on this click.
                        if (activity.checkPermissionBluetoothConnect(0) == true)
                        {
                            if (btAdapter.isEnabled)
                            {
                                // Retrieve a set of currently bonded devices
                                val pairedSet: Set<BluetoothDevice> = btAdapter.getBondedDevices()
                                bondedDevices = pairedSet.toTypedArray()
                            }
                            else
                            {
                                // Bluetooth is not yet active, request it from the user.
                                val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                // With Bluetooth off, only the system enable request is started
                                // and the device list stays null, so no selection dialog appears
                                // on this click.
                                activity.startActivity(enableBTIntent)
                            }
                        }
                    }
                }
                catch (ex: Exception)
                {
                    Logger.INSTANCE.ex(ex)
                }

                if (bondedDevices != null)
                {
                    val pairedDevices = fragment.prefsManager.unitNames
                    val pairAddr = pairedDevices.bluePairedAddr

                    val activeResult = 0

                    val vendors = bondedDevices

                    // An empty bonded set shows no dialog.
                    if (vendors.size != 0)
                    {
                        val names = ArrayList<String>()
                        val listed = ArrayList<BluetoothDevice>()
                        // Preselection stays on the first entry (0) when the stored paired address
                        // is not among the listed devices.
                        var indexSel = activeResult

                        for ((index, vendor) in vendors.withIndex())
                        {
                            // A null name falls back to the address, and devices whose resulting
                            // label is blank are left out of both lists.
                            val name = (vendor.name ?: vendor.address)!!

                            // Skip devices without a name
                            if (!name.isBlank())
                            {
                                if (vendor.address == pairAddr)
                                {
                                    // The index is the position in names, not in the bonded array,
                                    // because skipped devices shift later entries; for example, if
                                    // device 0 is skipped and device 2 matches, indexSel becomes
                                    // 1.
                                    indexSel = names.size
                                }

                                names.add(name)
                                // names and listed grow together, so dialog entry i maps to
                                // listed[i] in the array handed to the callback.
                                listed.add(vendor)
                            }
                        }

                        val builder = AlertDialogBuilder(activity, fragment.getString(R.string.pair_device), R.drawable.ic_baseline_link)

                        val entries = names.toTypedArray<CharSequence>()
                        val listener = BleCallbackLambda(fragment, activeResult, listed.toTypedArray())

                        val dialog = builder.createBuilder(activity, null)

                        dialog.setSingleChoiceItems(entries, indexSel, ChoiceClickListener(entries, listener, 0))
                        dialog.show()
                    }
                }
            }
        }
        else if (kind == 1)    // open the bluetooth settings
        {
            fragment.prefsActivity?.openBluetoothSettings()
        }
        else  // ask to forget the paired device
        {
            fragment.prefsActivity?.let { activity ->

                val pairedPrefs = fragment.prefsManager.unitNames
                // The confirmation is offered only when a paired address is stored; its message
                // shows the stored name and address, and PrefsCallbackLambda is passed with 1.
                if (!pairedPrefs.bluePairedAddr.isBlank())
                {
                    val message2 = fragment.getString(R.string.pair_gnss_forget, pairedPrefs.bluePairedName, pairedPrefs.bluePairedAddr)
                    val yesLabel = fragment.getString(android.R.string.ok)
                    val noLabel = fragment.getString(android.R.string.cancel)
                    AlertDialogBuilder(activity, null, 0).showConfirm(message2, yesLabel, noLabel, PrefsCallbackLambda(pairedPrefs, activity, fragment, 1))
                }
            }
        }
    }
}
