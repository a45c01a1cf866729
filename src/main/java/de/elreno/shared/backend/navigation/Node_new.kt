/*
 * Represents one vertex of a routing graph: its coordinates, floor level, many feature flags and a
 * deduplicated neighbor list. The mutable, public g, f and previous fields are written by outside
 * search code and are not reset anywhere in this class. The companion object provides distance
 * functions. One is a modified 3D distance in coordinate degrees that turns the floor difference
 * into extra length through LEVEL_MALUS. The other is a flat 2D distance scaled by
 * CONVERSION_FACTOR. The node-based modified distance reads previous, so its result depends on
 * which predecessor has already been assigned.
 */
package de.elreno.shared.backend.navigation

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

open class Node_new {
    companion object {
        /**
         * These are integer codes for the Lernort kinds, with -1 meaning none; the node itself
         * stores the kinds as separate Booleans instead.
         */
        const val LERNORT_PC_ARBEITSPLATZ: Int = 0
        const val LERNORT_ELTERN_KIND: Int = 1
        const val LERNORT_MEDIEN: Int = 2
        const val LERNORT_EINZELARBEIT: Int = 3
        const val LERNORT_GRUPPENARBEIT: Int = 4
        const val LERNORT_NO_LERNORT: Int = -1
        /**
         * Scales the degree distance in getEucDist2D; for example, a difference of 0.001 becomes
         * 100.
         */
        private const val CONVERSION_FACTOR = 100000
        /**
         * Each floor of difference counts as 0.0005 coordinate units. For two nodes at the same
         * lat/lon on floors 0 and 2: sqrt((2*0.0005)^2) = 0.001.
         */
        private const val LEVEL_MALUS = 0.0005

        /**
         * second is nullable, but it is dereferenced with !!, so passing null throws a
         * NullPointerException.
         */
        fun getModdedEucDist(first: Node_new, second: Node_new?): Double {
            var indoorLevel1 = first.indoorLevel
            var indoorLevel2 = second!!.indoorLevel

            //get PreviousIndoorLevel if Indoor = 100
            if (indoorLevel1 == 100 && first.previous != null) {
                // The substitution looks back only one step. If the predecessor is also at level
                // 100, the value stays 100. Without a predecessor, 100 is used as is: against
                // floor 0 that adds 100*0.0005 = 0.05.
                indoorLevel1 = first.previous!!.indoorLevel
            }
            if (indoorLevel2 == 100 && second.previous != null) {
                indoorLevel2 = second.previous!!.indoorLevel
            }

            return getModdedEucDist(
                first.lat,
                first.lon,
                indoorLevel1,
                second.lat,
                second.lon,
                indoorLevel2
            )
        }

        /**
         * Uses first.indoorLevel directly, without the level-100 substitution done in the
         * node/node overload.
         */
        fun getModdedEucDist(first: Node_new, lat: Double, lon: Double, indoorLevel: Int): Double {
            return getModdedEucDist(first.lat, first.lon, first.indoorLevel, lat, lon, indoorLevel)
        }

        fun getModdedEucDist(
            lat1: Double,
            lon1: Double,
            indoorLevel1: Int,
            lat2: Double,
            lon2: Double,
            indoorLevel2: Int
        ): Double {
            // The result is in raw degrees, with latitude and longitude weighted equally and no
            // scaling to metres.
            val latDiff = lat1 - lat2
            val lonDiff = lon1 - lon2
            val indoorDiff = abs(indoorLevel1 - indoorLevel2).toDouble()
            return sqrt(
                latDiff.pow(2.0) + lonDiff.pow(2.0) + (indoorDiff * LEVEL_MALUS).pow(2.0)
            )
        }

        /**
         * Ignores indoorLevel entirely. Example: a lat difference of 0.0003 and a lon difference
         * of 0.0004 give 0.0005 * 100000 = 50.
         */
        fun getEucDist2D(first: Node_new, second: Node_new): Double {
            return sqrt(
                (first.lat - second.lat).pow(
                    2.0
                ) + (first.lon - second.lon).pow(2.0)
            ) * CONVERSION_FACTOR
        }
    }

