/*
 * Holds a specialty string with an integer count.
 */
package com.taltelio.medicalassistant.data.dao

data class SpecialtyCount(
    val specialty: String,
    val count: Int
)
