// Stand-in for the Ess audio library's AudioFile: opens a file: or http: URL with javax.sound.sampled
// (MP3 through mp3spi) and decodes it block by block into an AudioStream, mixed down to mono.
package krister.Ess;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioFile {
	public float sampleRate; // the file's own rate
	AudioInputStream in;

	public AudioFile(String url, float rate, int mode) {
		open(url, rate, mode);
	}
	// The file keeps its own rate: the rate and mode asked for are not used.
	public void open(String url, float rate, int mode) {
		try {
			AudioInputStream source = AudioSystem.getAudioInputStream(new URL(url));
			AudioFormat format = source.getFormat();
			sampleRate = format.getSampleRate();
			in = AudioSystem.getAudioInputStream(new AudioFormat(sampleRate, 16, format.getChannels(), true, false), source);
		} catch(Exception e) {
			System.err.println("AudioFile: " + url + ": " + e);
		}
	}
	// Returns the number of samples read into the stream's next block, 0 at the end of the file.
	public int read(AudioStream stream) {
		if(in == null) return 0;
		int frame_size = in.getFormat().getFrameSize();
		byte[] bytes = new byte[stream.size * frame_size];
		int count = 0;
		try {
			int n = 0;
			while(count < bytes.length && (n = in.read(bytes, count, bytes.length - count)) != -1) count += n;
		} catch(IOException e) {
			System.err.println("AudioFile: " + e);
		}
		int channels = frame_size / 2;
		for(int i = 0; i < count / frame_size; i++) {
			float sum = 0;
			for(int c = 0; c < channels; c++) {
				int at = i * frame_size + 2 * c;
				sum += (short)((bytes[at + 1] << 8) | (bytes[at] & 0xff));
			}
			stream.next_buffer[i] = sum / channels / 32768f;
		}
		return count / frame_size;
	}
	public void close() {
		try {
			if(in != null) in.close();
		} catch(IOException e) {}
		in = null;
	}
}
