/*
 * Detects shakes from accelerometer readings through the older SensorListener API, registering as
 * soon as it is built. Each reading at least 100 ms after the last handled one compares the summed
 * axes to the previous sum. Fast changes are counted, and the count resets after 500 ms without
 * one. Ten fast changes fire onShake at most once a second. pause unregisters the listener and
 * resume registers it again.
 */
package id.dorbedor.baseapp.supportclasses

import android.content.Context
import android.hardware.SensorListener
import android.hardware.SensorManager

class ShakeListener(private val mContext: Context) : SensorListener {

    private var mSensorMgr: SensorManager? = null

    private var mLastForce: Long = 0
    private var mShakeCount: Int = 0
    private var mLastShake: Long = 0
    private var mLastTime: Long = 0

    private var mShakeListener: OnShakeListener? = null

    interface OnShakeListener {
        fun onShake()
    }

    init {
        resume()
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        this.mShakeListener = listener
    }

    private var mLastX = -1.0f
    private var mLastY = -1.0f
    private var mLastZ = -1.0f

    fun resume() {
        mSensorMgr = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (mSensorMgr == null) {
            throw UnsupportedOperationException("Sensors not supported")
        }
        var supported: Boolean
        val sensors = SensorManager.SENSOR_ACCELEROMETER
        // If registration fails, the listener is unregistered before the exception is thrown.
        supported = mSensorMgr?.registerListener(this,
                sensors,
                SensorManager.SENSOR_DELAY_GAME) ?: false

        if (!supported) {
            mSensorMgr?.unregisterListener(this, sensors)
            throw UnsupportedOperationException("Accelerometer not supported")
        }
    }

    fun pause() {
        mSensorMgr?.unregisterListener(this)
    }

    override fun onSensorChanged(sensor: Int, values: FloatArray) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) return
        val now = System.currentTimeMillis()

        if (now - mLastForce > 500) mShakeCount = 0

        // Readings within 100 ms of the last handled one are dropped without updating the stored
        // values.
        if (now - mLastTime > 100) {
            val diff = now - mLastTime
            // change of the summed axes per elapsed time, scaled
            val speed = Math.abs(values[0] + values[1] + values[2] - mLastX - mLastY - mLastZ) / diff * 10000

            // For example, a sum change of 7 over 110 ms gives about 636, which counts.
            if (speed > 600) {
                mShakeCount++
                if (mShakeCount >= 10 && now - mLastShake > 1000) {
                    mLastShake = now
                    mShakeCount = 0
                    mShakeListener?.onShake()
                }
                mLastForce = now
            }

            mLastTime = now
            mLastX = values[0]
            mLastY = values[1]
            mLastZ = values[2]
        }
    }

    override fun onAccuracyChanged(sensor: Int, accuracy: Int) {

    }

}
