// Stand-in for AndroidAudioConverter's cafe.adriel.androidaudioconverter.callback.IConvertCallback.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/**
 * Interface for the converted file on success or the conversion error.
 */
public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
