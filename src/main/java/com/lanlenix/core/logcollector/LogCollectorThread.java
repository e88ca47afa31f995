/*
 * A background thread that calls LogCollectorManager.collectFromAllNodes repeatedly and waits
 * intervalSeconds between rounds. The interval is read from GlobalLoggingSettings at construction
 * and again whenever StorageConfiguration reports a change. requestStop ends the loop.
 */
package com.lanlenix.core.logcollector;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.sync.LoggingThreadGroup;

public class LogCollectorThread extends Thread implements ConfigurationListener {

    private boolean running;

    int intervalSeconds;

    public LogCollectorThread() {
        super(LoggingThreadGroup.coreGroup, "LogCollectorThread");
        this.running = true;
        this.intervalSeconds = 15; // default
        // reload has already set the interval from the settings before the thread starts. The
        // default of 15 applies only until that call returns.
        reload();
        StorageConfiguration.getInstance().addListener(this, GlobalLoggingSettings.class);
    }

    // main loop
    @Override
    public void run() {
        LogCollectorManager collectorManager = LogCollectorManager
                .getInstance();
        CoreLogger logger = new CoreLogger();
        // The monitor is held for the whole loop, and wait releases it. requestStop and reload can
        // therefore enter only while run waits, so they block until any collection in progress
        // finishes.
        synchronized (this) {
            while (running) {
                try {
                    try {
                        logger.messageSink.info("Updating all logs");
                        collectorManager.collectFromAllNodes();
                    } catch (CollectorException e) {
                        logger.messageSink.error(e.getMessage());
                    }
                    try {
                        // If the interval is 0, wait(0) waits until notified. After a timeout or a
                        // notifyAll the loop rechecks running. For example, a reload that changes
                        // the interval from 15 to 30 during a wait wakes the thread, starts a new
                        // round at once, and then waits 30 seconds.
                        wait(intervalSeconds * 1000);
                        continue;
                    } catch (InterruptedException e) {
                        logger.messageSink.warn("LogCollectorThread interrupted");
                    }
                } catch (Throwable e) {
                    // Any other error is logged, followed by one interval of waiting before the
                    // next round. An interruption during that wait ends the loop.
                    logger.messageSink.error("Unexpected error occurred. {0}",
                            e.getMessage(), e);
                    try {
                        wait(intervalSeconds * 1000);
                    } catch (InterruptedException ie) {
                        logger.messageSink.warn("LogCollectorThread interrupted");
                        break;
                    }
                    continue;
                }
                // interrupted while waiting: stop collecting
                break;
            }
            logger.messageSink.info("Exits");
        }
    }

    public void requestStop() {
        synchronized (this) {
            running = false;
            // The notifyAll cuts the current wait short, so the loop sees running as false without
            // waiting out the full interval.
            notifyAll();
        }
    }

    @Override
    public void reload() {
        GlobalLoggingSettings s = new GlobalLoggingSettings();
        try {
            // A StorageException from save is ignored, and the interval is still taken from this
            // new settings object.
            s.save();
        } catch (StorageException f) {
            // ignored, the interval is still taken from the settings object
        }
        synchronized (this) {
            intervalSeconds = s.getLogCollectorRefreshIntervall();
            notifyAll();
        }
    }

    @Override
    public void configurationChanged(ListenerBinding binding) {
        reload();
    }
}
