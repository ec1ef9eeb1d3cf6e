package com.pelmevel.tools.ydk.config;

/**
 * Progress of a deployment step: the number of tasks, then each completed count.
 */
public interface ConfigStatusReporter {
    void start();

    void setNumberOfTasks(int inTasks);

    void taskCompleted(int count);

    void finish();
}
