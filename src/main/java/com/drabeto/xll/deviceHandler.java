/*
 * Drives FTDI USB devices through the JNA binding FTDILIB.INSTANCE. The constructor copies the
 * platform's native ftd2xx library from the class path to a temporary file and loads it. list
 * returns serial numbers, and change opens a device by index and configures it. The read and write
 * methods share the resulting handle, where -1 means no device is open. write and writehex send
 * nothing while app.potaCounter is not -1; the Otap variants skip that check.
 */
package com.drabeto.xll;

import com.sun.jna.ptr.IntByReference;
import com.drabeto.application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

//------------------------------------------------------------------------
//
// Class to handle all ftdi related funcions 
//
//------------------------------------------------------------------------
public class deviceHandler
{
	application app;
	public int id_selected;
	public int handle;

	/**
	 * Returns false in dummy mode 1, or when copying or loading the library throws.
	 */
	boolean load_driver(String libname, String suffix, boolean inTmp)
	{
		String str;

		str = "/com/drabeto/";
		if (application.dummy_mode == 1)
			return (false); // no need - nothing to do
		try
		{
			URL driver_url = deviceHandler.class.getResource(str + libname + suffix);
			String fname;
			if (driver_url == null)
				JOptionPane.showMessageDialog(null, "Could not load " + str + libname + suffix);
			else
			{
				InputStream is = driver_url.openStream(); // connect to jar
				File driver_file;
				// createTempFile in the else branch puts a random part between libname and suffix,
				// so only this branch keeps the exact library name.
				if (inTmp)
				{
					// keeps the library's name, in a new folder that only this user can write
					File dir = java.nio.file.Files.createTempDirectory(libname).toFile();
					// Registered before the file. deleteOnExit deletes in reverse order of
					// registration, so the library file is removed first and the directory is
					// empty when its turn comes.
					dir.deleteOnExit();
					fname = libname + suffix;
					driver_file = new File(dir, fname);
				}
				else
					driver_file = File.createTempFile(libname, suffix); // get a location on file system

				FileOutputStream fos = new FileOutputStream(driver_file); // open file to write
				byte[] buf = new byte[8192];
				int count;
				while ((count = is.read(buf)) > 0)
					fos.write(buf, 0, count); // do copy
				fos.close();
				is.close();
				driver_file.deleteOnExit(); // delete on exit
				System.load(driver_file.getPath()); // read from disk.
			}
		} // try
		catch (Throwable _exc)
		{
			_exc.printStackTrace();
			return (false);
		}
		return (true);
	}

	public deviceHandler(application app)
	{
		this.app = app;
		handle = -1;

		// An exact os.name match picks macOS. Other systems with '/' separators take the .so, and
		// the rest take the .dll, whose name has no lib prefix. The boolean result is ignored.
		if (System.getProperty("os.name").equals("Mac OS X"))
			load_driver("libftd2xx", ".dylib", true);
		else if (File.separator.equals("/"))
			load_driver("libftd2xx", ".so", false);
		else
			load_driver("ftd2xx", ".dll", false);
		id_selected = -1;
	}

	public void writeOtap(String str) throws FtdiErrorException
	{
		if (handle == -1)
			return;
		IntByReference ptr = new IntByReference();
		// Throws code 0 on a driver error, or when the device accepted fewer bytes than the string
		// length.
		if ((FTDILIB.INSTANCE.FT_Write(handle, str, str.length(), ptr) != FTDILIB.FT_OK)
				|| (ptr.getValue() != str.length()))
			throw new FtdiErrorException(0);
	}

	public void write(String str) throws FtdiErrorException
	{
		if (app.potaCounter != -1)
			return;
		writeOtap(str);
	}

	/**
	 * Sends two uppercase hex digits, e.g. 26 gives "1A". Negatives send "00", and values above
	 * 255 make ich/16 reach 16, so charAt throws.
	 */
	public void writehexOtap(int ich) throws FtdiErrorException
	{
		if (ich < 0)
			ich = 0;
		String str = "";
		String list = "0123456789ABCDEF";
		str += list.charAt((ich / 16));
		writeOtap(str += list.charAt((ich % 16)));
	}

	public void writehex(int ich) throws FtdiErrorException
	{
		if (app.potaCounter != -1)
			return;
		writehexOtap(ich);
	}

