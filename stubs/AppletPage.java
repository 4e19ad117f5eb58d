// Stand-in for the web page that hosts SoundClock as an applet: each argument name=value is one of
// the page's <param>s, which the sketch reads through getParameter.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import processing.core.PApplet;

public class AppletPage implements AppletStub {
	Map<String, String> params = new HashMap<String, String>();

	AppletPage(String[] args) {
		for(String arg : args) {
			int at = arg.indexOf('=');
			params.put(arg.substring(0, at), arg.substring(at + 1));
		}
	}
	public static void main(String[] args) {
		final SoundClock sketch = new SoundClock();
		sketch.setStub(new AppletPage(args));
		// as a browser stops the applet when its page is left
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				sketch.stop();
			}
		});
		PApplet.runSketch(new String[] { "SoundClock" }, sketch);
	}
	public String getParameter(String name) {
		return params.get(name);
	}
	public boolean isActive() {
		return true;
	}
	/**
	 * A browser gives the page's URL here; this stub gives null.
	 */
	public URL getDocumentBase() {
		return null;
	}
	public URL getCodeBase() {
		return null;
	}
	public AppletContext getAppletContext() {
		return null;
	}
	public void appletResize(int width, int height) {}
}
