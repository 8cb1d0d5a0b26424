/*
 * Displays one of two bundled PDF manuals, picked by a radio group of tabs, with a back button
 * that closes the screen; each tab change opens the matching raw resource and loads it into the
 * PDF view.
 */
package com.pelverex.vuzecamera.ui.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageButton
import android.widget.RadioGroup

import com.github.barteksc.pdfviewer.PDFView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.fullScreen

import java.io.InputStream

class UserManualActivity :AppCompatActivity(){

    private val btnBack : ImageButton by bind(R.id.btn_back)
    private val manualView : PDFView by bind(R.id.manual_view)
    private val rgManual : RadioGroup by bind(R.id.rg_manual)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_manual)
        fullScreen()

        btnBack.setOnClickListener {
            finish()
        }

        rgManual.setOnCheckedChangeListener { _, i ->
            loadPDF(i)
        }

        // Checking a tab fires the change listener, which loads that tab's manual.
        rgManual.check(R.id.tab_vuze)

        loadPDF(rgManual.checkedRadioButtonId)
    }

    private fun loadPDF(checkedId: Int) {
        val stream: InputStream? = when (checkedId) {
            R.id.tab_vuze -> resources.openRawResource(R.raw.vuze_manual)
            R.id.tab_vuze_plus -> resources.openRawResource(R.raw.vuzep_manual)
            else -> null
        }

        // An id matching neither tab leaves the stream null, and the !! throws.
        manualView.fromStream(stream!!).load()
    }
}
