// Stand-in for the Ess audio library's Ess class: keeps the sketch that receives the audio callback
// and stops the streams that were started.
package krister.Ess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import processing.core.PApplet;

public class Ess {
	static PApplet applet;
	static List<AudioStream> streams = Collections.synchronizedList(new ArrayList<AudioStream>());

	public static void start(PApplet _applet) {
		applet = _applet;
	}
	public static void stop() {
		for(AudioStream stream : new ArrayList<AudioStream>(streams)) stream.stop();
	}
}
