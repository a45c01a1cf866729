/*
 * Holds one navigation step: its rounded distance, direction code, long and short texts, and its
 * node.
 */
package de.elreno.shared.backend.navigation.description

import de.elreno.shared.backend.navigation.Node_new

class Instruction_new(val distance:Double,
                      val direction: String,
                      val longDescription : String?,
                      val shortDescription : String?,
                      val node: Node_new)
