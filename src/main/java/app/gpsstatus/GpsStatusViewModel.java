/*
 * Turns NMEA sentences from the shared app model into display-ready live text, validity flags and
 * icon resource ids for a GPS status tab. init loads localized labels and the unit settings,
 * registers this object as status and update listener on the model's NMEAModel, and renders the
 * current data once; close unregisters both listeners. Each onNMEAChanged call routes the latest
 * sentence type to one update method (GGA position, GST deviation, GSV satellites, RMC speed and
 * course, RBX or QSZ battery). A device-source change resets every field to its placeholder. Unit,
 * time-zone and time-format settings live in plain fields that the formatters read, refreshed by
 * onMasterDataChanged.
 */
package app.gpsstatus;

import kotlin.collections.CollectionsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.core.GpsSettings;
import app.core.TimeFormat;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.GSTString;
import de.eltarix.lib.core.nmea.GSVString;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.NMEAUnion;
import de.eltarix.lib.core.nmea.QSZString;
import de.eltarix.lib.core.nmea.RBXString;
import de.eltarix.lib.core.nmea.RMCString;
import de.eltarix.lib.core.units.Units;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataTrigger;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.utils.time.SimpleTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.NoWhenBranchMatchedException;

public final class GpsStatusViewModel extends TabFragmentViewModel implements NMEAModel.INMEAStatus, NMEAModel.INMEAUpdate {
    /**
     * App-wide model taken in the constructor; it supplies the NMEA model, the unit settings and
     * the main service.
     */
    public final LicenceModel dataHolder;

    /**
     * Labels indexed by the Angle.CompassDir ordinal in updateSpeedCourse, so the eight entries
     * must stay in that enum's order; init overwrites these literals with localized strings.
     */
    public final ArrayList<String> compassNames = CollectionsKt.arrayListOf("N", "NE", "O", "SE", "S", "SW", "W", "NW");

    /**
     * Drawable ids for the fix-quality icon, filled in by init; until then every slot is 0.
     */
    public final ArrayList<Integer> qualityIcons = CollectionsKt.arrayListOf(0, 0, 0, 0, 0);
    /**
     * Index order must match the cases in velocityUnitName; init replaces these with localized
     * names.
     */
    public final ArrayList<String> velocityUnits = CollectionsKt.arrayListOf("km/h", "mph", "m/s", "knots");
    public Units.Velocity velocityUnit = Units.Velocity.KmPerHour;
    /**
     * init does not localize these, so the literal suffixes are appended to the altitude and
     * deviation formats as they stand.
     */
    public final ArrayList<String> lengthUnits = CollectionsKt.arrayListOf("m", "ft", "ft (US)");
    public Units.Length lengthUnit = Units.Length.Meter;
    public boolean localTime;
    public TimeFormat timeFormat = TimeFormat.HMS24;

    public final LiveDataField<String> velocityText = new LiveDataField<>();

    /**
     * Each LiveTextInfo keeps a placeholder in its extra text, posted whenever data is missing;
     * some also keep a format pattern that the update methods read back.
     */
    public final LiveTextInfo timeText = new LiveTextInfo();

    public final LiveTextInfo latitudeText = new LiveTextInfo();

    public final LiveTextInfo longitudeText = new LiveTextInfo();

    public final LiveTextInfo altitudeText = new LiveTextInfo();
    public final LiveDataField<Boolean> positionValid = new LiveDataField<>();
    public final LiveDataField<Boolean> altitudeValid = new LiveDataField<>();

    /**
     * Last displayed speed text; updateSpeedCourse parses it back to decide whether a new reading
     * differs enough to repost.
     */
    public final LiveDataField<String> speedValue = new LiveDataField<>();

    public final LiveTextInfo courseText = new LiveTextInfo();
    public final LiveDataField<String> courseDirection = new LiveDataField<>();

    public final LiveTextInfo satInUseText = new LiveTextInfo();
    public final LiveDataField<String> satInViewText = new LiveDataField<>();

