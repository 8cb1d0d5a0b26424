/*
 * Full-screen modal that shows only a title, which must be set before onStart, as Modal.loading
 * does, or reading the lateinit property throws.
 */
package com.pelverex.vuzecamera.ui.views.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class LoadingModal : ModalBase() {
    private val txtTitle: TextView by bind(R.id.txt_title)

    lateinit var title: String

    override val fullScreen = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loading_view, container, false)
    }

    override fun onStart() {
        super.onStart()
        txtTitle.text = title
    }
}
