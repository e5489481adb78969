/*
 * Process-wide bounded list of recent ErrorMessages, oldest first. Every public method
 * synchronizes on the class, so adds, lookups, copies and capacity changes never interleave, and
 * trim runs only under that lock.
 */
package com.crawler.waf.exceptions.handlers;

import com.crawler.waf.exceptions.messages.ErrorMessage;

import java.util.LinkedList;

import org.springframework.beans.BeanUtils;

/**
 * 最近的错误信息队列，供 /$waf/errors 查询
 */
public class ErrorMessageQueueHandler {

    private static final LinkedList<ErrorMessage> QUEUE = new LinkedList<>();

    /**
     * Default of 100; setCapacity applies at once by trimming.
     */
    private static int capacity = 100;

    /**
     * 放入一条错误信息，超出容量时丢弃最早的
     */
    public static synchronized void release(ErrorMessage errorMessage) {
        QUEUE.addLast(errorMessage);
        trim();
    }

    public static synchronized ErrorMessage getReleasedException(String requestId) {
        for (ErrorMessage errorMessage : QUEUE) {
            // requestId must be non-null. The oldest match wins, and the stored object itself is
            // returned, not a copy.
            if (requestId.equals(errorMessage.getRequestId())) {
                return errorMessage;
            }
        }
        return null;
    }

    /**
     * 错误信息列表（副本，调用方修改不影响队列）
     */
    public static synchronized ErrorMessage[] getReleasedExceptionQueue() {
        ErrorMessage[] errorMessages = new ErrorMessage[QUEUE.size()];
        int i = 0;
        for (ErrorMessage errorMessage : QUEUE) {
            errorMessages[i] = new ErrorMessage();
            // copyProperties makes a shallow copy: fields are copied by reference, not
            // deep-cloned.
            BeanUtils.copyProperties(errorMessage, errorMessages[i++]);
        }
        return errorMessages;
    }

    public static synchronized void setCapacity(int capacity) {
        ErrorMessageQueueHandler.capacity = capacity;
        trim();
    }

    private static void trim() {
        // Removes the oldest entries first, e.g. 101 entries at capacity 100 drops one; a capacity
        // of zero or less empties the queue.
        while (QUEUE.size() > capacity) {
            QUEUE.removeFirst();
        }
    }
}
