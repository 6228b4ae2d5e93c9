/*
 * An empty class with no properties or methods.
 */
package com.zenvetec.premierpulse.data.model

class `Attendance$$ExternalSyntheticBackport0`
