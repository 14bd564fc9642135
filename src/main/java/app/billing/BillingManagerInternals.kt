/*
 * Builds a platform Notification.Builder from a NotificationArgs: it copies fields of
 * args.notification and args, adds each action through a builder picked by API level, merges the
 * people lists and stores invisible actions under "android.car.EXTENSIONS". A silent flag then
 * strips sound and vibration. The second constructor instead packs a chart's two value series and
 * its labels into arrays. The fields are shared by both roles and are typed Any?, so each reader
 * must cast them to the role's type: a builder or DoubleArray, a Context or String array, args or
 * a DoubleArray, and a Bundle or IntArray.
 */
package app.billing

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.T_2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.B_2
import de.eltarix.gpsconnector.prefs.model.PrefsActivity
import de.eltarix.lib.base.activity.IfcFragmentActivity
import de.eltarix.lib.mvvm.model.TabActivityViewModel
import de.eltarix.lib.tracelog.Logger
import app.acks.AcknowledgePurchaseListener
import app.billing2.AcknowledgePurchaseCoroutine
import app.billing2.AppActivity
import app.billing2.AsyncRequestCoroutine
import app.billing2.AsyncRetryCoroutine
import app.billing2.BillingSetupCallback
import app.billing2.PurchaseUpdateListener
import app.billing2.SkuInfo
import app.callbacks.PurchaseSetupCallback
import app.chart.ChartData
import app.collection.CompactSet
import app.gps.LicenceModel
import app.gps.LicenceModelHolder
import app.holders.ParamHolder
import app.iab.AcknowledgeRequest
import app.iab.IabClient
import app.iab.IabClientBuilder
import app.iab.ProductRequestBuilder
import app.iab.PurchaseListener
import app.listeners.PurchasesUpdateHandler
import app.options.ClientOptions
import app.params.ProductQueryParams
import app.query.QueryParamsBuilder
import app.scope.ViewModelCoroutineScope
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Library-internal roles of the shared class BillingManager: the notification builder (AndroidX
 * NotificationCompat internals) and a chart's value series. Nothing in the app constructs them;
 * they stay out of the build. The app's billing role is in BillingManager.
 */
class BillingManagerInternals {
    @JvmField var builderOrRef : Any? = null // activity reference, notification builder or value series
    @JvmField var billingClient : Any? = null  // billing client, context or labels
    @JvmField val data : Any?  // purchased SKUs, notification arguments or value series
    @JvmField var callCount : Int = 0
    @JvmField val extras : Any?             // LicenceModel, Bundle or int array

    constructor(chartData : ChartData) { // value series of a chart
        // values must be an ArrayList whose elements are all non-null Doubles; any other element
        // fails the cast inside the loop below.
        val values = chartData.values as ArrayList<*>
        val size = values.size
        // The labels are copied into a String array sized by the value count. With 3 values and 2
        // labels, the result has a null third slot. With more labels than values, toArray returns
        // a new, longer array.
        billingClient = (chartData.labels as ArrayList<*>).toArray(arrayOfNulls<String>(size))
        val valueCount = values.size
        val valueArray = DoubleArray(valueCount)
        for (i in 0 until valueCount) {
            valueArray[i] = values[i] as Double
        }
        builderOrRef = valueArray
        // The second series is sized on its own, so it may differ in length from the first.
        val secondValues = chartData.secondValues as ArrayList<*>
        val secondCount = secondValues.size
        val secondArray = DoubleArray(secondCount)
        for (i in 0 until secondCount) {
            secondArray[i] = secondValues[i] as Double
        }
        data = secondArray
        // One zero int per first-series value.
        extras = IntArray(size)
        callCount = 0
    }

    constructor(args: NotificationArgs) { // notification builder
        ArrayList<Any?>()
        // extras is assigned before buildNotification runs, because that method casts it to Bundle
        // and writes into it.
        extras = Bundle()
        data = args
        buildNotification(args)
    }

