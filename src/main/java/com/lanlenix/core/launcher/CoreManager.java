package com.lanlenix.core.launcher;

import com.lanlenix.core.CacheInvalidator;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.filesync.SyncRequestHandler;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.NodeRole;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.node.SecuredNodeRegistry;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.storage.BuildNumber;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.SearchRuleRegistry;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.VersionEntity2;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.delay.DelayedDispatcher;
import com.lanlenix.core.version.VersionInfo;

/**
 * The core manager starts up, initializes, maintains and shuts down the core.
 * <p>
 * This singleton is the startup-point of the core. The calls are made in the
 * order startup, initialize, (maintenance), shutdown.
 */
public class CoreManager {

  /**
   * the core logger
   */
  private static final CoreLogger log = new CoreLogger();

  /**
   * Public constant for the core state "idle".
   */
  public static final int STATE_IDLE = 0;
  /**
   * Public constant for the core state "starting".
   */
  public static final int STATE_STARTING = 1;
  /**
   * Public constant for the core state "running".
   */
  public static final int STATE_RUNNING = 2;
  /**
   * Public constant for the core state "stopping".
   */
  public static final int STATE_STOPPING = 3;

  /**
   * Static instance to make sure only one core manager exists.
   */
  private static CoreManager instance = null;

  /**
   * Private constructor for making sure only one core manager exists.
   */
  private CoreManager() {
    // The constructor itself publishes the singleton, so getInstance only has to call new and then
    // read the field back.
    instance = this;
  }

  /**
   * Get the core manager instance.
   * <p>
   * This method ensures that only one core manager exists in a core. Call this
   * method to retrieve the core and work with it thereafter.
   *
   * @return the core instance
   */
  public static synchronized CoreManager getInstance() {
    if (instance == null) {
      // The new object is not kept here; the constructor has already stored it in instance.
      new CoreManager();
    }
    return instance;
  }

  /**
   * Shuts down the core.
   */
  public synchronized void shutdown() {
    // Shutdown order is router, sessions, delayed dispatcher, then cache reset, which is roughly
    // the reverse of startup and initialize.
    PacketRouter.getInstance().shutdown();
    SessionManager.shutdown();
    DelayedDispatcher.shutdown();
    CacheInvalidator.reset();
  }

  /**
   * Starts up the core and checks the remote configuration version.
   * <p>
   * Call this method once at the time the core should start up.
   */
  public synchronized void startup() {
    SearchRuleStore.getInstance();
    // This has to run before the other startup steps, because a failed version check clears the
    // search rule store that later steps rely on.
    checkRemoteConfiguration(); // this might wipe the search rule store

    SessionManager.startup();

    loadKeys();

    SecuredNodeRegistry.getInstance();

    // Install the file update callback.
    JobHandler.setControlCallback(new SyncRequestHandler());
  }

  /**
   * Marks the node primary when it is the node the others take their files from (admin-id, by
   * default this node), and loads the key files, which the primary node creates. The server calls
   * this before it starts logging, links or the storage upgrade, which all may ask for the keys.
   */
  public synchronized void loadKeys() {
    if (StorageConfiguration.getInstance().getEncodingLink() == NodeManager.getLocalNodeId())
      NodeRole.markAsPrimary();
    KeyManager2.getInstance();
  }

  private void checkRemoteConfiguration() {
    // Built-in storage, or a store without remote tables, has nothing to compare, so the store is
    // kept as it is.
    if (StorageConfiguration.isBuiltin() || !SearchRuleStore.getInstance().hasRemoteTables())
      return; // cannot check built-in or no tables

    boolean versionStatus = false;

    // check if version number is invalid:
    String versionNo = VersionInfo.getInstance().getBuild();
    // A build string of "<undefined build>" skips the build number comparison, and only the stored
    // version check below can then validate.
    if (!versionNo.equals("<undefined build>")) {
      BuildNumber buildnumberentity = new BuildNumber();
      try {
        // A load failure is swallowed and just leaves versionStatus unchanged, so this check
        // counts as not matched.
        buildnumberentity.load(); // throws StorageException
        if (versionNo.equals(buildnumberentity.getBuildNumber())) {
          versionStatus = true;
        }
      }
      catch (StorageException e) {
      }
    }

    // check the version status:
    VersionEntity2 versionentity = new VersionEntity2();
    String versionStatusString = versionentity.getPassword();
    try {
      versionentity.load(); // throws StorageException
      // Either check matching is enough; the configuration is cleared only when the build number
      // and the stored version both fail to match.
      if (versionStatusString.equals(versionentity.getUsername())) {
        versionStatus = true;
      }
    }
    catch (StorageException e) {
    }

    if (!versionStatus) {
      log.messageSink.error("Remote configuration version not valid!");
      log.messageSink.error("Running without any remote configuration.");
      // Clearing the store lets the core keep running without remote configuration instead of
      // aborting startup.
      SearchRuleStore.getInstance().clear();
    }
    else {
      log.messageSink.debug("Remote configuration version checked valid.");
    }
  }

  /**
   * Initializes the core after it has been started up.
   */
  public synchronized void initialize() throws StorageException {
    // Search rules are initialized before users, and this runs only after startup has had the
    // chance to clear the store.
    SearchRuleRegistry.getInstance().loadRules();
    CacheStorage.getInstance();
    UserController.getInstance().initialize();
  }

  /**
   * Does core maintenance.
   */
  public synchronized void maintenance() throws StorageException {
    SearchRuleStore.refresh();
    // Each component is updated only if it already exists, so maintenance never creates a
    // component that initialize has not yet set up.
    if (UserController.hasInstance()) {
      UserController.getInstance().update();
    }
    if (CacheStorage.hasInstance()) {
      CacheStorage.getInstance().update();
    }
    if (SearchRuleRegistry.isInitialized()) {
      SearchRuleRegistry.getInstance().loadRules();
    }
  }

} // class: end
