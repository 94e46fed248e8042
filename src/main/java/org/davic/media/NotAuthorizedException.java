package org.davic.media;

public class NotAuthorizedException extends Exception {
}
