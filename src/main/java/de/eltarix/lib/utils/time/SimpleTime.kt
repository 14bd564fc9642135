/*
 * Holds a time of day as hours, minutes, seconds and tenths of a second, all Bytes that default to
 * midnight. It can read the clock, parse text, pack itself into one Int that equality uses,
 * compute differences in seconds and persist to an Android Bundle. Mutators change this instance
 * in place and some return it for chaining.
 */
package de.eltarix.lib.utils.time

import android.os.Bundle

import de.eltarix.lib.tracelog.Logger

import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

data class SimpleTime(var hour: Byte = 0 , var minute: Byte = 0, var second: Byte = 0, var tenthSec: Byte = 0){
    companion object TimeConst{
        /**
         * Seconds per minute, hour (3600) and day (86400).
         */
        const val ONE_MINUTE_IN_SECONDS = 60
        const val ONE_HOUR_IN_SECONDS = 60 * ONE_MINUTE_IN_SECONDS
        const val ONE_DAY_IN_SECONDS = 24 * ONE_HOUR_IN_SECONDS
    }

    constructor(timeInt: Int) : this(){ setTimeInt(timeInt) }

    override fun equals(other: Any?): Boolean =
        (this === other) || (other is SimpleTime && other.getAsTimeInt() == getAsTimeInt())

    fun getAsTimeInt(): Int{
       var tmpI: Int = (this.hour.toInt()) shl 24
       tmpI = tmpI or (this.minute.toInt() shl 16)
       tmpI = tmpI or (this.second.toInt() shl 8)
       // The low byte holds tenths times ten, capped at 99. For 13:45:30.7 the result is 13<<24 |
       // 45<<16 | 30<<8 | 70, and setTimeInt divides the 70 back to 7.
       tmpI = tmpI or (((kotlin.math.abs(this.tenthSec.toInt())*10).coerceAtMost(99)))
        return tmpI
    }

    fun getTimeDiff(other: SimpleTime): Int {
        // Tenths of 5 or more count as one extra second.
        val tenth0 = if(tenthSec >= 5) 1 else 0
        val tenth1 = if(other.tenthSec >= 5) 1 else 0

        val refSec0 = hour*3600 + minute*60 + second + tenth0
        val refSec1 = other.hour*3600 + other.minute*60 + other.second + tenth1

        // Gives the seconds from this time to other within one day. The result is negative when
        // other is earlier and never wraps past midnight, so 10:00:00.4 to 10:00:01.5 gives 36002
        // - 36000 = 2.
        return refSec1 - refSec0
    }

    override fun hashCode(): Int =
        ("$hour:$minute:$second.$tenthSec").hashCode()

    fun load( bundle: Bundle, key:String? = null): Boolean {
        val idx = (key ?: "") + ""
        // Without the key nothing changes and false is returned.
        if(bundle.containsKey(idx)) {
            this.hour = bundle.getByte((key ?: "") + "", 0)
            this.minute = bundle.getByte((key ?: "") + "", 0)
            this.second = bundle.getByte((key ?: "") + "", 0)
            this.tenthSec = bundle.getByte((key ?: "") + "", 0)
            return true
        }
        return false
    }

    fun now() : SimpleTime {
        val cal = Calendar.getInstance()
        this.hour = cal[Calendar.HOUR_OF_DAY].toByte()
        this.minute = cal[Calendar.MINUTE].toByte()
        this.second = cal[Calendar.SECOND].toByte()
        val tenth = (cal[Calendar.MILLISECOND] / 100.0) //Round to tenth sec
        // Capped at 9 because 960 ms rounds to 10, which would not fit a single tenth digit and is
        // not carried into the second.
        this.tenthSec = tenth.roundToInt().coerceAtMost(9).toByte()
        return this
    }

    fun parse( timeVal: String): Boolean {
        val str = timeVal.split(*charArrayOf() )
        if (str.size == 3) {
            try {
                // A part outside the Byte range makes toByte throw, which is logged and leads to
                // reset. Larger in-range values are clamped to 23 and 59.
                this.hour = str[0].toByte().coerceAtMost(23.toByte())
                this.minute = str[1].toByte().coerceAtMost(59.toByte())
                if(str[2].indexOf('.') >= 0){
                    val seconds = str[2].toDouble()

                    this.second = seconds.toInt().coerceAtMost(59).toByte()
                    // Tenths are truncated, not rounded, so "30.75" gives second 30 and tenth 7.
                    this.tenthSec = (((seconds - this.second) * 10.0).toInt().coerceAtMost(9)).toByte()
                }
                else {
                    this.second = str[2].toByte().coerceAtMost(59.toByte())
                    this.tenthSec = 0
                }
                return true
            } catch (e: Exception) {
                Logger.INSTANCE.ex(e)
            }
        }
        // Any failure leaves the time at midnight.
        reset()
        return false
    }

    fun reset(){
        hour = 0
        minute = 0
        second = 0
        tenthSec = 0
    }

    fun save( bundle: Bundle, key:String? = null) {
        bundle.putByte( (key ?: "")+"" , this.hour)
        bundle.putByte( (key ?: "")+"" , this.minute)
        bundle.putByte( (key ?: "")+"" , this.second)
        bundle.putByte( (key ?: "")+"" , this.tenthSec)
    }

    /**
     * There is no range check, and each value is narrowed to a Byte.
     */
    fun setTime( h : Int, m : Int, s : Int, ts : Int = 0){
        this.hour = h.toByte()
        this.minute = m.toByte()
        this.second = s.toByte()
        this.tenthSec = ts.toByte()
    }

    fun setTime( time: SimpleTime){
        this.hour = time.hour
        this.minute = time.minute
        this.second = time.second
        this.tenthSec = time.tenthSec
    }

    fun setTimeInt( timeInt: Int){
        this.hour = timeInt.shr(24).toByte()
        this.minute = timeInt.shr(16).toByte()
        this.second = timeInt.shr(8).toByte()
        // The low byte is capped at 99 before dividing, so every value from 90 to 255 gives tenth
        // 9.
        this.tenthSec = ((timeInt and 0xFF).coerceAtMost(99) / 10).toByte()
    }

    override fun toString(): String =
        if(tenthSec > 0)
            String.format(Locale.US, "", hour, minute, second,(tenthSec*10))
        else
            String.format(Locale.US, "", hour, minute, second)
}
