/*
 * Lets a component obtain the backend database handler.
 */
package de.elreno.shared.backend.mainactivity

import de.elreno.shared.backend.database.DBHandlerInterface_new

interface GetBackendDBHandlerInterface_new {
    val backendDatabaseHandler: DBHandlerInterface_new
}
