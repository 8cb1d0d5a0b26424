package com.pelverex.vuzecamera.helpers
