/*
 * Declares a class that has no members, state or behaviour.
 */
package com.zenvetec.premierpulse.utilities.location

class LocationSettings
