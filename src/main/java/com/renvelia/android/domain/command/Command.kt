/*
 * Contract for the command classes here: execute does the work and returns T, which is covariant.
 */
package com.renvelia.android.domain.command

internal interface Command<out T> {

    fun execute(): T
}
