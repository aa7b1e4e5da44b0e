// Stand-in for AndroidAudioConverter's cafe.adriel.androidaudioconverter.model.AudioFormat.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    MP3
}
