/*
 * Small Android helpers for logging, wall-clock time, a date string, blocking coroutine execution
 * and timing a block.
 */
package de.elreno.shared

import android.util.Log
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun logPlatform(text: String) {
    Log.i(null, text)
}

fun millisecondsEpoch(): Long = System.currentTimeMillis()

// Formatted as day.month.year
fun currentDateString() : String {
    val calendar = Calendar.getInstance(Locale.getDefault())
    // Calendar months start at 0, hence +1; fields are not zero-padded, so day 5 of month index 2
    // gives 5.3. followed by the year.
    return "${calendar.get(Calendar.DAY_OF_MONTH)}.${calendar.get(Calendar.MONTH) + 1}.${calendar.get(Calendar.YEAR)}"
}

fun <T> runBlockingCommon(block: suspend CoroutineScope.() -> T): T {
    // Blocks the calling thread until the block finishes and returns its result.
    return runBlocking { block() }
}

fun measureTime(function: () -> Unit): Int {
    val startTime = System.currentTimeMillis()
    function()
    val endTime = System.currentTimeMillis()
    // Elapsed wall-clock milliseconds, narrowed to Int.
    return (endTime-startTime).toInt()
}
