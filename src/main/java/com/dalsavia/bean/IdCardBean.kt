/*
 * Holds a verification flag, idnumber, realname and three picture strings as one immutable record.
 */
package com.dalsavia.bean

data class IdCardBean(val has_verified: Int, val idnumber: String, val realname: String, val id_card_picture1: String, val id_card_picture2: String, val id_card_picture3: String)
