/*
 * Holds a cast video's ad state in four public fields that callers read and write directly, with
 * the two times starting at -1 so that an unset value reads as unknown.
 */
package tv.belsario.screen.api.messages;

/**
 * Current ad state of a cast video: whether an ad break and an ad are playing, the position in
 * the ad break and the ad's duration.
 */
public class AdStatus {

    /** True between the start and the end of an ad break */
    public boolean mInAdBreak;
    /** True while a single ad plays */
    public boolean mAdPlaying;
    /** Position in the ad break in milliseconds, -1 when not known */
    public int mPosition;
    /** Duration of the current ad in milliseconds, -1 when not known */
    public int mDuration;

    public AdStatus() {
        mPosition = -1;
        mDuration = -1;
    }

    /**
     * Shows both flags and both times, duration before position, so a fresh status prints -1 for
     * each time.
     */
    public String toString() {
        return "AdStatus [inBreak=" + mInAdBreak + " playing=" + mAdPlaying + " du=" + mDuration + " po=" + mPosition + "]";
    }
}
