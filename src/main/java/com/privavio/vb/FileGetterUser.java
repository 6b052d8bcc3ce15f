package com.privavio.vb;

import java.io.ByteArrayOutputStream;

/**
 * Receive results from getting a file in a background task.
 */
public interface FileGetterUser {
    /**
     * gotten is null whenever succeed is false because of cancellation.
     */
    void finishGetting(boolean succeed, ByteArrayOutputStream gotten);
    void setDoingWhat(String what);
}
