// Stand-in for AndroidAudioConverter's load callback (ILoadCallback, obfuscated to a.b).
package cafe.adriel.androidaudioconverter.a;

public interface b_2 {

    // onSuccess
    void a();

    // onFailure
    void a(Exception error);
}
