/*
 * Maps native ftd2xx driver functions and constants into Java through JNA, loading the library
 * once when the interface is first initialized. FT_Open or FT_OpenEx hands back a device handle as
 * a plain int through an IntByReference, and that handle is passed to the later calls. Each
 * function returns an int status that equals FT_OK (0) on success.
 */
package com.drabeto.xll;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Interface to the FTDI library
 */
public interface FTDILIB extends Library {
	/**
	 * Create an instance of the FTDI library
	 */
	public static final FTDILIB INSTANCE = Native.loadLibrary("ftd2xx", FTDILIB.class);
	/**
	 * Flags for FT_OpenEx that say whether the string argument is a serial number or a
	 * description.
	 */
	public static final int FT_OPEN_BY_SERIAL_NUMBER=1;
	public static final int FT_OPEN_BY_DESCRIPTION=2;
	public static final int FT_BITS_5=5;
	public static final int FT_BITS_6=6;
	public static final int FT_BITS_7=7;
	public static final int FT_BITS_8=8;
	/**
	 * Stop-bit values are codes rather than counts: 1.5 stop bits is 1, and 2 stop bits is 2.
	 */
	public static final int FT_STOP_BITS_1=0;
	public static final int FT_STOP_BITS_1_5=1;
	public static final int FT_STOP_BITS_2=2;
	public static final int FT_PARITY_NONE=0;
	public static final int FT_PARITY_ODD=1;
	public static final int FT_PARITY_EVEN=2;
	public static final int FT_PARITY_MARK=3;
	public static final int FT_PARITY_SPACE=4;
	public static final int FT_FLOW_NONE=0;
	/**
	 * Flow control modes are multiples of 0x100, passed as the mode argument of FT_SetFlowControl.
	 */
	public static final int FT_FLOW_RTS_CTS=0x100;
	public static final int FT_FLOW_DTR_DSR=0x200;
	public static final int FT_FLOW_XON_XOFF=0x300;
	public static final int FT_OK=0;
	public int FT_Open(int port, IntByReference ftHandle);
	public int FT_OpenEx(java.lang.String port, int flags, IntByReference ftHandle);
	public int FT_Close(int ftHandle);
	public int FT_SetBaudRate(int ftHandle, int number);
	public int FT_SetDataCharacteristics(int ftHandle, int bits, int stopbits, int parity);
	public int FT_SetFlowControl(int ftHandle, int mode, int dummy1, int dummy2);
	public int FT_Write(int ftHandle, java.lang.String data, int count, IntByReference write);
	public int FT_Read(int ftHandle, byte [] data, int count, IntByReference read);
	public int FT_GetQueueStatus(int ftHandle, IntByReference count);
	public int FT_CreateDeviceInfoList(IntByReference count);
	/**
	 * The two byte arrays are caller-allocated buffers the driver fills with the serial number and
	 * description.
	 */
	public int FT_GetDeviceInfoDetail(int index, IntByReference dwFlags, IntByReference dwType, IntByReference dwID, IntByReference LocId, byte bytes[], byte descri[], IntByReference handle);
	public int FT_SetTimeouts(int ftHandle, int read, int write);
	public int FT_SetDtr(int ftHandle);
	public int FT_ClrDtr(int ftHandle);
	public int FT_SetRts(int ftHandle);
	public int FT_ClrRts(int ftHandle);
}
