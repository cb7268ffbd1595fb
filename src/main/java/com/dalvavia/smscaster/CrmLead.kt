/*
 * Holds one CRM lead row, with every field kept as raw text.
 */
package com.dalvavia.smscaster

data class CrmLead(val id: String, val name: String, val phone: String, val source: String, val created: String)