    private fun buildNotification(args : NotificationArgs) {
        val context: Context = args.context
        billingClient = context
        // From O on, the builder takes args.channelId. Earlier levels use the deprecated
        // constructor, which has no channel.
        val builder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationApi26.createBuilder(context, args.channelId)
        else {
            @Suppress("DEPRECATION")
            Notification.Builder(args.context)
        }
        builderOrRef = builder
        val notification: Notification = args.notification
        // The ongoing, only-alert-once and auto-cancel flags come from single bits of
        // notification.flags. FLAG_HIGH_PRIORITY only becomes the highPriority argument of a null
        // full-screen intent.
        builder
            .setWhen(notification.`when`)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing(notification.flags and NotificationCompat.FLAG_ONGOING_EVENT != 0)
            .setOnlyAlertOnce(notification.flags and NotificationCompat.FLAG_ONLY_ALERT_ONCE != 0)
            .setAutoCancel(notification.flags and NotificationCompat.FLAG_AUTO_CANCEL != 0)
            .setDefaults(notification.defaults)
            .setContentTitle(args.contentTitle)
            .setContentText(args.contentText)
            .setContentInfo(null)
            .setContentIntent(args.contentIntent)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(
                null,
                notification.flags and NotificationCompat.FLAG_HIGH_PRIORITY != 0)
            .setNumber(0)
            .setProgress(0, 0, false)
        // A null largeIcon passes null on both paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val largeIcon = args.largeIcon
            builder.setLargeIcon(largeIcon?.c())
        } else {
            val largeIcon = args.largeIcon
            NotificationApi23.setLargeIcon(builder, largeIcon?.g(context))
        }
        builder
            .setSubText(null)
            .setUsesChronometer(false)
            .setPriority(args.priority)
        // args.actions must be an ArrayList of NotificationAction. An action with no icon but a
        // non-zero iconRes gets an icon assigned on the action object itself.
        for (actionCompat in args.actions as ArrayList<NotificationAction>) {
            if (actionCompat.icon == null) {
                val iconRes = actionCompat.iconRes
                if (iconRes != 0) {
                    actionCompat.icon = IconCompat.b(iconRes)
                }
            }
            val iconCompat: IconCompat? = actionCompat.icon
            val actionIntent: PendingIntent? = actionCompat.actionIntent
            val title: CharSequence? = actionCompat.title

            // Below M, the action builder takes an int icon, and a missing icon gives 0.
            val builder2: Notification.Action.Builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NotificationApi23.createActionBuilder(iconCompat?.g(null), title, actionIntent)
                } else {
                    val icon = if (iconCompat != null) iconCompat.d() else 0
                    @Suppress("DEPRECATION")
                    Notification.Action.Builder(icon, title, actionIntent)
                }

            val compatExtras = actionCompat.extras
            // The action's extras are copied into a new Bundle, so the keys written below do not
            // touch actionCompat.extras.
            val actionExtras: Bundle = if (compatExtras != null) Bundle(
                compatExtras
            ) else Bundle()

