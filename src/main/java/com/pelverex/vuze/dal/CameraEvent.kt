package com.pelverex.vuze.dal

data class CameraEvent(val camera: VuzeCamera,
                       val event: Int,
                       val error: Int,
                       val errorMessage: String?) {

    /**
     * Plain event with no error attached: error code 0 and no message.
     */
    constructor(camera: VuzeCamera, event: Int) : this(camera, event, 0, null)
    // Error event (102) carrying an error code and an optional message
    constructor(camera: VuzeCamera, error: Int, errorMessage: String? = null) : this(camera, VuzeCamera.EVENT_ERROR, error, errorMessage)
}
