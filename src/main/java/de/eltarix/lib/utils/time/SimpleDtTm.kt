/*
 * Pairs a SimpleDate with a SimpleTime and hands parsing, Bundle persistence, reset and copying to
 * both parts. Parsing splits the text into a date part and a time part, and resets both when
 * either fails.
 */
package de.eltarix.lib.utils.time

import android.os.Bundle

/**
 * The data class copy() shares the same date and time objects, so use set to copy their values
 * instead.
 */
data class SimpleDtTm(var date: SimpleDate = SimpleDate() , var time: SimpleTime = SimpleTime()){
    private fun parseDMY(dateTime: String): Boolean {
        var parsed = false
        val str = dateTime.split(*charArrayOf())
        if (str.size == 2) {
            // && skips the time parse when the date parse fails, but the reset below clears both
            // parts anyway.
            if (this.date.parse(str[0].trim(), SimpleDate.Format.DMY) && this.time.parse(str[1].trim())){
                parsed = true
            }
        }
        if(!parsed){ this.reset() }
        return parsed
    }

    private fun parseYMD(dateTime: String): Boolean {
        var parsed = false
        val str = dateTime.split(*charArrayOf())
        if (str.size == 2) {
            if (this.date.parse(str[0].trim(), SimpleDate.Format.YMD) && this.time.parse(str[1].trim())){
                parsed = true
            }
        }
        if(!parsed){ this.reset() }
        return parsed
    }

    override fun equals(other: Any?): Boolean =
        if(this === other) true else (other is SimpleDtTm && other.date == this.date && other.time == this.time)

    override fun hashCode(): Int =
        toString().hashCode()

    fun load( bundle : Bundle, key : String? = null): Boolean =
        (this.date.load(bundle,key) && this.time.load(bundle,key))

    fun now() : SimpleDtTm{
        // Date and time come from two separate Calendar reads.
        this.date.today()
        this.time.now()
        return this
    }

    fun parse( dateTime : String, dateFmt : SimpleDate.Format): Boolean =
        when(dateFmt){
            SimpleDate.Format.DMY -> parseDMY(dateTime)
            SimpleDate.Format.YMD -> parseYMD(dateTime)
        }

    fun reset(){
        date.reset()
        time.reset()
    }

    fun save( bundle : Bundle, key : String? = null) {
        date.save(bundle,key)
        time.save(bundle,key)
    }

    fun set(dateTime : SimpleDtTm) : SimpleDtTm{
        // Copies field values, so this object and dateTime stay independent.
        date.setDate(dateTime.date)
        time.setTime(dateTime.time)
        return this
    }

    override fun toString(): String =
        "${date.asText(SimpleDate.Format.YMD)} $time"
}