            val allowGeneratedReplies = actionCompat.allowGeneratedReplies
            // The reply flag goes into the extras on every level, and onto the builder only from
            // N.
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationApi24.setAllowGeneratedReplies(builder2, allowGeneratedReplies)
            }

            // The semantic action is always written as 0. From P, Q and S the builder's semantic
            // action, contextual flag and authentication flag are reset.
            actionExtras.putInt("android.support.action.semanticAction", 0)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotificationApi28.resetSemanticAction(builder2)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationApi29.resetContextual(builder2)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                NotificationApi31.resetAuthenticationRequired(builder2)
            }

            actionExtras.putBoolean("android.support.action.showsUserInterface", actionCompat.showsUserInterface)
            // The extras must be added before build() so that the built action carries them.
            builder2.addExtras(actionExtras)
            builder.addAction(builder2.build())
        }

        // args.extras is merged at this point. Only the car-extensions entry written further down
        // reaches this Bundle afterwards.
        val argsExtras = args.extras
        if (argsExtras != null) {
            (extras as Bundle).putAll(argsExtras)
        }

        builder.setShowWhen(args.showWhen)
        builder.setLocalOnly(args.localOnly)
        builder.setGroup(null)
        builder.setSortKey(null)
        builder.setGroupSummary(false)

        // callCount stays 0 unless the silent branch at the end sets it to 1.
        callCount = 0
        builder.setCategory(args.category)
        builder.setColor(args.color)
        builder.setVisibility(0)
        builder.setPublicVersion(null)
        // This sound may be cleared again below, by a non-empty channel on O or later, or by
        // silent.
        builder.setSound(notification.sound, notification.audioAttributes)

        // Below P, null persons leave people unchanged. An empty persons list makes concatPeople
        // return a de-duplicated copy of people. A non-empty persons list throws
        // ClassCastException.
        var peoples = args.people as ArrayList<Any?>?
        val persons = args.persons as ArrayList<*>?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val personList: ArrayList<Any?>?
            if (persons == null) {
                personList = null
            } else {
                personList = ArrayList(persons.size)
                val iterator = persons.iterator()
                if (iterator.hasNext()) {
                    // a non-empty person list is not supported
                    iterator.next()
                    throw ClassCastException()
                }
            }
            peoples = concatPeople(peoples, personList)
        }
        // Every people entry must be a String.
        if (peoples != null && !peoples.isEmpty()) {
            for (person in peoples) {
                builder.addPerson(person as String)
            }
        }

        // Invisible actions are written only when the list is non-empty. Otherwise args.extras
        // stays as it was, possibly null.
        val wearableBb = args.invisibleActions
        if (wearableBb.size > 0) {
            if (args.extras == null)
                args.extras = Bundle()

            // An existing car-extensions Bundle in args.extras is reused and changed in place.
            // extrasBundle2 is a separate copy for this.extras.
            var extrasBundle = args.extras!!.getBundle("android.car.EXTENSIONS")
            if (extrasBundle == null)
                extrasBundle = Bundle()

            val extrasBundle2 = Bundle(extrasBundle)
            val actionExtrasBundle = Bundle()
            for (indexWearable in 0 until wearableBb.size) {
                // Actions are keyed by their index, "0", "1" and so on, each as a Bundle of icon,
                // title, intent, extras and flags, with no remote inputs.
                val key: String = Integer.toString(indexWearable)
                val action = wearableBb[indexWearable] as NotificationAction
                val actionExtras = Bundle()
                if (action.icon == null) {
                    val iconRes = action.iconRes
                    if (iconRes != 0) {
                        action.icon = IconCompat.b(iconRes)
                    }
                }
                val iconCompat = action.icon
                actionExtras.putInt("icon", iconCompat?.d() ?: 0)
                actionExtras.putCharSequence("title", action.title)
                actionExtras.putParcelable("actionIntent", action.actionIntent)
                val compatExtras = action.extras
                val actionExtra = if (compatExtras != null) Bundle(compatExtras) else Bundle()
                actionExtra.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                actionExtras.putBundle("extras", actionExtra)

                actionExtras.putParcelableArray("remoteInputs", null)
                actionExtras.putBoolean("showsUserInterface", action.showsUserInterface)
                actionExtras.putInt("semanticAction", 0)

                actionExtrasBundle.putBundle(key, actionExtras)
            }
            // Both car-extension Bundles share the same invisible_actions Bundle instance.
            extrasBundle.putBundle("invisible_actions", actionExtrasBundle)
            extrasBundle2.putBundle("invisible_actions", actionExtrasBundle)

            if (args.extras == null)
                args.extras = Bundle()
            args.extras!!.putBundle("android.car.EXTENSIONS", extrasBundle)
            (extras as Bundle).putBundle("android.car.EXTENSIONS", extrasBundle2)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // From N, the builder receives args.extras, including the car extensions written
            // above.
            builder.setExtras(args.extras)
            NotificationApi24.resetRemoteInputHistory(builder)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationApi26.resetBadgeIconType(builder)
            NotificationApi26.resetSettingsText(builder)
            NotificationApi26.resetShortcutId(builder)
            NotificationApi26.resetTimeoutAfter(builder)
            // Group alert behaviour 0 is the platform's GROUP_ALERT_ALL value.
            NotificationApi26.setGroupAlertBehavior(builder, 0)

            // With a non-empty channel id, sound, defaults, lights and vibration are cleared on
            // the builder.
            if (!TextUtils.isEmpty(args.channelId))
            {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // From P, persons must be non-null and empty. A null list throws NullPointerException,
            // and a non-empty one throws ClassCastException.
            val iterator = persons!!.iterator()
            if (iterator.hasNext()) {
                // a non-empty person list is not supported
                iterator.next()
                throw ClassCastException()
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            NotificationApi29.setAllowSystemGeneratedContextualActions(builder, args.allowSystemGeneratedContextualActions)
            NotificationApi29.resetBubbleMetadata(builder)
        }

        // Silent also changes args.notification itself. For example, defaults of 7 (sound, vibrate
        // and lights) become 7 and not 3, which is 4, so only the lights bit remains.
        if (args.silent) {
            callCount = 1
            builder.setVibrate(null)
            builder.setSound(null)
            notification.defaults = notification.defaults and (Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE).inv()
            builder.setDefaults(notification.defaults)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // TextUtils.isEmpty(null) is true, so a silent notification on O or later always
                // gets the group "silent" and group alert behaviour 1, GROUP_ALERT_SUMMARY.
                if (TextUtils.isEmpty(null)) {
                    builder.setGroup("silent")
                }

                NotificationApi26.setGroupAlertBehavior(builder, 1)
            }
        }

    }

    /**
     * A null list on either side returns the other list itself, not a copy. Two null lists return
     * null.
     */
    private fun concatPeople(list: ArrayList<Any?>?, list2: ArrayList<Any?>?): ArrayList<Any?>? {
        if (list2 == null) {
            return list
        }
        if (list == null) {
            return list2
        }
        // When both lists are present, list2's entries go in first and then list's, with
        // duplicates dropped. ["a","b"] and ["b","c"] yield a new list of three distinct entries.
        val hashSet = CompactSet<Any?>(list.size + list2.size)
        hashSet.addAll(list2)
        hashSet.addAll(list)
        return ArrayList<Any?>(hashSet)
    }

    companion object {
        /** Removes sound and vibration from the notification. */
        @JvmStatic
        fun silenceNotification(notification : Notification) {
            // Unlike the silent branch, this clears the fields in place on the given Notification.
            // The lights and any other defaults bits survive the mask.
            notification.sound  = null
            notification.vibrate = null
            notification.defaults = notification.defaults and (Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE).inv()
        }
    }
}

