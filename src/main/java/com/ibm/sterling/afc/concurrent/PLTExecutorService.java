package com.ibm.sterling.afc.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * An executor service that PLTExecutors hands out, one shared instance per implementing class.
 */
public interface PLTExecutorService extends ExecutorService {
}
