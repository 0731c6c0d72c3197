/*
 * Holds one grid entry, with rating defaulting to 4.8 when omitted.
 */
package com.example.cm16.adapter

data class MainData(
    val title: String,
    val url: String,
    val packageName: String,
    val downloads: Int,
    val rating: Float = 4.8f,
    val time: Long
)
