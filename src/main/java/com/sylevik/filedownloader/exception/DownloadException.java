/*
 * An unchecked error carrying either an HTTP status or one of the small codes below, so the
 * download code can throw it through methods that declare only IOException.
 */
package com.sylevik.filedownloader.exception;

/**
 * 下载异常，errorCode为HTTP响应码或下面的错误码
 */
public class DownloadException extends RuntimeException {
    public static final int EXCEPTION_IO    = 2;//读写或网络错误
    public static final int EXCEPTION_PAUSE = 3;//下载被暂停

    /**
     * HTTP statuses are three-digit numbers, so they never collide with EXCEPTION_IO or
     * EXCEPTION_PAUSE.
     */
    private final int errorCode;

    public DownloadException(int errorCode) {
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
