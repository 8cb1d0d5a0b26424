/*
 * A seek bar for values from min to max, with labels for both ends and a value label that moves
 * with the thumb. The progress setter clamps the value and maps it onto the SeekBar's range, which
 * starts at 0. User drags come back through the listener and are shifted by min into progress.
 */
package com.pelverex.vuzecamera.ui.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var max = 0
    var min = 0
    var units: String? = ""

    private val seekBar: SeekBar by bind(R.id.seek_bar)
    private val txtMax: TextView by bind(R.id.txt_max)
    private val txtMin: TextView by bind(R.id.txt_min)
    private val txtSeek: TextView by bind(R.id.txt_seek)

    var progress = 0
        set(value) {
            // The unclamped value is stored, so with min 10 and max 50, setting 60 shows 50 but
            // progress still reads 60.
            field = value
            val progress = Math.max(min, Math.min(max, value))
            txtSeek.text = "" + progress
            // The seek bar itself runs from 0, so its position is offset by min
            seekBar.progress = progress - min
            val params = txtSeek.layoutParams as LayoutParams
            // Places the value label along the track. For example, min 10, max 50 and progress 30
            // give 20 / 40 = 0.5, the middle.
            params.horizontalBias = (progress - min) / (max - min).toFloat()
            txtSeek.layoutParams = params
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_custom_seek_bar, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar)

        // Defaults give a 0 to 100 range.
        max = array.getInt(R.styleable.CustomSeekBar_max, 100)
        min = array.getInt(R.styleable.CustomSeekBar_min, 0)
        units = array.getString(R.styleable.CustomSeekBar_units)
        var initialProgress = array.getInt(R.styleable.CustomSeekBar_progress, 0)

        if (units == null) {
            units = ""
        }

        seekBar.max = max - min
        // Clamped first, so an XML progress outside min..max starts at the nearer end.
        initialProgress = Math.max(min, Math.min(max, initialProgress))
        seekBar.progress = initialProgress - min
        // Going through the setter updates the value label and its position as well.
        progress = initialProgress

        val string = resources.getString(R.string.custom_seek_bar_units)
        txtMax.text = String.format(string, max, units)

        txtMin.text = String.format(string, min, units)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(bar: SeekBar?, value: Int, fromUser: Boolean) {
                // Changes made from the progress setter report fromUser false and are ignored
                // here, so they do not loop back into the setter.
                if (fromUser) {
                    // Shifts back to the real range. For example, bar position 15 with min 10
                    // gives 25.
                    progress = value + min
                }
            }

        })

        array.recycle()
    }
}
