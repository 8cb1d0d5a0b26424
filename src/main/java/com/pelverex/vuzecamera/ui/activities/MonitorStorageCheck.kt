/*
 * A shared no-argument check that always returns false and does nothing else.
 */
package com.pelverex.vuzecamera.ui.activities

internal object MonitorStorageCheck : () -> Boolean {
    override fun invoke() = false
}
