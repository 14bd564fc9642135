/*
 * Holds a calendar date as mutable year, month and day fields, with 1900-01-01 standing for an
 * unset date. Parsing, day arithmetic and second differences all go through java.util.Calendar,
 * which counts months from zero while this class stores them from one. The date can be packed into
 * a single Int, which equality relies on, or written to and read from an Android Bundle. Mutators
 * change this instance in place rather than returning a new one.
 */
package de.eltarix.lib.utils.time

import android.os.Bundle

import de.eltarix.lib.tracelog.Logger

import java.util.Calendar
import java.util.Locale

/**
 * The fields are mutable and feed equals and hashCode, so a date used as a map key or set element
 * must not be changed afterward.
 */
data class SimpleDate(var year : Short = 1900, var month : Byte = 1, var day : Byte = 1){
    /**
     * Sets the field order for both parse and asText.
     */
    enum class Format { DMY, YMD }

    constructor(dateInt: Int) : this(){ setDateInt(dateInt) }

    private fun parseDMY(dateVal: String): Boolean {
        val str = dateVal.split(*charArrayOf() )
        if (str.size == 3) {
            try {
                val cal = Calendar.getInstance()
                // Calendar months count from 0, hence the -1 here and the +1 when reading back.
                // Calendar is lenient by default, so out-of-range parts roll over: day 32 of month
                // 1 becomes February 1.
                cal.set(str[2].toInt(),str[1].toInt()-1,str[0].toInt())
                this.year = cal[Calendar.YEAR].toShort()
                this.month = (cal[Calendar.MONTH]+1).toByte()
                this.day = cal[Calendar.DAY_OF_MONTH].toByte()
                return true
            } catch (e: Exception) {
                Logger.INSTANCE.ex(e)
            }
        }
        // Any failure leaves the date at 1900-01-01 rather than partly parsed.
        reset()
        return false
    }

    private fun parseYMD(dateVal: String): Boolean {
        val str = dateVal.split(*charArrayOf() )
        if (str.size == 3) {
            try {
                val cal = Calendar.getInstance()
                // Same as parseDMY, but the year comes from the first part and the day from the
                // last.
                cal.set(str[0].toInt(),str[1].toInt()-1,str[2].toInt())
                this.year = cal[Calendar.YEAR].toShort()
                this.month = (cal[Calendar.MONTH]+1).toByte()
                this.day = cal[Calendar.DAY_OF_MONTH].toByte()
                return true
            } catch (e: Exception) {
                Logger.INSTANCE.ex(e)
            }
        }
        reset()
        return false
    }

    //------------------PUBLIC-----------------------------
    fun addDays(numOfDays: Int): Boolean {
        val cal = this.getAsSystemDate()
        if (cal != null) {
            // Calendar.add carries across month and year ends, so 2024-02-28 plus 2 gives
            // 2024-03-01. Negative counts go backward.
            cal.add(Calendar.DATE, numOfDays)
            this.year = cal[Calendar.YEAR].toShort()
            this.month = (cal[Calendar.MONTH]+1).toByte()
            this.day = cal[Calendar.DAY_OF_MONTH].toByte()
            return true
        }
        // Reached only when getAsSystemDate returned null, and the date is then left unchanged.
        return false
    }

    fun asText(dateFmt: Format) : String =
        when(dateFmt){
            Format.DMY -> String.format(Locale.US, "", day,month,year)
            Format.YMD -> String.format(Locale.US, "", year,month,day)
        }

    override fun equals(other: Any?): Boolean =
        (this === other) || (other is SimpleDate && other.getAsDateInt() == getAsDateInt())

    fun getAsDateInt(): Int {
        // Year goes in bits 16 and up, month in bits 8-15 and day in bits 0-7. For 2024-03-15 that
        // gives 2024*65536 + 3*256 + 15 = 132645647, which setDateInt reverses.
        var tmpI: Int = (this.year.toInt()) shl 16
        tmpI = tmpI or (this.month.toInt() shl 8)
        return tmpI or this.day.toInt()
    }

