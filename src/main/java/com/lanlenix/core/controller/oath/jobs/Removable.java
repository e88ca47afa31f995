/*
 * Lets a job's owner drop the job by id; OathServiceRegistry implements it.
 */
package com.lanlenix.core.controller.oath.jobs;

public interface Removable
{
    public void removeJob(final int id);
}
