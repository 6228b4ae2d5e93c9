/*
 * Menu entry name with flags for having children and being a group.
 */
package com.zenvetec.premierpulse.data.model

data class MenuModel(var menuName:String,var hasChild:Boolean,var isGroup:Boolean)