    var isBarrierFree: Boolean = false
    /**
     * g, f and previous are public, mutable JVM fields with no reset here, so values left by one
     * search remain until the caller clears them.
     */
    @JvmField
    var g: Double = 0.0
    @JvmField
    var f: Double = 0.0
    @JvmField
    var previous: Node_new? = null
    /**
     * The setter is protected, but the list itself is mutable, so outside code can add to it
     * directly and skip addNeighbor's checks.
     */
    var neighbors: MutableList<Node_new> = mutableListOf()
        protected set
    var id: Int = 0
        protected set
    var lat: Double = 0.0
        protected set
    var lon: Double = 0.0
        protected set
    var indoorLevel: Int = 0
        protected set
    var isDoor: Boolean = false
        protected set
    var isElevator: Boolean = false
        protected set
    var isStairway: Boolean = false
        protected set
    var roomName: String? = null
        protected set
    var name: String? = null
    /**
     * name and the Lernort flags below have public setters, unlike most of the other attributes.
     */
    var isToilet: Boolean = false
        protected set
    var isFemaleToilet: Boolean = false
        protected set
    var isMaleToilet: Boolean = false
        protected set
    var isManualDoor: Boolean = false
        protected set
    var isBlocked: Boolean = false
        protected set
    var isEntry: Boolean = false
        protected set
    var isFirstAidRoom: Boolean = false
        protected set
    var isDefibrillator: Boolean = false
        protected set
    var isRallyingPoint: Boolean = false
        protected set
    var isDisabledToilet: Boolean = false
        protected set
    var isGenderToilet: Boolean = false
        protected set
    var isCrowded: Boolean = false
        protected set
    var isChangingRoom: Boolean = false
        protected set
    var isNursingRoom: Boolean = false
        protected set
    var isRelaxationRoom: Boolean = false
        protected set
    var isFirstAidKit: Boolean = false
        protected set
    var isLernort: Boolean = false
    var isLernortEinzelarbeit: Boolean = false
    var isLernortGruppenarbeit: Boolean = false
    var isLernortElternKind: Boolean = false
    var isLernortMedien: Boolean = false
    var isLernortPCArbeitsplatz: Boolean = false

    var offset: Int = 0
        protected set

    /**
     * Leaves every field at its default, for subclasses that fill in the protected setters
     * themselves.
     */
    protected constructor()

    /**
     * The constructor takes 33 positional parameters, mostly adjacent Booleans, so callers must
     * keep this exact order. Note that allGender is stored in isGenderToilet.
     */
    constructor(
        id: Int, lat: Double, lon: Double, indoorLevel: Int,
        door: Boolean, elevator: Boolean, stairway: Boolean, roomName: String?,
        name: String?, toilets: Boolean, femaleToilets: Boolean,
        maleToilets: Boolean, manualDoor: Boolean, blocked: Boolean,
        entry: Boolean, firstAidRoom: Boolean, defibrillator: Boolean,
        rallyingPoint: Boolean, disabledToilet: Boolean, allGender: Boolean,
        crowded: Boolean, changingRoom: Boolean, nursingRoom: Boolean,
        relaxationRoom: Boolean, firstAidKit: Boolean, lernort: Boolean,
        lernortEinzelarbeit: Boolean, lernortGruppenarbeit: Boolean, lernortElternKind: Boolean,
        lernortMedien: Boolean, lernortPCArbeitsplatz: Boolean, barrierFree: Boolean,
        offset: Int
    ) {
        this.id = id
        this.lat = lat
        this.lon = lon
        this.indoorLevel = indoorLevel
        this.isDoor = door
        this.isElevator = elevator
        this.isStairway = stairway
        this.roomName = roomName
        this.name = name
        this.isToilet = toilets
        this.isFemaleToilet = femaleToilets
        this.isMaleToilet = maleToilets
        this.isManualDoor = manualDoor
        this.isBlocked = blocked
        this.isEntry = entry
        this.isFirstAidRoom = firstAidRoom
        this.isDefibrillator = defibrillator
        this.isRallyingPoint = rallyingPoint
        this.isDisabledToilet = disabledToilet
        this.isGenderToilet = allGender
        this.isCrowded = crowded
        this.isChangingRoom = changingRoom
        this.isNursingRoom = nursingRoom
        this.isRelaxationRoom = relaxationRoom
        this.isFirstAidKit = firstAidKit
        this.isLernort = lernort
        this.isLernortEinzelarbeit = lernortEinzelarbeit
        this.isLernortGruppenarbeit = lernortGruppenarbeit
        this.isLernortElternKind = lernortElternKind
        this.isLernortMedien = lernortMedien
        this.isLernortPCArbeitsplatz = lernortPCArbeitsplatz
        this.isBarrierFree = barrierFree
        this.offset = offset
        // Gives every constructed node its own empty list, so nodes never share a neighbor list.
        this.neighbors = ArrayList()
    }

    /**
     * This takes Node_new?, not Any?, so it overloads rather than overrides equals. Collections
     * such as neighbors.contains still compare by reference, not by id. A null argument throws.
     */
    fun equals(node: Node_new?): Boolean {
        return node!!.id == id
    }

    // A node never becomes its own neighbor, and no neighbor is added twice
    fun addNeighbor(neighbor: Node_new) {
        // The contains check scans the whole list, so adding n neighbors costs quadratic time. Two
        // distinct objects with the same id are both added, because contains compares references.
        if (!neighbors.contains(neighbor) && neighbor !== this) {
            neighbors.add(neighbor)
        }
    }

    /**
     * block and unBlock are the only public way to change isBlocked after construction.
     */
    fun block() {
        this.isBlocked = true
    }

    fun unBlock() {
        this.isBlocked = false
    }
}
