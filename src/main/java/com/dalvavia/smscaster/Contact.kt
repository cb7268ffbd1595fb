/*
 * Holds a phone number and name as one value-equal record.
 */
package com.dalvavia.smscaster

data class Contact(val phone: String, val name: String)
