/*
 * Plays one of a list of audio stream addresses through the Ess library and keeps the stream fed.
 * Addresses are added to a synchronized list, playRandomStream picks one, and playStream swaps in
 * a new AudioFile and a started AudioStream at that file's sample rate. Each later readNext call
 * copies the next chunk from the file into the stream. The `playing` flag is shared state that
 * gates readNext while a swap is in progress.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import krister.Ess.AudioFile;
import krister.Ess.AudioStream;

class SoundBox {
	List<String> audio_stream_urls = null;
	AudioStream audio_stream = null;
	AudioFile audio_file = null;
	String audio_stream_url;
	boolean playing = false;
	
	SoundBox(){
		audio_stream_urls = Collections.synchronizedList(new ArrayList<String>());
	}
	void playRandomStream(){
		Random generator = new Random();
		if(audio_stream_urls.size()>0)
			playStream(audio_stream_urls.get(generator.nextInt(audio_stream_urls.size())));
	}
	void addStreams(List<String> _audio_stream_urls){
		audio_stream_urls.addAll(_audio_stream_urls);		
	}
	void addStream(String _audio_stream_url){
		audio_stream_urls.add(_audio_stream_url);		
	}
	void playStream(String _audio_stream_url){
		if(_audio_stream_url.equals("")) return;
		// Cleared first so readNext does nothing while the old file and stream are torn down and
		// replaced.
		this.playing = false;
		if(audio_file != null) {
			audio_file.close();
			audio_file = null;
		}
		if(audio_stream != null) {
			audio_stream.stop();
			audio_stream = null;
		}
		this.audio_stream_url = _audio_stream_url;
		audio_file = new AudioFile(audio_stream_url, 0, 1 );
		if(audio_stream==null)audio_stream = new AudioStream();

		audio_stream.sampleRate(audio_file.sampleRate);
		audio_stream.start();
		this.playing = true;
	}
	public void readNext() {
		if(playing){
			// A read of zero samples is taken as the end of the file; the same address is reopened
			// at the stream's rate so playback loops.
			if(audio_file.read( audio_stream ) == 0) {  // perhaps reached end of file			
				audio_file.close();
				audio_file.open( audio_stream_url, audio_stream.sampleRate , 1 );         
				audio_file.read( audio_stream );
			} 
		}
	}
	/**
	 * True as soon as playStream has opened a file; SoundWorm checks this before reading the
	 * stream's buffer.
	 */
	boolean isActive(){
		return (audio_file!=null);
	}
}
