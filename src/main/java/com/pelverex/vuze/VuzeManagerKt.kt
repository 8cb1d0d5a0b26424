package com.pelverex.vuze
