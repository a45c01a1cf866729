/*
 * Prefixes backend messages with a tag and hands them to the platform logger.
 */
package de.elreno.shared

fun log(text: String) {
    logPlatform("[BACKEND] $text")
}
