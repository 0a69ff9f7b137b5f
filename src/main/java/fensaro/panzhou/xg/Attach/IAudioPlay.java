/*
 * Single-method callback handed the path of a voice file to play.
 */
package fensaro.panzhou.xg.Attach;

/*
 * @Description:播放语音
 */
public interface IAudioPlay {      
    void OnPlayVoice(String path);
}
