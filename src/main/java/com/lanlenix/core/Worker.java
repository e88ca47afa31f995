/*
 * execute runs the task and cancel stops it; each throws its own checked exception.
 */
package com.lanlenix.core;

public interface Worker {

    public void execute() throws ServiceException2;

    public void cancel() throws TaskException;
}
