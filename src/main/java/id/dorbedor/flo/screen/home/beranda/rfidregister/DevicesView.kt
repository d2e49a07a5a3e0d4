/*
 * onAttach creates the presenter and loads the device list. Register validates the form, and a
 * serial can come back from the scanner through onActivityResult. A successful register or
 * unregister sets RESULT_OK and reloads the list, and onListDevice rebuilds every row and the
 * count. The progress bar is hidden only in onListDevice and onFailed.
 */
package id.dorbedor.flo.screen.home.beranda.rfidregister

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Device
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.beranda.rfidregister.scanbarcode.ScanBarcodeView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_devices.*
import kotlinx.android.synthetic.main.item_device.view.*

/**
 * The member's RFID devices with the maximum allowed; registers one by name and serial number
 * (typed, or scanned in ScanBarcodeView) and unregisters one. The server refuses past the maximum
 * and its message is shown.
 */
class DevicesView : BaseFloActivity(), DeviceInterface {

    // lateinit and set in onAttach; the register and unregister handlers need it to exist.
    private lateinit var presenter: DevicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices)
        setupToolbar(toolbar, lblToolbarTitle, getString(R.string.devices_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)

        btnScanSerial.setOnClickListener {
            // The scanned value comes back to onActivityResult under REQUEST_SCAN.
            startActivityForResult(ScanBarcodeView.newIntent(this), REQUEST_SCAN)
        }
        btnRegisterDevice.setOnClickListener {
            val name = txtDeviceName.text.toString().trim()
            val serial = txtDeviceSerial.text.toString().trim()
            // Both fields are trimmed first, so input of only spaces counts as empty.
            if (name.isEmpty() || serial.isEmpty()) toastLong(getString(R.string.devices_fill_all))
            else presenter.registerDevice(name, serial)
        }
    }

    override fun onAttach() {
        presenter = DevicePresenter(this)
        presenter.onAttach(this)
        // The first load happens on attach.
        presenter.listDevice()
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val scanned = data?.getStringExtra(RESULT_SCAN)
        // Only a successful scan with a non-empty value replaces the serial; a cancelled scan
        // keeps what was typed.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && !scanned.isNullOrEmpty()) {
            txtDeviceSerial.setText(scanned)
        }
    }

    override fun onProgress() {
        // onSuccess and onUnregistered leave the bar visible because both start a reload, and its
        // onListDevice hides it.
        progressBarDevices.visibleGone(true)
    }

    /** Registered: the form is cleared and the list reloaded; Beranda refreshes on return. */
    override fun onSuccess() {
        txtDeviceName.setText("")
        txtDeviceSerial.setText("")
        toastLong(getString(R.string.devices_registered))
        setResult(Activity.RESULT_OK)
        // The reload's onListDevice redraws the count and the rows.
        presenter.listDevice()
    }

    override fun onListDevice(listDevice: List<Device>, maxDevice: Int) {
        progressBarDevices.visibleGone(false)
        // devices_count takes the current count and the maximum, for example 2 and 3.
        lblDeviceCount.text = getString(R.string.devices_count, listDevice.size, maxDevice)
        // Rows are rebuilt from scratch each time, so a device that was unregistered disappears.
        linDevices.removeAllViews()
        for (device in listDevice) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_device, linDevices, false)
            row.lblDeviceName.text = device.name
            row.lblDeviceSerial.text = device.serialNumber
            // Each row's button captures its own device, so a tap unregisters that device only.
            row.btnUnregisterDevice.setOnClickListener { presenter.unregisterDevice(device) }
            linDevices.addView(row)
        }
    }

    override fun onUnregistered(device: Device) {
        toastLong(getString(R.string.devices_unregistered, device.name))
        // Also RESULT_OK, since the device count changed.
        setResult(Activity.RESULT_OK)
        presenter.listDevice()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        progressBarDevices.visibleGone(false)
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        const val REQUEST_SCAN = 101
        /** The extra ScanBarcodeView returns the scanned value in. */
        const val RESULT_SCAN = "result_scan"

        fun newIntent(context: Context): Intent = Intent(context, DevicesView::class.java)
    }
}
