package org.davic.media;

import javax.media.Control;

/** Languages (ISO 639-2 codes) of a kind of stream. */
public interface LanguageControl extends Control {

    public String[] listAvailableLanguages();

    public void selectLanguage(String language) throws LanguageNotAvailableException, NotAuthorizedException;

    public String getCurrentLanguage();

    public String selectDefaultLanguage() throws NotAuthorizedException;
}
