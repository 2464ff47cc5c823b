package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the device's native Process.readProcLines, which Robolectric leaves empty: reads the
 * machine's proc file and fills each requested field's number, as the native code does.
 */
@Implements(Process.class)
public class DeviceProcess extends ShadowProcess {
	@Implementation
	protected static void readProcLines(String path, String[] reqFields, long[] outSizes) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null)
				for (int i = 0; i < reqFields.length; i++)
					if (line.startsWith(reqFields[i]))
						outSizes[i] = Long.parseLong(line.substring(reqFields[i].length()).trim().split("\\s+")[0]);
		} catch (IOException ex) {
			// as on the device: the sizes stay as they were
		}
	}

	/** Gives ActivityManager the machine's memory, in bytes, as a device reports its own. */
	public static void useMachineMemory() {
		long[] kb = new long[2];
		readProcLines("/proc/meminfo", new String[] {"MemTotal:", "MemAvailable:"}, kb);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = kb[0] << 10;
		info.availMem = kb[1] << 10;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(info);
	}
}
