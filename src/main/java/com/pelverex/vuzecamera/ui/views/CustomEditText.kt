/*
 * A labelled text input built from an inflated layout holding a label, an edit field, a character
 * counter, error text with an icon, and a bottom border. The constructor loads the colours and
 * reads the label, maximum length and input type from XML attributes. It then attaches a watcher
 * that rewrites the counter on every change from the size property, and calls setInputSize to
 * apply the length limit. showError and hideError switch the error views and the border colour.
 * Watchers added through setOnTextChange run alongside the counter one, and invalidate refires all
 * of them.
 */
package com.pelverex.vuzecamera.ui.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show

class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val txtInputLabel: TextView by bind(R.id.txt_input_label)
    private val etInput: EditText by bind(R.id.et_input)
    private val inputError: TextView by bind(R.id.input_error)
    private val inputSize: TextView by bind(R.id.input_size)
    private val imgInputError: ImageView by bind(R.id.img_input_error)
    private val bottomBorder: View by bind(R.id.bottom_border)

    private val TEXT = 1
    var size = 0
    private var redColor = 0
    private var regularColor = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_input, this)

        // In the layout preview both colours stay 0, so any border colour set there is 0.
        if (!isInEditMode) {
            redColor = ContextCompat.getColor(context, R.color.color_red)
            regularColor = ContextCompat.getColor(context, R.color.color_secondary)
        }

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText)

        // Runs after the colours are loaded so the border starts in the regular colour with the
        // error views hidden.
        hideError()

        txtInputLabel.text = resources.getText(array.getResourceId(R.styleable.CustomEditText_inputLabel, R.string.label))

        // -1 when the attribute is absent; setInputSize treats any value of 0 or below as no
        // limit. This local shadows the size property.
        val size = array.getInteger(R.styleable.CustomEditText_inputSize, -1)

        // Plain text hides suggestions, any other type is masked as a password
        val inputType = array.getInt(R.styleable.CustomEditText_inputType, TEXT)
        etInput.inputType = InputType.TYPE_CLASS_TEXT or if (inputType == TEXT)
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        else
            InputType.TYPE_TEXT_VARIATION_PASSWORD

        val txtLength = resources.getString(R.string.text_length)
        etInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the size property rather than the local from the constructor, so later
                // setInputSize calls change the maximum shown. For example, 3 typed characters
                // with size 20 formats 3 and 20 into text_length. s!! throws if the text is null.
                inputSize.text = String.format(txtLength, s!!.length, this@CustomEditText.size)
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        // The counter watcher is already attached at this point, and this call also sets the
        // counter's starting text of 0 against the limit.
        setInputSize(size)

        // Recycled only after the last attribute read.
        array.recycle()
    }

    fun setInputLabel(label: String) {
        txtInputLabel.text = label
    }

    fun setInputText(txt: String) {
        etInput.setText(txt, TextView.BufferType.EDITABLE)
    }

    override fun invalidate() {
        super.invalidate()
        // Re-setting the same text fires every text watcher again, so the counter and change
        // handlers refresh. The cursor is put back where it was.
        val start = etInput.selectionStart
        val end = etInput.selectionEnd
        setInputText(etInput.text.toString())
        etInput.setSelection(start, end)
    }

    fun setOnTextChange(handler: (CustomEditText, String, Int) -> Unit) {
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The handler receives this view, the full current text and its length on every
                // change, including the refire from invalidate.
                handler(this@CustomEditText, s.toString(), s!!.length)
            }
        })
    }

    fun showError(error: String) {
        show(inputError)
        show(imgInputError)
        inputError.text = error
        // redColor stays 0 in the layout preview.
        bottomBorder.setBackgroundColor(redColor)
    }

    fun hideError() {
        hide(inputError)
        hide(imgInputError)
        bottomBorder.setBackgroundColor(regularColor)
    }

    val text: String get() {
        return etInput.text.toString()
    }

    fun setInputSize(size: Int) {
        this.size = size
        if (size > 0) {
            // Replaces the whole filter array, so with size 20 input stops at 20 characters.
            etInput.filters = arrayOf(InputFilter.LengthFilter(size))
        }

        // At 0 or below the counter is hidden, for example with the -1 default.
        if (size <= 0) {
            hide(inputSize, true)
        } else {
            show(inputSize)
            val string = resources.getString(R.string.text_length)
            inputSize.text = String.format(string, 0, size)
        }
    }
}