    public final LiveTextInfo qualityText = new LiveTextInfo();
    public final LiveDataField<Integer> qualityIcon = new LiveDataField<>();

    public final LiveDataField<String> altDeviationText = new LiveDataField<>();
    public final LiveDataField<String> posDeviationText = new LiveDataField<>();

    public final LiveDataField<Boolean> batteryVisible = new LiveDataField<>();
    public final LiveTextInfo batteryText = new LiveTextInfo();
    public final LiveDataField<Integer> batteryIcon = new LiveDataField<>();

    /**
     * Fired by onMasterDataChanged after the unit fields are refreshed.
     */
    public final LiveDataTrigger unitChangeTrigger = new LiveDataTrigger();

    /**
     * Set once a GSV sentence arrives; until then each GGA update also refreshes the in-use
     * satellite count. Reset on a source change.
     */
    public boolean gsvSeen;
    /**
     * Null means not yet resolved for the current source; the first RBX sentence resolves it from
     * the main service's mocking flag, and a source change clears it. When true, the battery shows
     * input voltage instead of a level.
     */
    public Boolean rbxPowered;

    public GpsStatusViewModel() {
        dataHolder = AppModelHolder.getAppModel();
        Logger.INSTANCE.d("ctor");
    }

    /**
     * Maps the current length unit to its label in lengthUnits; the default branch throws for any
     * enum case not listed.
     */
    public final String lengthUnitName() {
        switch (lengthUnit) {
            case Meter:
                return lengthUnits.get(0);
            case Foot:
                return lengthUnits.get(1);
            case FootUS:
                return lengthUnits.get(2);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Maps the current speed unit to its label in velocityUnits by the fixed index order.
     */
    public final String velocityUnitName() {
        switch (velocityUnit) {
            case KmPerHour:
                return velocityUnits.get(0);
            case MilesPerHour:
                return velocityUnits.get(1);
            case MeterPerSec:
                return velocityUnits.get(2);
            case Knots:
                return velocityUnits.get(3);
            default:
                throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * Reverses the listener registration done in init.
     */
    @Override
    public void close() {
        Logger.INSTANCE.fe();
        super.close();

        NMEAModel nmeaData = dataHolder.nmeaModel;
        nmeaData.unregisterStatusListener(this);
        nmeaData.unregisterUpdateListener(this);
    }

    /**
     * Only token 2 is handled, re-reading speed unit, altitude unit, local-time flag and time
     * format; other tokens are ignored. Values already on screen are not re-rendered here; each
     * takes the new units on the next sentence of its type.
     */
    @Override
    public void onMasterDataChanged(int token) {
        if (2 == token) {
            GpsSettings unitNames = dataHolder.unitNames;

            velocityUnit = unitNames.speedUnit;
            velocityText.postValue(velocityUnitName());

            lengthUnit = unitNames.altUnit;
            // Metres get two decimals and feet one, so with metres 12.345 becomes "12.35m" through
            // the Locale.US format.
            if (Units.Length.Meter == lengthUnit)
                altitudeText.setFormatValue("%.2f" + lengthUnitName());
            else altitudeText.setFormatValue("%.1f" + lengthUnitName());

            localTime = unitNames.localTime;
            timeFormat = unitNames.timeFormat;

            unitChangeTrigger.fireTrigger(true);
        }
    }

    @Override
    public boolean init(@NonNull Context actCtx) {
        if (!super.init(actCtx)) {
            Logger.INSTANCE.d("initialize::VM");

            Resources resources = actCtx.getResources();
            String invalTime = resources.getString(R.string.coord_input_time);
            // The time placeholder joins the resource string with itself around a colon.
            timeText.setExtraText(invalTime + ":" + invalTime);
            String invalLat = resources.getString(R.string.lm_lat_dflt);
            latitudeText.setExtraText(invalLat);
            String invalLon = resources.getString(R.string.lm_lon_dflt);
            longitudeText.setExtraText(invalLon);
            String invalAlt = resources.getString(R.string.lm_amount_dflt);
            altitudeText.setExtraText(invalAlt);
            String invalAmount = resources.getString(R.string.lm_amount_dflt);
            satInUseText.setExtraText(invalAmount);
            // The quality placeholder is the text for a missing quality, the same text
            // updatePosition shows without a GGA.
            String invalQual = GGAString.Companion.getQualityText(null, false);
            qualityText.setExtraText(invalQual);
            courseText.setFormatValue("%.0f°");
            courseText.setExtraText(actCtx.getString(R.string.lm_amount_dflt));
            batteryText.setExtraText(invalTime);

            // Slot order is what updatePosition's quality mapping indexes; slots 3 and 4 share the
            // ok icon.
            qualityIcons.set(0, R.drawable.ic_test_invalid);
            qualityIcons.set(1, R.drawable.ic_test_pass);
            qualityIcons.set(2, R.drawable.ic_test_warn);
            qualityIcons.set(3, R.drawable.ic_test_ok);
            qualityIcons.set(4, R.drawable.ic_test_ok);

            int c = 0;
            compassNames.set(c++, resources.getString(R.string.cmp_n));
            compassNames.set(c++, resources.getString(R.string.cmp_ne));
            compassNames.set(c++, resources.getString(R.string.cmp_e));
            compassNames.set(c++, resources.getString(R.string.cmp_se));
            compassNames.set(c++, resources.getString(R.string.cmp_s));
            compassNames.set(c++, resources.getString(R.string.cmp_sw));
            compassNames.set(c++, resources.getString(R.string.cmp_w));
            compassNames.set(c, resources.getString(R.string.cmp_nw));

            c = 0;
            velocityUnits.set(c++, resources.getString(R.string.mda_muc_kmph));
            velocityUnits.set(c++, resources.getString(R.string.mda_muc_mph));
            velocityUnits.set(c++, resources.getString(R.string.mda_muc_mps));
            velocityUnits.set(c, resources.getString(R.string.mda_muc_knots));

            // Same unit setup as onMasterDataChanged, except that velocityText uses setValue
            // rather than postValue.
            GpsSettings unitSettings = dataHolder.unitNames;
            velocityUnit = unitSettings.speedUnit;
            velocityText.setValue(velocityUnitName());
            lengthUnit = unitSettings.altUnit;
            if (Units.Length.Meter == lengthUnit)
                altitudeText.setFormatValue("%.2f" + lengthUnitName());
            else altitudeText.setFormatValue("%.1f" + lengthUnitName());
            localTime = unitSettings.localTime;
            timeFormat = unitSettings.timeFormat;

            // Listeners are registered first, then every update method runs once against the
            // model's current data so the tab starts filled rather than blank.
            NMEAModel nmeaData = dataHolder.nmeaModel;
            nmeaData.registerStatusListener(this);
            nmeaData.registerUpdateListener(this);

            NMEAUnion data = nmeaData.getNmeaData();
            updatePosition(data);
            updateSatellites(data);
            updateDeviation(data);
            updateSpeedCourse(data);
            updateBattery(data);
            return false;
        } else return true;
    }

    /**
     * Renders fix quality, latitude, longitude, altitude and, until GSV is seen, the in-use count
     * from the GGA part of the union, then the time from the GGA UTC time. A missing GGA or
     * position posts placeholders and false validity flags and clears both deviation texts.
     */
    public final void updatePosition(NMEAUnion nmeaData) {
        GGAString gga = nmeaData.getGga();
        GGAString.Quality gpsQuality = (null == gga) ? null : gga.getGpsQuality();
        String qualityText = GGAString.Companion.getQualityText(gpsQuality, false);
        this.qualityText.postValue(qualityText);

        // Standard GPS, DGPS and PPS fixes map to slot 2, estimated fixes to slot 3,
        // approximations to slot 1, RTK fixed solutions to slot 4, and anything else to slot 0.
        int qualityIdx;
        if (gpsQuality == null) {
            qualityIdx = 0;
        } else switch (gpsQuality) {
            case NoFix:
                qualityIdx = 0;
                break;
            case GpsFix:
            case DGpsFix:
            case PpsFix:
                qualityIdx = 2;
                break;
            case Estimated:
                qualityIdx = 3;
                break;
            case RtkFloat:
                qualityIdx = 1;
                break;
            case RtkFixed:
                qualityIdx = 4;
                break;
            default:
                qualityIdx = 0;
        }
        this.qualityIcon.postValue(qualityIcons.get(qualityIdx));

        CoordWGS84 pos = (null == gga) ? null : gga.getPosition();
        if (null == pos) {
            latitudeText.postValue(latitudeText.getExtraText());
            longitudeText.postValue(longitudeText.getExtraText());
            altitudeText.postValue(altitudeText.getExtraText());
            positionValid.postValue(false);
            posDeviationText.postValue("");
            altitudeValid.postValue(false);
            altDeviationText.postValue("");
        } else {
            // The user's WGS84 display format decides the angle style; the width value chosen for
            // each format is handed unchanged to Angle.getFormatted.
            Angle.FmtUnit angleUnit = dataHolder.unitNames.wgsFormat;
            int angleWitdh = 0;
            switch (angleUnit) {
                case Degree:
                    angleWitdh = 5;
                    break;
                case DegMinSec:
                    angleWitdh = 3;
                    break;
                case DegMin:
                    angleWitdh = 6;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // The position's latitude and longitude are wrapped as radians.
            String latTxt = (new Angle(pos.getLatitude(), Angle.System.Rad)).getFormatted(angleUnit, angleWitdh, Angle.FmtSign.Latitude);
            latitudeText.postValue(latTxt);

            String longTxt = new Angle(pos.getLongitude(), Angle.System.Rad).getFormatted(angleUnit, angleWitdh, Angle.FmtSign.Longitude);
            longitudeText.postValue(longTxt);

            positionValid.postValue(true);

            // Altitude is optional even with a valid position; when it is missing only the
            // altitude fields are reset, and posDeviationText keeps its value.
            Double altValue = pos.getAltitude();
            if (null == altValue) {
                altitudeText.postValue(altitudeText.getExtraText());
                altitudeValid.postValue(false);
                altDeviationText.postValue("");
            } else {
                String altFormat = altitudeText.getFormatValue();
                // Altitude arrives in metres and is converted to the current length unit, then
                // formatted with the pattern built from the unit settings.
                @SuppressLint("DefaultLocale") String altTxt = String.format(Locale.US, altFormat, Units.Companion.meterToUnit(lengthUnit, altValue));
                altitudeText.postValue(altTxt);
                altitudeValid.postValue(true);
            }
        }
        // Before any GSV sentence, GGA updates are the only trigger that refreshes the in-use
        // count.
        if (!gsvSeen) {
            Short satsInUse = nmeaData.getSatCountInUse();
            if (null == satsInUse)
                satInUseText.postValue(satInUseText.getExtraText());
            else satInUseText.postValue(satsInUse.toString());
        }

        // A missing GGA passes null, which makes updateTime post the placeholder.
        updateTime(((null == gga) ? null : gga.getUtcTime()));
    }

    /**
     * Chooses decimals by size in the current unit, with thresholds of 10 m and 1 m converted to
     * that unit. In metres, 0.456 gives "(±0.46m)" and 5.34 gives "(±5.3m)". The value is capped
     * at 99 before formatting, so 150 m shows "(±99m)". Callers pass a value already in the
     * current unit.
     */
    public final String formatDistance(double aDist) {
        String distFormat;
        if (aDist > Units.Companion.meterToUnit(lengthUnit, 10))
            distFormat = "%.0f";
        else if (aDist > Units.Companion.meterToUnit(lengthUnit, 1))
            distFormat = "%.1f";
        else distFormat = "%.2f";
        distFormat += lengthUnitName();
        @SuppressLint("DefaultLocale") String distText = String.format(Locale.US, distFormat, Math.min(aDist, 99));
        return "(±" + distText + ")";
    }

    /**
     * Position and altitude deviations from GST are in metres and are converted to the current
     * unit before formatDistance; each missing value clears only its own text.
     */
    public final void updateDeviation(NMEAUnion nmeaData) {
        GSTString gst = nmeaData.getGst();
        Float posDeviation = (null == gst) ? null : gst.getDeviationPos();
        if (null == posDeviation) {
            posDeviationText.postValue("");
        } else {
            String deviation = formatDistance(Units.Companion.meterToUnit(lengthUnit, posDeviation));
            posDeviationText.postValue(deviation);
        }

        gst = nmeaData.getGst();
        Float altDeviation = (null == gst) ? null : gst.getDeviationAlt();
        if (null == altDeviation) {
            altDeviationText.postValue("");
        } else {
            String deviation = formatDistance(Units.Companion.meterToUnit(lengthUnit, altDeviation));
            altDeviationText.postValue(deviation);
        }
    }

    /**
     * Posts the in-use count or its placeholder, and the in-view count in parentheses, e.g. 12
     * shows "(12)"; without GSV the in-view text is empty.
     */
    public final void updateSatellites(NMEAUnion nmeaData) {
        Short satsInUse = nmeaData.getSatCountInUse();
        if (null == satsInUse)
            satInUseText.postValue(satInUseText.getExtraText());
        else satInUseText.postValue(satsInUse.toString());

        GSVString gsv = nmeaData.getGsv();
        Short satsInView = (null == gsv) ? null : gsv.getViewSatCount();
        if (null == satsInView)
            satInViewText.postValue("");
        else satInViewText.postValue("(" + satsInView + ")");
    }

    public final void updateSpeedCourse(NMEAUnion nmeaData) {
        // Speed comes from RMC already in the selected unit; without it the display reads "0.0".
        Float velocity = nmeaData.getRMCSpeed(velocityUnit);
        if (null == velocity) {
            speedValue.postValue("0.0");
        } else {
            String lastTxt = speedValue.getValue();
            Float last = null;
            if (null != lastTxt) {
                try {
                    // only parse text that is a valid float literal
                    last = kotlin.text.StringsKt.toFloatOrNull(lastTxt);
                } catch (NumberFormatException e) { // no valid float
                    last = null;
                }
            }
            // The text is reposted only if the new value differs from the shown one by more than
            // 0.15, so "5.0" stays for 5.1 but becomes "5.2" for 5.2. Below 10 one decimal is kept
            // and from 10 up none, so 12.4 shows "12".
            if ((null == last) || (Math.abs(velocity - last) > 0.15)) {
                String velFormat = (velocity < 10) ? "%.1f" : "%.0f";
                @SuppressLint("DefaultLocale") String velTxt = String.format(Locale.US, velFormat, velocity);
                speedValue.postValue(velTxt);
            }
        }

        RMCString rmc = nmeaData.getRmc();
        Float angle = (null == rmc) ? null : rmc.getCourse();
        if (null == angle) {
            courseText.postValue(courseText.getExtraText());
            courseDirection.postValue("");
        } else {
            // The course uses the "%.0f°" pattern set in init, so 87.6 becomes "88°"; the compass
            // direction's ordinal selects the localized label.
            Angle angleObj = new Angle(angle, Angle.System.Deg);
            Angle.CompassDir compassDir = angleObj.getCompass(true);
            String angleFormat = courseText.getFormatValue();
            @SuppressLint("DefaultLocale") String angleTxt = String.format(Locale.US, angleFormat, angle);
            courseText.postValue(angleTxt);

            String compassTxt = compassNames.get(compassDir.ordinal());
            courseDirection.postValue(compassTxt);
        }

        // While no GGA has been received, RMC is the time source; otherwise updatePosition drives
        // the time display.
        if (0L == nmeaData.getGotGGA()) {
            RMCString data = nmeaData.getRmc();
            updateTime(((null == data) ? null : data.getUtcTime()));
        }
    }

    /**
     * With UTC output and the HMS24 format, the UTC fields print directly, e.g. 13:05:09 gives
     * "13:05:09".
     */
    public final void updateTime(SimpleTime aTime) {
        if (null == aTime) {
            timeText.postValue(timeText.getExtraText());
        } else {
            String timeTxt = String.format(Locale.US, "%02d:%02d:%02d",
                    aTime.getHour(), aTime.getMinute(), aTime.getSecond());
            // The time is placed on the current date in a UTC calendar, so the default zone's
            // offset for today applies. It is then printed with the pattern for the chosen format
            // in the default locale. For example 13:05:09 UTC with HM12 and UTC output gives
            // "01:05 PM" in an English locale. If anything throws, the exception is logged and the
            // plain UTC text is kept.
            if (localTime || !(TimeFormat.HMS24 == timeFormat)) {
                try {
                    TimeZone utc = TimeZone.getTimeZone("UTC");

                    TimeZone local = TimeZone.getDefault();

                    Calendar dateTime = Calendar.getInstance(utc);
                    dateTime.set(Calendar.HOUR_OF_DAY, aTime.getHour());
                    dateTime.set(Calendar.MINUTE, aTime.getMinute());
                    dateTime.set(Calendar.SECOND, aTime.getSecond());

                    // HMS24 matches no case and keeps this pattern, which is used when only
                    // localTime is set.
                    String timeFmt = "HH:mm:ss";
                    switch (timeFormat) {
                        case HMS12:
                            timeFmt = "hh:mm:ss a";
                            break;
                        case HM12:
                            timeFmt = "hh:mm a";
                            break;
                        case HM24:
                            timeFmt = "HH:mm";
                            break;
                    }
                    DateFormat sdf = new SimpleDateFormat(timeFmt, Locale.getDefault());
                    sdf.setTimeZone(localTime ? local : utc);
                    timeTxt = sdf.format(dateTime.getTime());
                } catch (Exception ignore) {
                    Logger.INSTANCE.ex(ignore);
                }
            }
            timeText.postValue(timeTxt);
        }
    }

    /**
     * RBX takes priority over QSZ; when neither has been received nothing is posted, so the
     * battery fields keep their earlier values.
     */
    public final void updateBattery(NMEAUnion nmeaData) {
        boolean gotBattery = false;
        boolean charging = false;
        Double inputVoltage = null;
        Integer batteryLevel = null;

        if (0L != nmeaData.getGotRBX()) {
            gotBattery = true;
            batteryVisible.postValue(true);

            // Resolved once per source: the service's mocking flag when a main service exists,
            // otherwise false.
            if (null == rbxPowered) {
                MainSvc conSvc = dataHolder.getMainService();
                rbxPowered = (null != conSvc) ? conSvc.mocking : false;
            }
            if (Boolean.TRUE.equals(rbxPowered)) {
                RBXString rbx = nmeaData.getRbx();
                // A missing RBX object yields 0.0, which shows as "0.0V" rather than the
                // placeholder.
                inputVoltage = (null == rbx) ? 0.0 : rbx.getInputVoltage();
            } else {
                RBXString rbx = nmeaData.getRbx();
                batteryLevel = (null == rbx) ? null : rbx.getBattery();
                rbx = nmeaData.getRbx();
                charging = (null == rbx) ? false : Boolean.TRUE.equals(rbx.isCharging());
            }
        } else if (0L != nmeaData.getGotQSZ()) {
            gotBattery = true;
            batteryVisible.postValue(true);

            QSZString qsz = nmeaData.getQsz();
            // This path never sets rbxPowered, so the level display applies unless an earlier RBX
            // sentence resolved it to true.
            batteryLevel = (null == qsz) ? null : qsz.getBattery();
        }
        if (gotBattery) {
            if (Boolean.TRUE.equals(rbxPowered)) {
                if (null == inputVoltage)
                    batteryText.postValue(batteryText.getExtraText());
                else {
                    String voltTxt = String.format(Locale.US, "%.1fV", inputVoltage);
                    batteryText.postValue(voltTxt);
                }
            } else {
                if (null == batteryLevel)
                    batteryText.postValue(batteryText.getExtraText());
                else {
                    // A level of 80 gives "80%".
                    String levelTxt = String.format(Locale.US, "%d%%", batteryLevel);
                    batteryText.postValue(levelTxt);
                }
            }

            // Icon priority is powered, then charging, then level buckets: up to 15 empty, 16 to
            // 40 quarter, 41 to 65 half, 66 to 95 three quarters, above that full; a level of 50
            // gives ic_battery_50.
            if (Boolean.TRUE.equals(rbxPowered))
                batteryIcon.postValue(R.drawable.ic_battery_100);
            else if (charging)
                batteryIcon.postValue(R.drawable.ic_battery_charging);
            else {
                if (null == batteryLevel)
                    batteryIcon.postValue(R.drawable.ic_battery_0);
                else {
                    int icon;
                    if (batteryLevel <= 15)
                        icon = R.drawable.ic_battery_0;
                    else if (batteryLevel <= 40)
                        icon = R.drawable.ic_battery_25;
                    else if (batteryLevel <= 65)
                        icon = R.drawable.ic_battery_50;
                    else if (batteryLevel <= 95)
                        icon = R.drawable.ic_battery_75;
                    else
                        icon = R.drawable.ic_battery_100;
                    batteryIcon.postValue(icon);
                }
            }
        }
    }

    @Override
    public void onNMEADeviceSource(@NonNull DeviceEnums.Source nmeaSource, @NonNull DeviceEnums.Source prevSource) {
        Logger.INSTANCE.d(prevSource + " => " + nmeaSource);

        timeText.postValue(timeText.getExtraText());
        latitudeText.postValue(latitudeText.getExtraText());
        longitudeText.postValue(longitudeText.getExtraText());
        altitudeText.postValue(altitudeText.getExtraText());
        satInUseText.postValue(satInUseText.getExtraText());
        satInViewText.postValue("");
        qualityText.postValue(qualityText.getExtraText());
        posDeviationText.postValue("");
        altDeviationText.postValue("");
        courseText.postValue(courseText.getExtraText());
        courseDirection.postValue("");
        batteryVisible.postValue(false);
        batteryText.postValue(batteryText.getExtraText());
        batteryIcon.postValue(R.drawable.ic_battery_0);

        qualityIcon.postValue(qualityIcons.get(0));
        positionValid.postValue(false);
        altitudeValid.postValue(false);
        speedValue.postValue("0.0");
        gsvSeen = false;
        rbxPowered = null;
    }

    /**
     * Device data and missing-sentence notifications need no display change here.
     */
    @Override
    public void onNMEADeviceData(int aOldData, int aNewData, int aOldData2) {
    }

    @Override
    public void onNMEAMissing(@NonNull Map<NMEAString.NmeaType, Integer> missing) {
    }

    @Override
    public void onNMEAChanged(@NonNull NMEAUnion nmeaData, @NonNull NMEAString.NmeaType recent) {
        switch (recent) {
            case Gga: {
                updatePosition(nmeaData);
                break;
            }
            case Gst: {
                updateDeviation(nmeaData);
                break;
            }
            case Gsv: {
                updateSatellites(nmeaData);
                break;
            }
            case Rbx:
            case Qsz: {
                updateBattery(nmeaData);
                break;
            }
            case Rmc: {
                updateSpeedCourse(nmeaData);
                break;
            }
        }
        if (!gsvSeen && NMEAString.NmeaType.Gsv == recent)
            gsvSeen = true;
    }
}
