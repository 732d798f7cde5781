/*
 * Diagnostic entry points. main lists every MIDI device and obtains each one, then loads a
 * sequencer class by name and requests the default synthesizer. main1 fetches a search page and
 * prints each match of the cache-list row pattern.
 */
import java.util.regex.Matcher;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;

import sk.selvanor.cacheprinter.items.CacheList;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;

public class test {
	public static void main(String[] args) throws Exception {

		MidiDevice.Info[] devices = MidiSystem.getMidiDeviceInfo();
		if (devices.length == 0) {
			System.out.println("No MIDI devices found");
		} else {
			for (MidiDevice.Info dev : devices) {
				System.out.println(dev);
				MidiSystem.getMidiDevice(dev);
			}
		}
		
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		cl.loadClass("com.sun.media.sound.RealTimeSequencer");
		MidiSystem.getSynthesizer();
		
	}


	public static void main1(String[] args) throws Exception {
		StringBuffer page = MultiPartFormOutputStream.getSSEARCHTESTPage(null);
		Matcher m = CacheList.PAT_ROW.matcher(page);

		int matchNo = 1;
		while (m.find()) {
			System.out.println("---------------------------------------------------------------- " + matchNo++);
			// A pattern with no capturing groups prints the whole match. Otherwise groups 1 to n
			// are printed between asterisks, so surrounding whitespace stays visible.
			if (m.groupCount() == 0) {
				System.out.println(m.group());
			} else {
				for (int i = 1; i <= m.groupCount(); i++)
					System.out.println("group " + i + ": *" + m.group(i) + "*");
			}
		}
		System.err.println("DONE");
	}
}
