/*
 * Scheduling outcome: idle, run now, or wait until a time.
 */
package com.dalvavia.smscaster

sealed class Decision {
    object Idle : Decision()
    object Run : Decision()
    data class Wait(val at: Long) : Decision()
}
