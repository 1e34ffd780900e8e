/*
 * Reads CPU facts from Linux sysfs and caches each one in static fields after the first call. The
 * core count is the number of cpuN entries in /sys/devices/system/cpu, and it stays 1 if listing
 * fails. The top frequency is the largest cpuinfo_max_freq across those cores, converted from kHz
 * to MHz.
 */
package hl.productor.aveditor.oldtimeline;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

public class DeviceUtil {
	private static boolean s_CpuCountInited = false;
	public static int s_CpuCount = 1;
	private static boolean s_CpuMaxFreqInited = false;
	public static long s_CpuMaxFreqMHz = 0;
	
	public static int getNumberOfCPUCores() 
	{
		if (s_CpuCountInited)
			return s_CpuCount;

		int numberOfCPUCores = 1;
		try
		{
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					//Check if filename is "cpu", followed by a single digit number
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					} else {
						return false;
					}
				}
			}

			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// If listFiles returns null, this throws, the catch below swallows it, and the count
			// stays 1.
			numberOfCPUCores = files.length;
		}
		catch(Exception ex)
		{

		}

		s_CpuCount = numberOfCPUCores;
		s_CpuCountInited = true;
		return numberOfCPUCores;
	}

	public static long getMaxCpuFreqencyMHZ()
	{
		if (s_CpuMaxFreqInited)
			return s_CpuMaxFreqMHz;

		FileInputStream fs = null;
		// The starting value of 100000 kHz is a floor, so with no readable files the result is 100
		// MHz.
		long maxFreq = 100000;
		try
		{
			// Loops over indices 0 to count-1, so it assumes cores are numbered without gaps.
			for (int i = 0; i < getNumberOfCPUCores(); ++i)
			{
				byte[] bdata = new byte[128];
				String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
				File file = new File(path);
				if (file.exists())
				{
					fs = new FileInputStream(file);
					try
					{
						fs.read(bdata);
						int num = 0;
						// Only the leading digits are parsed, which drops the trailing newline.
						// Example: "2400000\n" parses to 2400000 kHz, giving 2400 MHz.
						while (bdata[num] >= '0' && bdata[num] <= '9' && num < bdata.length)
							++ num;

						Integer x = Integer.parseInt(new String(bdata, 0, num));
						if (x > maxFreq)
							maxFreq = x;
					}
					catch(NumberFormatException ex)
					{

					}
					finally
					{
						fs.close();
					}
				}
			}
		}
		catch(FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		// Integer division truncates, so 1804800 kHz becomes 1804 MHz.
		s_CpuMaxFreqMHz = maxFreq / 1000;
		s_CpuMaxFreqInited = true;
		return s_CpuMaxFreqMHz;
	}
	
}
