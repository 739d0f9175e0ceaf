/*
 * Adds no behavior: each of the four constructors passes its error code, message and cause
 * unchanged to DownloadException, so only the type differs.
 */
package com.sylevik.filedownloader.exception;

public class DownloadPauseException extends DownloadException {

    public DownloadPauseException(int errorCode) {
        super(errorCode);
    }

    public DownloadPauseException(int errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public DownloadPauseException(int errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public DownloadPauseException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
