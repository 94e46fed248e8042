package org.davic.media;

public interface AudioLanguageControl extends LanguageControl {
}
