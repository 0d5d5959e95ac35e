/*
 * Samples the microphone as 8 kHz mono 16-bit PCM and reports loudness as the largest absolute
 * sample in one read. start must come before getAmplitude gives real values; stop halts capture
 * but keeps the recorder for a later start.
 */
package app.evrinor.incase.videocall.helpers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class SoundMeter {

    private AudioRecord ar = null;
    private boolean recordingStarted = false;
    private int minSize;


    public void start() {

            minSize=AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
            // Releases the previous recorder, so calling start twice leaves only one open.
            if (ar != null) {
                ar.release();
            }
            ar = new AudioRecord(MediaRecorder.AudioSource.MIC,8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,minSize);
            ar.startRecording();
            recordingStarted = true;

    }

    public void stop() {
        if (ar != null) {
            ar.stop();
            recordingStarted = false;



        }
    }

    /**
     * Returns 0 to 32768, since Math.abs of a short -32768 promoted to int is 32768; before any
     * start the recorder is null and 0 is returned.
     */
    public double getAmplitude() {
        short[] buffer = new short[minSize];

        if (ar != null) {
            ar.read(buffer,0,buffer.length);
            int max = 0;
            for(short s:buffer)
            {
                if(Math.abs(s)>max)
                {
                    max=Math.abs(s);
                }
            }
            return max;
        }
        else return 0;

    }
    public boolean isRecordingStarted(){
      return recordingStarted;
    }
}
