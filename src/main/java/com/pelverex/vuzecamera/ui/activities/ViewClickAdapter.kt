/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view and discarding the
 * function's result.
 */
package com.pelverex.vuzecamera.ui.activities

import android.view.View

internal class ViewClickAdapter(private val onclickFunc: (View) -> Any) : View.OnClickListener {
    override fun onClick(v: View) {
        onclickFunc(v)
    }
}
