/*
 * Models a check outcome: Done carries a LicPayload, Failed carries a message.
 */
package com.dalvavia.smscaster

sealed class CheckResult {
    data class Done(val payload: LicPayload) : CheckResult()
    data class Failed(val message: String) : CheckResult()
}
