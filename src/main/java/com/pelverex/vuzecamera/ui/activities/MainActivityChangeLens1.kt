package com.pelverex.vuzecamera.ui.activities

internal class MainActivityChangeLens1 : Function1<Int, Unit> {

    /**
     * Does nothing: the Int it receives is ignored.
     */
    override fun invoke(p1: Int) {
    }
}
