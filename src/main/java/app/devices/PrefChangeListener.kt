/*
 * Serves the USB preferences of a UsbPrefsFragment, with mode choosing what a change does: store
 * the chip vendor, toggle and clear the endpoint field, or store the baud rate. A click builds a
 * full-screen dialog that lists USB devices. It inflates the list layout and a custom title, then
 * gives a UsbDeviceListUpdater the USB manager, view binding, dialog and a weak fragment
 * reference. Finally it attaches an adapter and click handlers, refreshes the list and shows the
 * dialog.
 */
package app.devices

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.core.SettingsParsers
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.binding.ActivityBinding
import app.retry.AlertDialogBuilder
import de.eltarix.gpsconnector.R
import de.eltarix.lib.tracelog.Logger
import android.hardware.usb.UsbManager
import android.widget.ListView
import java.io.Serializable
import java.lang.ref.WeakReference

class PrefChangeListener(
    private val owner: UsbPrefsFragment,
    private val mode: Int
) : PreferenceChangeAction, PreferenceClickAction {

    override fun a(preference: Preference, serializable: Serializable?) {
        when (mode) {
            0 -> {
                // Mode 0: parse the chip vendor and store it in the settings
                val fragment = owner
                val vendor = SettingsParsers.parseChipVendor(serializable as String)
                fragment.prefsManager.unitNames.chipVendor = vendor
                return
            }
            1 -> {
                // Mode 1: the endpoint field is editable only while the switch is off, and cleared otherwise
                val fragment = owner
                // Only a Boolean false enables the field; true, null or any non-Boolean value
                // disables it and empties its text.
                val enabled = (serializable as? Boolean) == false
                fragment.findPreference<EditTextPreference?>("pref_obj_usbd_set_endpnt")?.isEnabled = enabled
                if (!enabled) {
                    fragment.findPreference<EditTextPreference?>("pref_obj_usbd_set_endpnt")?.text = ""
                    return
                }
                return
            }
            else -> {
                // Mode 2: store the baud rate in the settings unless it is blank
                val fragment = owner
                // Blank text leaves the stored rate unchanged. Text that is not a whole number,
                // such as "96k", makes toInt throw, which is logged and also leaves it unchanged,
                // while "9600" stores 9600.
                val baudStr = serializable as String
                try {
                    if (!baudStr.isBlank()) {
                        fragment.prefsManager.unitNames.baudRate = baudStr.toInt()
                    }
                } catch (e: Exception) {
                    Logger.INSTANCE.ex(e)
                    return
                }
            }
        }
    }

    override fun e(preference: Preference) {
        val fragment = owner
        val updater = UsbDeviceListUpdater()
        // Without an activity nothing is built and the click has no effect.
        val refreshActivity = fragment.prefsActivity
        if (refreshActivity != null) {
            val activity = refreshActivity
            val systemService = activity.getSystemService("usb")
            // The manager stays null if the service lookup does not return a UsbManager.
            updater.usbManager = systemService as? UsbManager
            val contentView = activity.layoutInflater.inflate(R.layout.dialog_usbdev_list, null, false)
            // Resource id reported when a required child view is missing
            var missingId = R.id.button_cancel_devices
            // Each successful lookup moves missingId on to the next required view, so the
            // exception below names the first one that is absent.
            val buttonCancelDevices = contentView.findViewById<AppCompatButton>(R.id.button_cancel_devices)
            if (buttonCancelDevices != null) {
                missingId = R.id.list_devices
                val list_devices = contentView.findViewById<ListView>(R.id.list_devices)
                if (list_devices != null) {
                    updater.binding = ActivityBinding(contentView as ConstraintLayout, buttonCancelDevices, list_devices, 9)
                    val builder = AlertDialogBuilder(activity, R.style.AppTheme_FullScreenDialog)
                    val layoutInflater = activity.layoutInflater
                    val titleView = layoutInflater.inflate(R.layout.dialog_usbdev_list_title, null)
                    val textViewTitle = titleView.findViewById<AppCompatTextView>(R.id.dialog_list_title_text)
                    // A missing title text view is tolerated: the dialog is still built, just
                    // without title text or icon.
                    if (textViewTitle != null) {
                        textViewTitle.text = activity.getString(R.string.dialog_title_usb_devs)
                        val resources = activity.resources
                        // A drawable that fails to load or tint is logged, and the title is then
                        // shown without an icon.
                        try {
                            val drawable = resources.getDrawable(R.drawable.baseline_usb_24, null)
                            if (drawable != null) {
                                val wrapped = DrawableCompat.wrap(drawable)
                                wrapped.setTint(ResourcesCompat.getColor(resources, R.color.Secondary_Color, null))
                                textViewTitle.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
                            }
                        } catch (e: Exception) {
                            Logger.INSTANCE.ex(e)
                        }
                    }
                    val dialogBuilder = builder.createBuilder(activity, titleView)
                    dialogBuilder.setView(updater.binding.root as View)
                    updater.controller = dialogBuilder.create()
                    // The weak reference lets the fragment be garbage collected even while the
                    // updater is still reachable.
                    updater.fragmentRef = WeakReference(fragment)
                    val context = activity.baseContext
                    val usbdeviceAdapter = UsbDeviceAdapter(context)
                    (updater.binding.third as ListView).adapter = usbdeviceAdapter
                    (updater.binding.third as ListView).onItemClickListener = DeviceItemClickListener(updater, usbdeviceAdapter, 1)
                    // The adapter is emptied before refreshDeviceList runs. The dialog is shown
                    // only after the controller, binding and listeners are all in place.
                    usbdeviceAdapter.clear()
                    (updater.binding.second as AppCompatButton).setOnClickListener(DialogButtonListener(updater, 4))
                    updater.refreshDeviceList()
                    updater.controller.show()
                    return
                }
            }
            // Reached when the cancel button or the device list is missing from the inflated
            // layout.
            throw NullPointerException("Missing required view with ID: ".plus(contentView.resources.getResourceName(missingId)))
        }
    }
}
