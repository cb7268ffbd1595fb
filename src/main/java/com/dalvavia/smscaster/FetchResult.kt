/*
 * Lead list on success, or null leads with a message on failure.
 */
package com.dalvavia.smscaster

data class FetchResult(val leads: List<CrmLead>?, val error: String)
