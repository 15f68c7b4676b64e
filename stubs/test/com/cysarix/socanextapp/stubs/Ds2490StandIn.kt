/*
 * STAND-IN for the Maxim DS2490 USB 1-Wire adapter (vendor 0x04FA, product 0x2490) and the
 * iButtons touching it; neither exists on a test machine.
 * The app's own USB code runs unchanged against Robolectric's UsbManager:
 *  - Ds2490.attach(rom, ...) plugs in the adapter (one interface: interrupt IN, bulk OUT, bulk IN)
 *    with those iButtons (8-byte ROM: family, serial, CRC8) on its bus; no ROM = empty reader.
 *    The app holds USB permission for it, as after the user accepted the system dialog once.
 *  - ShadowDs2490Connection is the device side of UsbDeviceConnection: COMM_CMD control
 *    transfers (1-Wire reset, bit I/O, block I/O) act on an emulated 1-Wire bus whose iButtons
 *    answer ROM commands (0xF0 search ROM, 0x33 read ROM) bit by bit; bulk OUT fills the EP2
 *    FIFO, bulk IN drains the EP3 FIFO (-1, like a timeout, when it is empty).
 * Tests: @Config(shadows = [ShadowDs2490Connection::class]).
 */
package com.cysarix.socanextapp.stubs

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbManager
import android.os.Parcelable
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object Ds2490 {
    private const val COMM_CMD = 0x01
    private const val COMM_1_WIRE_RESET = 0x42
    private const val COMM_BIT_IO = 0x20
    private const val COMM_BLOCK_IO = 0x74
    private const val COMM_ICP = 0x0200
    private const val COMM_D = 0x0008

    private val bus = mutableListOf<IButton>()
    private val ep2Out = ArrayDeque<Byte>()
    private val ep3In = ArrayDeque<Byte>()

    /** Attaches the adapter to the UsbManager with the given iButtons on its bus. */
    @Synchronized
    fun attach(vararg roms: ByteArray): UsbDevice {
        bus.clear(); ep2Out.clear(); ep3In.clear()
        roms.forEach { bus.add(IButton(it.copyOf())) }
        val intf = UsbInterface(0, 0, "DS2490", 0xFF, 0, 0).apply {
            setEndpoints(arrayOf<Parcelable>(UsbEndpoint(0x81, 3, 32, 1), UsbEndpoint(0x02, 2, 64, 0), UsbEndpoint(0x83, 2, 64, 0)))
        }
        val config = UsbConfiguration(1, "DS2490", 0x80, 50).apply { setInterfaces(arrayOf<Parcelable>(intf)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x04FA, 0x2490, 0xFF, 0, 0, "Maxim", "DS2490",
            "1.0", arrayOf(config), "0", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "0" })
        val usbManager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        return device
    }

    @Synchronized
    internal fun control(requestType: Int, request: Int, value: Int, index: Int): Int {
        if (requestType != 0x40) return -1
        if (request != COMM_CMD) return 0 // CONTROL_CMD / MODE_CMD: accepted
        when (value and 0x00F6) {
            COMM_1_WIRE_RESET -> bus.forEach { it.reset() }
            COMM_BIT_IO -> {
                val line = timeSlot(if (value and COMM_D != 0) 1 else 0)
                if (value and COMM_ICP == 0) ep3In.addLast(line.toByte())
            }
            COMM_BLOCK_IO -> {
                if (ep2Out.size < index) return -1
                repeat(index) {
                    val out = ep2Out.removeFirst().toInt()
                    var read = 0
                    for (bit in 0..7) read = read or (timeSlot((out shr bit) and 1) shl bit)
                    ep3In.addLast(read.toByte())
                }
            }
            else -> return -1
        }
        return 0
    }

    @Synchronized
    internal fun bulk(endpoint: UsbEndpoint, buffer: ByteArray, length: Int): Int {
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            for (i in 0 until length) ep2Out.addLast(buffer[i])
            return length
        }
        if (ep3In.isEmpty()) return -1
        val n = minOf(length, ep3In.size)
        for (i in 0 until n) buffer[i] = ep3In.removeFirst()
        return n
    }

    /** One 1-Wire time slot: the master writes [bit] (1 = release / read slot); the line is wired-AND. */
    private fun timeSlot(bit: Int): Int {
        val line = bus.fold(bit) { acc, b -> acc and b.output() }
        bus.forEach { it.take(line) }
        return line
    }

    private class IButton(val rom: ByteArray) {
        private enum class State { IDLE, COMMAND, SEARCH, READ_ROM }
        private var state = State.IDLE
        private var command = 0
        private var n = 0

        fun reset() { state = State.COMMAND; command = 0; n = 0 }

        private fun romBit(i: Int) = (rom[i / 8].toInt() shr (i % 8)) and 1

        /** What the iButton drives in the coming slot (1 = leaves the line released). */
        fun output(): Int = when (state) {
            State.SEARCH -> when (n % 3) { 0 -> romBit(n / 3); 1 -> 1 - romBit(n / 3); else -> 1 }
            State.READ_ROM -> romBit(n)
            else -> 1
        }

        fun take(line: Int) {
            when (state) {
                State.COMMAND -> {
                    command = command or (line shl n)
                    if (++n == 8) {
                        n = 0
                        state = when (command) { 0xF0 -> State.SEARCH; 0x33 -> State.READ_ROM; else -> State.IDLE }
                    }
                }
                State.SEARCH -> {
                    // Third slot of each bit: the master's direction; a device on the other branch drops out.
                    if (n % 3 == 2 && line != romBit(n / 3)) state = State.IDLE
                    if (++n == 192) state = State.IDLE
                }
                State.READ_ROM -> if (++n == 64) state = State.IDLE
                State.IDLE -> {}
            }
        }
    }
}

@Implements(UsbDeviceConnection::class)
class ShadowDs2490Connection {
    @Implementation
    protected fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int =
        Ds2490.control(requestType, request, value, index)

    @Implementation
    protected fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        Ds2490.bulk(endpoint, buffer, length)

    @Implementation
    protected fun claimInterface(intf: UsbInterface, force: Boolean): Boolean = true

    @Implementation
    protected fun releaseInterface(intf: UsbInterface): Boolean = true

    @Implementation
    protected fun close() {}
}
