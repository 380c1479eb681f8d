package com.selvotia.hdos.idCardBluDevice;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class publicSecurityIDCardLib
{
	private boolean receiving = true;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	int bufferLength = 0;
	byte buffer[] = new byte[2048 + 8];

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private String deviceAddress = "";
	boolean stopped = true;

	static
	{
		// Runs once when the class is initialized. Class loading fails if the native library
		// cannot be found.
		System.loadLibrary("IdentityCardUart");
	}

	private class ReadThread extends Thread
	{
		@Override
		public final void run()
		{
			super.run();

			byte received[] = new byte[2048];

			// While receiving is false the loop keeps running but does not read.
			while (!stopped)
			{
				if (receiving)
				{
					try
					{
						// Clearing the array means a read shorter than four bytes leaves zeros at
						// the header checks, not bytes from the previous read.
						Arrays.fill(received, (byte)0);

						int count = inputStream.read(received);

						// A negative count means end of stream, so the thread stops for good.
						if (count < 0)
						{
							// end of stream
							receiving = false;
							stopped = true;
							continue;
						}

						if (count == 0)
						{
							continue;
						}

						// The first chunk of a frame must start with the four header bytes.
						// Otherwise it is dropped and receiving stops.
						if (bufferLength == 0)
						{
							// a new frame must start with the header FA FB FC FD
							if (received[0] == -6 && received[1] == -5 && received[2] == -4 && received[3] == -3)
							{
								System.arraycopy(received, 0, buffer, 0, count);
								bufferLength += count;

								// 0xbb marks the end of a frame
								// The frame ends only when the last byte of a chunk is 0xBB. An
								// 0xBB earlier in the chunk does not end it.
								if (received[count - 1] == (byte)0xbb)
								{
									receiving = false;
								}
								continue;
							}
							else
							{
								bufferLength = 0;
								receiving = false;
								continue;
							}
						}

						// The check is written as a subtraction so that bufferLength + count
						// cannot overflow. A frame too large for the buffer is discarded.
						if (bufferLength < 0 || count > buffer.length - bufferLength)
						{
							// frame does not fit into the buffer, drop it
							bufferLength = 0;
							receiving = false;
							continue;
						}

						System.arraycopy(received, 0, buffer, bufferLength, count);
						bufferLength += count;

						if (received[count - 1] == (byte)0xbb)
							receiving = false;
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						receiving = false;
						stopped = true;
					}
				}
			}
		}
	}
}