    fun getAsSystemDate(): Calendar? =
        try {
            // Clears both HOUR and HOUR_OF_DAY so the result is midnight in the default time zone,
            // which lets getTimeDiff compare whole days.
            Calendar.getInstance().apply {
                set(year.toInt(),month-1,day.toInt())
                set(Calendar.HOUR, 0)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            Logger.INSTANCE.ex(e)
            null
        }

    fun getTimeDiff(other: SimpleDate): Int {
        val cal0: Long = getAsSystemDate()?.timeInMillis ?: 0
        val cal1: Long = other.getAsSystemDate()?.timeInMillis ?: 0

        // Gives the seconds from this date to other, positive when other is later. For example,
        // 2024-03-01 to 2024-03-02 gives 86400.
        return ((cal1 - cal0) / 1000).toInt()
    }

    fun getTimeDiff(other: SimpleDtTm): Int {
        // Tenths of 5 or more add one whole second.
        val tenth = if(other.time.tenthSec >= 5) 1 else 0
        val refSec = other.time.hour*3600 + other.time.minute*60 + other.time.second + tenth
        val cal0: Long = this.getAsSystemDate()?.timeInMillis ?: 0
        val cal1: Long = other.date.getAsSystemDate()?.timeInMillis ?: 0

        // Adds other's time of day to its midnight. With this 2024-03-01 and other 2024-03-02
        // 01:00:00.6 the result is 86400 + 3600 + 1 = 90001.
        return (((cal1 + (refSec*1000)) - cal0) / 1000).toInt()
    }

    override fun hashCode(): Int =
        ("$year-$month-$day").hashCode()

    /**
     * Counts both the reset value 1900-01-01 and an all-zero date as unset.
     */
    fun isUnset(): Boolean = (year == 1900.toShort() && month == 1.toByte() && day == 1.toByte()) || (year == 0.toShort() && month == 0.toByte() && day == 0.toByte())

    fun load( bundle: Bundle, key:String? = null): Boolean {
        val idx = (key ?: "") + ""
        // Without the key the date stays unchanged and false is returned.
        if(bundle.containsKey(idx)) {
            this.year = bundle.getShort((key ?: "") + "", 1900)
            this.month = bundle.getByte((key ?: "") + "", 0)
            this.day = bundle.getByte((key ?: "") + "", 0)
            return true
        }
        return false
    }

    fun parse( dateVal : String, dateFmt : Format) =
        when(dateFmt) {
            Format.DMY -> parseDMY(dateVal)
            Format.YMD -> parseYMD(dateVal)
        }

    fun reset(){
        year = 1900
        month = 1
        day = 1
    }

    fun save( bundle: Bundle, key:String? = null) {
        bundle.putShort( (key ?: "")+"" , this.year)
        bundle.putByte( (key ?: "")+"" , this.month)
        bundle.putByte( (key ?: "")+"" , this.day)
    }

    fun setDate( y : Int, m : Int, d : Int){
        // There is no range check. toShort and toByte keep only the low bits of out-of-range
        // input.
        this.year = y.toShort()
        this.month = m.toByte()
        this.day = d.toByte()
    }

    fun setDate( date: SimpleDate){
        this.year = date.year
        this.month = date.month
        this.day = date.day
    }

    fun setDateInt( dateInt: Int){
        // toShort and toByte keep only the low 16 and 8 bits, which isolates each field after the
        // shift.
        this.year = dateInt.shr(16).toShort()
        this.month = dateInt.shr(8).toByte()
        this.day = dateInt.toByte()
    }

    override fun toString(): String =
        asText(Format.YMD)

    fun today() : SimpleDate {
        // Uses the default time zone and returns this so calls can be chained.
        val cal = Calendar.getInstance()
        this.year = cal[Calendar.YEAR].toShort()
        this.month = (cal[Calendar.MONTH]+1).toByte()
        this.day = cal[Calendar.DAY_OF_MONTH].toByte()
        return this
    }
}
