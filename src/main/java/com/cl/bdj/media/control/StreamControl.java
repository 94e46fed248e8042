package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.StreamNotAvailableException;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;

/**
 * Selection of one kind of stream of the current play item, by number (from 1) or by language. The
 * engine reports a selection with its event, which the player turns into a MediaSelectSucceededEvent.
 */
public abstract class StreamControl extends BasicControl {

    protected StreamControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    /** The engine's stream type (BDJMediaControlHelper.StreamType_*). */
    protected abstract int streamType();

    public void selectStreamNumber(int number) throws StreamNotAvailableException {
        if (number < 1 || number > count() || !MediaErrorHandler.isSucceeded(helper().selectStream(streamType(), number))) {
            throw new StreamNotAvailableException("stream " + number + " is not available");
        }
    }

    /** The stream selected, 0 when none is. */
    public int getCurrentStreamNumber() {
        int number = helper().getCurrentStreamNumber(streamType());
        return BDJMediaControlHelper.InvalidStreamNumber == number ? 0 : number;
    }

    public int[] listAvailableStreamNumbers() {
        int[] numbers = new int[count()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = i + 1;
        }
        return numbers;
    }

    public String[] listAvailableLanguages() {
        int playList = playList();
        String[] languages = playList < 0 ? null : helper().getStreamLanguages(streamType(), playList, playItem());
        return null == languages ? new String[0] : languages;
    }

    public void selectLanguage(String language) throws LanguageNotAvailableException, NotAuthorizedException {
        String[] languages = listAvailableLanguages();
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equalsIgnoreCase(language)
                    && MediaErrorHandler.isSucceeded(helper().selectStream(streamType(), i + 1))) {
                return;
            }
        }
        throw new LanguageNotAvailableException(language);
    }

    /** The language of the stream selected, "" when none is. */
    public String getCurrentLanguage() {
        int number = getCurrentStreamNumber();
        String[] languages = listAvailableLanguages();
        return number >= 1 && number <= languages.length ? languages[number - 1] : "";
    }

    public String selectDefaultLanguage() throws NotAuthorizedException {
        if (count() > 0) {
            helper().selectStream(streamType(), 1);
        }
        return getCurrentLanguage();
    }

    private int count() {
        int playList = playList();
        return playList < 0 ? 0 : Math.max(0, helper().getNumberOfStreams(streamType(), playList, playItem()));
    }
}
