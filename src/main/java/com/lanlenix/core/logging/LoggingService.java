/*
 * Keeps logging set up for the local node as global logging settings and nodes change. The
 * constructor prints a start line, saves new settings, registers for node and settings changes,
 * then runs configure(). On the administration node, configure() also sets up logging for every
 * other node, with false. A settings change reruns configure() only when the logs folder, the
 * debug flag or the GMT flag differs, and publish() hands each record to the logger it names.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeChangeListener;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.version.VersionInfo;

import java.util.Enumeration;
import java.util.logging.Logger;

public class LoggingService implements LogSink, ConfigurationListener,
        NodeChangeListener {

    private GlobalLoggingSettings settings;
    private Node node;

    public LoggingService(Node node) {

        System.out.println(LogNames.formatTime(System.currentTimeMillis())
                + " Starting " + VersionInfo.getInstance().describe());

        // Checked only after the start line is printed, so even a null node leaves that output
        // before the exception.
        if (node == null) {
            throw new NullPointerException("Node cannot be null");
        }
        this.node = node;

        settings = new GlobalLoggingSettings();
        // A failed save is ignored and the newly constructed settings stay in use.
        try {
            settings.save();
        } catch (StorageException se) {
        }

        NodeManager.addListener(this);
        StorageConfiguration.getInstance().addListener(this, GlobalLoggingSettings.class);

        configure();
    }

    private void configure() {
        try {
            LoggingConfigurator.configure(node, true);
            // The administration node writes the logs it collects from the other nodes (loggers
            // "<base>.central.<id>") as they are to the nodes' folders "id.typename".
            if (StorageConfiguration.isAdministrator()) {
                for (Enumeration e = NodeManager.getInstance().nodes(); e.hasMoreElements();) {
                    Node other = (Node) e.nextElement();
                    // The local node is skipped by id, so it is configured only once, by the true
                    // call above.
                    if (other.getId() != node.getId())
                        LoggingConfigurator.configure(other, false);
                }
            }
        } catch (LoggingException pe) {
            // Failures are reported through the error manager instead of thrown, so the
            // constructor, reload and nodeChanged still finish when configuration fails.
            LogNames.getErrorManager().error(pe.getMessage(), pe, 0);
        } catch (StorageException se) {
            LogNames.getErrorManager().error(se.getMessage(), se, 0);
        }
    }

    @Override
    public void publish(EventLogRecord record) {
        Logger l = Logger.getLogger(record.getLoggerName());
        // Logger.getLogger returns the registered logger for a name, so records for one logger
        // name are logged one at a time.
        synchronized (l) {
            try {
                l.log(record);
            } catch (RuntimeException e) {
                System.out.println("Missing logger: " + record.getLoggerName());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return settings.isDebugEnabled();
    }

    @Override
    public void reload() {
		
        // for log file path
        String logsFolder = settings.getLogsFolder();

        // Determine wether logging settings have changed
        boolean oldDebugEnabled = settings.isDebugEnabled();
        boolean oldUseGMT = settings.isUseGMT();

        try {
            settings.save();
        } catch (StorageException e) {
            settings = new GlobalLoggingSettings();
        }

		// The old values were read before save(), so, for example, the GMT flag going from false
		// to true is enough on its own to reconfigure.
		boolean changed = (!logsFolder.equals(settings.getLogsFolder())
				|| oldDebugEnabled != settings.isDebugEnabled() ||
				oldUseGMT != settings.isUseGMT());
        
		if (!changed)
		    return;
		
		configure();
    }

    @Override
    public void configurationChanged(ListenerBinding binding) {
        reload();
    }

    @Override
    public void nodeChanged(Node oldNode, Node node) {
        if (node == null)
            return;
        // Updates to other nodes are ignored here, even on the administration node.
        if (node.getNodeId() != NodeManager.getLocalNodeId()) {
            // not our node
            return;
        }

        if (node.isSameAs(oldNode)) {
            return;
        }

        // The new node is stored before configure(), which reads this.node.
        this.node = node;
        configure();
    }
}
