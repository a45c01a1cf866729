/*
 * Gathers the four backend singletons in one internal object, so callers reach them through
 * Backend, and Java callers through plain @JvmField fields.
 */
package de.elreno.shared.internal

import de.elreno.shared.backend.canteen.CanteenMenuParser_new
import de.elreno.shared.backend.navigation.Navigation_new
import de.elreno.shared.backend.pevz.PEVZManager_new
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new

internal object Backend {
	@JvmField val navigation = Navigation_new
	@JvmField val inputMapper = UserInputMapper_new
	@JvmField val canteen = CanteenMenuParser_new
	@JvmField val pevz = PEVZManager_new
}