	/**
	 * Does not wait: returns -1 when no device is open or nothing is queued, otherwise one byte as
	 * 0..255.
	 */
	public int read() throws FtdiErrorException
	{
		IntByReference ptr = new IntByReference();
		byte ch[] = new byte[1];
		if (handle == -1)
			return (-1);
		if (FTDILIB.INSTANCE.FT_GetQueueStatus(handle, ptr) != FTDILIB.FT_OK)
			throw new FtdiErrorException(1);
		if (ptr.getValue() == 0)
			return (-1);
		FTDILIB.INSTANCE.FT_Read(handle, ch, 1, ptr);
		if (ptr.getValue() == 0)
			throw new FtdiErrorException(2);
		return (ch[0] & 0xFF);
	}

	/**
	 * The first pass counts devices to size the array, and the second pass fills it. Devices with
	 * bit 0 of their flags set are left out unless allcables is 1. Each entry is the first 8 bytes
	 * of the serial-number buffer.
	 */
	public String[] list(int allcables) throws FtdiErrorException
	{
		IntByReference numdevs = new IntByReference();
		IntByReference flags = new IntByReference();
		IntByReference type = new IntByReference();
		IntByReference id = new IntByReference();
		IntByReference locId = new IntByReference();
		byte SerialNumber_a[] = new byte[16];
		byte Description_a[] = new byte[64];
		IntByReference ftHandle = new IntByReference();

		FTDILIB.INSTANCE.FT_CreateDeviceInfoList(numdevs);
		int num = 0;
		for (int i = 0; i < numdevs.getValue(); i++)
		{
			if (FTDILIB.INSTANCE.FT_GetDeviceInfoDetail(i, flags, type, id, locId, SerialNumber_a, Description_a,
					ftHandle) != FTDILIB.FT_OK)
				throw new FtdiErrorException(3);
			if (((flags.getValue() & 1) == 0) || (allcables == 1))
				num++;
		}
		String ret[] = new String[num];
		num = 0;
		for (int i = 0; i < numdevs.getValue(); i++)
		{
			if (FTDILIB.INSTANCE.FT_GetDeviceInfoDetail(i, flags, type, id, locId, SerialNumber_a, Description_a,
					ftHandle) != FTDILIB.FT_OK)
				throw new FtdiErrorException(4);
			if (((flags.getValue() & 1) == 0) || (allcables == 1))
				ret[num++] = new String(SerialNumber_a, 0, 8);
		}
		return (ret);
	}

	/**
	 * Closes any open device first, so passing -1 just closes it. Opening sets 38400 baud, 8 data
	 * bits, 1 stop bit, no parity, RTS/CTS flow, DTR and RTS on, and timeouts of 0 ms for read and
	 * 1000 ms for write.
	 */
	public void change(int which) throws FtdiErrorException
	{
		if (handle != -1)
			FTDILIB.INSTANCE.FT_Close(handle);
		this.id_selected = -1;
		handle = -1;

		if (which != -1)
		{
			IntByReference ui = new IntByReference(handle);
			if (FTDILIB.INSTANCE.FT_Open(which, ui) != FTDILIB.FT_OK)
				throw new FtdiErrorException(5);
			handle = ui.getValue();
			if (FTDILIB.INSTANCE.FT_SetBaudRate(handle, 38400) != FTDILIB.FT_OK)
				throw new FtdiErrorException(6);
			if (FTDILIB.INSTANCE.FT_SetDataCharacteristics(handle, FTDILIB.FT_BITS_8, FTDILIB.FT_STOP_BITS_1,
					FTDILIB.FT_PARITY_NONE) != FTDILIB.FT_OK)
				throw new FtdiErrorException(7);
			if (FTDILIB.INSTANCE.FT_SetFlowControl(handle, FTDILIB.FT_FLOW_RTS_CTS, 0, 0) != FTDILIB.FT_OK)
				throw new FtdiErrorException(8);
			if (FTDILIB.INSTANCE.FT_SetDtr(handle) != FTDILIB.FT_OK)
				throw new FtdiErrorException(9);
			if (FTDILIB.INSTANCE.FT_SetRts(handle) != FTDILIB.FT_OK)
				throw new FtdiErrorException(10);
			if (FTDILIB.INSTANCE.FT_SetTimeouts(handle, 0, 1000) != FTDILIB.FT_OK)
				throw new FtdiErrorException(11);
			// Reached only if every step succeeded, so an exception leaves id_selected at -1.
			this.id_selected = which;
		}
	}
}
