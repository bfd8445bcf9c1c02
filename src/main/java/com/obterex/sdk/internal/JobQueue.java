package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * First in, first out queue of deferred jobs; poll() gives null when it is empty.
 */
public class JobQueue extends ConcurrentLinkedQueue<JobQueue.Job> {

    public interface Job {
        /**
         * Takes and returns nothing, so whatever a job needs has to be captured when it is built.
         */
        void run();
    }
}
