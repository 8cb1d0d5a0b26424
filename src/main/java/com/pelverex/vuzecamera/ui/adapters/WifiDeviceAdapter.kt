/*
 * Shows Wi-Fi devices as RecyclerView rows and tracks one selected device, matched by name rather
 * than by object. Assigning to devices filters and sorts the list. A row click moves the
 * highlight, stores the device as selectedDevice and passes it to the callback set through
 * setOnSelectedDeviceChanged. ViewHolder.bind then recolours the rows from that selection.
 */
package com.pelverex.vuzecamera.ui.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.bind

class WifiDeviceAdapter(
    private val context: Context,
    devicesInitial: List<WifiConnectionManager.WifiDevice>
) : RecyclerView.Adapter<WifiDeviceAdapter.ViewHolder>() {

    /**
     * Null until setOnSelectedDeviceChanged is called. While null, clicks still change the
     * selection but report it to nobody.
     */
    private var handler: ((WifiConnectionManager.WifiDevice?) -> Unit)? = null
    var selectedDevice: WifiConnectionManager.WifiDevice? = null
        private set

    val defaultName = context.getString(R.string.wifi_default_name)

    // Keeps only named, secured networks: connecting first, then default-named ones,
    // then strongest signal, then by name
    var devices: List<WifiConnectionManager.WifiDevice> = devicesInitial
        set(value) {
            // The constructor list is stored as given, because a property initializer skips this
            // setter. Only later assignments are filtered and sorted. Since false sorts before
            // true, reversing makes connecting devices come first.
            field = value
                    .filter { it.name.isNotEmpty() && it.hasPassword() }
                    .sortedWith(
                        compareBy(WifiConnectionManager.WifiDevice::isConnecting).reversed()
                            .thenByDescending { it.name.startsWith(defaultName) }
                            .thenByDescending(WifiConnectionManager.WifiDevice::level)
                            .thenBy(WifiConnectionManager.WifiDevice::name)
                    )
        }



    override fun onBindViewHolder(holder: WifiDeviceAdapter.ViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiDeviceAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_nearby_devices, parent, false)
        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                // The previously selected row is redrawn too, so it loses its highlight.
                devices.indexOfFirst { it.name == selectedDevice?.name }.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
                // This is the device last bound to this holder, so it can be null if the holder
                // was never bound.
                selectedDevice = device
                handler?.invoke(selectedDevice)

                // adapterPosition is negative when the holder has no current position. In that
                // case the whole list is redrawn instead of one row.
                adapterPosition.takeIf { it >= 0 }?.let {
                    notifyItemChanged(adapterPosition)
                } ?: run {
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnSelectedDeviceChanged(block: ((WifiConnectionManager.WifiDevice?) -> Unit)) {
        handler = block
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * Only clears the field: no rows are redrawn and the callback is not invoked. Old highlights
     * stay until the rows are bound again.
     */
    fun resetSelectedDevice() {
        selectedDevice = null
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        var device: WifiConnectionManager.WifiDevice? = null

        internal val wifiFlag by bind<ImageView>(R.id.img_wifi_flag)
        internal val name by bind<TextView>(R.id.txt_device_name)
        internal val connectionStatus by bind<TextView>(R.id.txt_connection_status)

        /**
         * The unselected colour and the normal typeface are read from the inflated view before any
         * bind changes them. Each rebind can therefore restore the layout's own defaults.
         */
        private val selectedColor = ContextCompat.getColorStateList(context, R.color.color_secondary)
        private val unselectedColor = name.textColors
        private val typefaceNormal = name.typeface
        private val typefaceBold = Typeface.create(typefaceNormal, Typeface.BOLD)


        fun bind(device: WifiConnectionManager.WifiDevice) {
            this.device = device


            val secure = device.hasPassword()
            // Compared by name, so a device from a newly assigned list stays highlighted if its
            // name matches the selection.
            val active = device.name == selectedDevice?.name
            val color  = if (active) selectedColor else unselectedColor

            name.text = device.name
            name.setTextColor(color)
            if (device.isConnecting) {
                connectionStatus.text = context.getText(R.string.connecting)
                name.typeface = typefaceBold
            } else {
                connectionStatus.text = ""
                name.typeface = typefaceNormal
            }

            val drawable = when {
                active && secure -> R.drawable.ic_wifi_lock_active
                active -> R.drawable.ic_wifi_active
                secure -> R.drawable.ic_wifi_lock
                else -> R.drawable.ic_wifi
            }

            wifiFlag.setImageResource(drawable)
        }
    }
}
