/*
 * Combines one Rights value with a list of Branch entries, which may be empty.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class UserDetails(
    var rights: Rights,
    var allowedBranches: List<Branch>
)
