package com.lanlenix.core.launcher;

import com.lanlenix.core.environment.EnvironmentCheck;
import com.lanlenix.core.event.EventLoop;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logcollector.ComponentListener;
import com.lanlenix.core.logcollector.LogCollectorManager;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.LoggingService;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.core.util.Platform;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.version.VersionInfo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Common base for server entry points.
 */
public abstract class ServerBase
    extends CommandLineBase
    implements Runnable {

  /** Constant for action name "start". */
  private static final String ACTION_START = "start";
  /** Constant for action name "stop". */
  private static final String ACTION_STOP = "stop";
  /** Constant for action name "status". */
  private static final String ACTION_STATUS = "status";
  /** Constant for action name "version". */
  private static final String ACTION_VERSION = "version";
  /** Constant for action name "help". */
  private static final String ACTION_HELP = "help";

  /** Constant for option "norandom". */
  private static final String OPTION_NORANDOM = "norandom";

  /** List of command line parameter prefixes. */
  private static final String[] PREFIXES = new String[] {"--", "-", "/"};

  /** Core logger entity. */
  protected static CoreLogger log = null;

  /** Signal constant for "server aborted due to an error". */
  private static final int SIGNAL_ABORT = 1;
  /** Signal constant for the license signal. */
  private static final int SIGNAL_LICENSE = 2;
  /** Signal constant for "server stop". */
  private static final int SIGNAL_STOP = 3;

  /** Message pipe for delivering signals. */
  private Channel2 signals;

  /** Hook for shutdown. */
  private Thread shutdownHook;

  /** Server thread. */
  private Thread serverThread;

  /** Do we want to use urandom? */
  private boolean useUrandom = true;

  /** Server state. */
  private boolean started = false;

  /** Message strings. */
  private final MessageBundle messages;

  /** Event loop. */
  private EventLoop eventLoop;

  /**
   * Creates a new ServerBase.
   */
  public ServerBase() {
    messages = MessageBundle.getBundle(MessageKeys.basePackage);
  }

  /**
   * Runs the event loop.
   */
  @Override
  public void run() {
    // SIGNAL_LICENSE is not in this list, so its case below is only reached if waitForSignal
    // returns a value it was not asked for.
    int[] waitForSignals = new int[] {
        SIGNAL_STOP, SIGNAL_ABORT};

    boolean running = true;
    int status = 0;

    do {
      switch (signals.receiveAny(waitForSignals)) {
        case SIGNAL_STOP:
          // Exit normally
          log.messageSink.info("Received STOP signal, exiting.");
          break;
        case SIGNAL_LICENSE:
          log.messageSink.info("Received LICENSE signal, exiting.");
          break;
        case SIGNAL_ABORT:
          // Some nasty error
          status = 1;
          log.messageSink.info("Received ABORT signal due to an error, exiting.");
          break;
      }
      // The loop body always runs exactly once: any returned signal ends it.
      running = false;
    }
    while (running);

    stopServer();
    // The exit status is 1 only for ABORT; every other outcome exits with 0.
    System.exit(status);
  }

  /** {@inheritDoc} */
  @Override
  protected String getProductBuild() {
    return VersionInfo.getInstance().getBuild();
  }

  /**
   * Returns the build date.
   *
   * @return the build date.
   */
  protected String getBuildDate() {
    return VersionInfo.getInstance().getBuildDate();
  }

  /** {@inheritDoc} */
  @Override
  protected String getProductName() {
    return VersionInfo.getInstance().getProduct();
  }

  /** {@inheritDoc} */
  @Override
  protected String getProductRelease() {
    return VersionInfo.getInstance().getRelease();
  }

  /**
   * Called by dispatchAction to print server status.
   */
  protected abstract void printStatus();

  /**
   * Called by startServer() to register all data entities for the server.
   */
  protected abstract void registerEntities() throws StorageException;

  /**
   * Called by startServer() after server has been fully initialized.
   */
  protected abstract void onStarted();

  /**
   * Called by stopServer() prior to shutting down server.
   */
  protected abstract void onStopping();

  /**
   * Emits a message to system log.
   * @param msg Message to be logged.
   */
  protected void logInfo(String msg) {
    log.messageSink.info(msg);
  }

  /**
   * Checks that the environment is valid for this server.
   * @return <code>true</code> if the environment is valid, otherwise <code>false</code> to indicate
   *    we should abort startup.
   */
  protected boolean checkEnvironment() {
    // default implementation always says the environment is ok
    EnvironmentCheck.perform();
    return true;
  }

  /**
   * Signals terminate to main thread.
   */
  protected void signalExit() {
    // Only the thread started by installShutdownHook waits on this channel, so the signal is lost
    // if startup failed before that thread began.
    signals.sendTo(signals, SIGNAL_ABORT);
  }

  /**
   * Checks if an argument matches a concept.
   * @param argument Given command-line parameter.
   * @param concept The name of the parameter we want to check for.
   * @return <code>true</code> if the parameter matches a concept.
   */
  protected boolean matchesArgument(String argument, String concept) {
    if (argument == null) {
      return false;
    }
    // The prefix match is case-sensitive but the name match is not, and the length check rules out
    // extra text. With concept "start", "--START" and "/start" match, but "x-start" does not.
    if (argument.toLowerCase().endsWith(concept)) {
      for (int i = 0; i < PREFIXES.length; i++) {
        if (argument.startsWith(PREFIXES[i]) &&
            argument.length() == PREFIXES[i].length() + concept.length()) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Return the list of actions to accept.
   */
  protected List getActions() {
    List actions = new LinkedList();
    actions.add(ACTION_START);
    actions.add(ACTION_STOP);
    actions.add(ACTION_STATUS);
    actions.add(ACTION_VERSION);
    actions.add(ACTION_HELP);
    return actions;
  }

  /**
   * Return the list of options to accept.
   */
  protected List getOptions() {
    List options = new LinkedList();
    options.add(OPTION_NORANDOM);
    return options;
  }

  /**
   * Get the number of parameters this option accepts.
   * @param option Name of the command-line parameter.
   * @return Number of parameters for this option.
   */
  protected int getParameterCount(String option) {
    return 0;
  }

  /**
   * Implementation of a command-line options handler.
   * @param option Name of the parameter to be handled.
   * @param parameters List of the parameters for the command-line option.
   */
  protected void handleOption(String option, String[] parameters) {
    if (option.equals(OPTION_NORANDOM)) {
      useUrandom = false;
    }
  }

  /**
   * Checks if the given action is to be performed by an active server
   * software; the default implementation accepts the "start", "stop"
   * and "status" actions.
   */
  protected boolean isServerAction(String action) {
    return (
        action.equals(ACTION_START) ||
        action.equals(ACTION_STOP) ||
        action.equals(ACTION_STATUS)
    );
  }

  /**
   * Parse the command line parameters given.
   * @param argumentList Array of command-line parameters.
   */
  @Override
  protected void parseArguments(String[] argumentList) {
    VersionInfo.getInstanceFor(getClass());

    // The channel must exist before dispatchAction, because the server thread, signalExit and
    // ShutdownHook all use it.
    signals = new Channel2();
    String action = null;
    int i, j, k;
    List actions = getActions();
    List options = getOptions();

    for (i = 0; i < argumentList.length; i++) {
      String arg = argumentList[i];
      // First test against actions
      for (j = 0; j < actions.size(); j++) {
        if (matchesArgument(arg, (String) actions.get(j))) {
          if (action != null) {
            printError(getMessageWithDefault("error.multipleActions", arg));
            System.exit(1);
          }
          action = (String) actions.get(j);
          break;
        }
      }

      // j only equals actions.size() when the inner loop ran to the end without a match and break.
      if (j == actions.size()) {
        // Not an action, try an option
        for (j = 0; j < options.size(); j++) {
          String option = (String) options.get(j);
          if (matchesArgument(arg, option)) {
            int parameters = getParameterCount(option);
            String[] optionParameters = new String[parameters];

            // Extract any parameters that are part
            // of the command line.
            for (k = 0; k < parameters; k++) {
              // This reads ahead into the arguments; an option given as the last argument would
              // index past the end if getParameterCount returned more than 0.
              i++;
              optionParameters[k] = argumentList[i];
            }
            handleOption(option, optionParameters);
            break;
          }
        }
        if (j == options.size()
            ) {
          // We've found an unknown command line argument
          printError(
              getMessageWithDefault("error.unknownParameter", argumentList[i])
              + "\n\n");
          // An unknown argument forces help, but later arguments are still scanned and a later
          // action can still replace it.
          action = ACTION_HELP;
        }
      }
    }

    if (action == null) {
      // No action, print usage
      System.out.println(messages.getText("error.noAction") + "\n\n");
      action = ACTION_HELP;
    }

    // The logger is only created for start, stop and status; version and help must not touch log,
    // which stays null.
    if (isServerAction(action)) {
      // If the action we're to perfom is typical for a server,
      // create the logger.
      log = new CoreLogger();
    }

    dispatchAction(action);
  }

  /**
   * Dispatches the intended action to the appropriate method call.
   *
   * @param action the action to perform
   */
  protected void dispatchAction(String action) {
    if (action.equals(ACTION_START)) {
      startServer();
    }

    if (action.equals(ACTION_STOP)) {
      stopServer();
    }

    if (action.equals(ACTION_STATUS)) {
      printStatus();
    }

    if (action.equals(ACTION_VERSION)) {
      printVersion();
    }

    if (action.equals(ACTION_HELP)) {
      printHelp();
    }
  }

  /**
   * Prints usage, actions and options.
   */
  @Override
  protected void printHelp() {
    System.out.println();
    System.out.println(getMessageWithDefault("usage", getProductName()));
    System.out.println(getMessage("actions"));

    // Print actions
    Iterator i = getActions().iterator();
    while (i.hasNext()) {
      System.out.println(getMessage("help." + i.next()));
    }

    System.out.println(getMessage("options"));

    // Print options
    i = getOptions().iterator();
    while (i.hasNext()) {
      System.out.println(getMessage("help." + i.next()));
    }

    System.out.println();
    // In debug mode each help print bumps the shared flag, which makes StatusFlags.selfTest toggle
    // debugMode.
    if (SuperStorageEntity.debugMode) {
      CommandLineBase.flowFlag++;
    }
  }

  /**
   * Looks up a message, preferring the component's own messages.
   * @param key message key
   * @return String message
   */
  private String getMessage(String key) {
    if (getMessages() != null) {
      String msg = getMessages().getTextWithArgument(key, (String) null);
      // A result starting with "[" is treated as a missing key in the component bundle, so the
      // base package bundle is used instead.
      if (msg != null && !msg.startsWith("[")) {
        return msg;
      }
    }
    return messages.getTextWithArgument(key, (String) null);
  }

  /**
   * Looks up a message with one argument, preferring the component's own messages.
   * @param key message key
   * @param defval message argument
   * @return String message
   */
  private String getMessageWithDefault(String key, String defval) {
    if (getMessages() != null) {
      String msg = getMessages().getTextWithArgument(key, defval);
      if (msg != null && !msg.startsWith("[")) {
        return msg;
      }
    }
    return messages.getTextWithArgument(key, defval);
  }

  /**
   * Looks up a message with arguments, preferring the component's own messages.
   * @param key message key
   * @param parameters message arguments
   * @return String message
   */
  private String getFormattedMessage(String key, String[] parameters) {
    if (getMessages() != null) {
      String msg = getMessages().getTextWithArguments(key, parameters);
      if (msg != null && !msg.startsWith("[")) {
        return msg;
      }
    }
    return messages.getTextWithArguments(key, parameters);
  }

  /**
   * @return the message bundle used by this component
   */
  protected MessageBundle getMessages() {
    // By default there is no component bundle, so every lookup goes to the base package messages.
    return null;
  }

  /**
   * Prints an error message to standard error.
   *
   * @param msg String
   */
  protected void printError(String msg) {
    System.err.println(getProductName() + ": " + msg);
  }

  /**
   * Stops the logging.
   */
  protected void shutdownLogging() {
    // Reset the delegating logger
    DelegatingLogger.getInstance().resetLogManager();
  }

  /**
   * Start the logging to central logger.
   * @return True if the logging started ok; otherwise false.
   */
  protected boolean startLogging() {
    try {
      DelegatingLogger logger = DelegatingLogger.getInstance();
      Node currentNode = NodeManager.getInstance().getCurrentNode();

      if (currentNode == null) {
        log.messageSink.fatal("Error starting logging; node is missing from configuration");
        return false;
      }

      // Start the central logger
      logger.attachDelegate(new LoggingService(currentNode));

      // Wake up the log collector manager
      LogCollectorManager manager = LogCollectorManager.getInstance();
      manager.registerServer(new ComponentListener());
    } catch (StorageException ex) {
      log.messageSink.error("Error starting logging; {0}", ex, ex);
      return false;
    }
    return true;
  }

  /** Switches to /dev/urandom as random source if allowed and readable. */
  private void configureRandom() {
    if (useUrandom) {
      File urandom = new File("/dev/urandom");
      if (urandom.canRead()) {
        // This must run before the first secure random source reads java.security.egd, which is
        // why configureRandom comes early in startServer.
        System.setProperty("java.security.egd", "file:/dev/urandom");
        log.messageSink.info("Found random generator at /dev/urandom, and switched to it");
      }
    }
  }

  /**
   * Prints version information. Overriding the method in CommandLineBase.
   */
  @Override
  protected void printVersion() {
    System.out.println(getFormattedMessage("productVersion",
        new String[] {
        getProductName(), getProductRelease(), getProductBuild(),
        getBuildDate()}));
  }

  /**
   * Installs the shutdown hook.
   * @return <code>true</code> if successfull, <code>false</code> otherwise.
   */
  private boolean installShutdownHook() {
    try {
      // Create a new shutdown hook and install it
      shutdownHook = new ShutdownHook(this);
      // The hook is installed before the server thread starts, so a JVM exit from here on still
      // goes through the STOP signal path.
      Runtime.getRuntime().addShutdownHook(shutdownHook);
    }
    catch (Exception x) {
      log.messageSink.error("Error installing shutdown hook; {0}", x, x);
      return false;
    }

    // Create and start the server thread
    serverThread = new Thread(this);
    // This thread blocks in run() waiting for signals; it is not the thread that carries out
    // startup.
    serverThread.start();

    return true;
  }

  /**
   * Performs complete startup for this server.
   */
  private void startServer() {
    log.messageSink.info(
        "{0}, Release {1}, build {2} (built {3}) starting",
        new Object[] {
        getProductName(),
        getProductRelease(),
        getProductBuild(),
        getBuildDate()
    });
    log.messageSink.info("Running on VM: " + Platform.describeJvm());
    log.messageSink.info("Running on OS: " + Platform.describePlatform());
    logInfo(messages.getText("server.initializing"));

    // This early return does not send signalExit, because the signal thread was never started.
    if (!installShutdownHook()) {
      printError(messages.getText("error.installHook"));
      return;
    }

    configureRandom();

    logInfo(messages.getText("server.starting"));

    // Register all entities
    try {
      registerEntities();
    }
    catch (StorageException x) {
      printError(messages.getText("error.registerEntities"));
      // Failures from here on send ABORT, so the server thread stops the server and exits with
      // status 1.
      signalExit();
      return;
    }

    // The primary node makes its key files before the log collector, the links and the storage
    // upgrade started below can ask for them.
    CoreManager.getInstance().loadKeys();

    if (!startLogging()) {
      printError(messages.getText("error.startLog"));
      signalExit();
      return;
    }

    try {
      checkStorageVersion();
    }
    catch (StorageException ex) {
      // Error code 20 is handled as a storage version mismatch and gets its own localized message.
      if (ex.getErrorCode() == 20) {
        printError(messages.getText("error.storageVersion"));
        log.messageSink.fatal(messages.getText("error.storageVersion"));
      }
      else {
        printError(ex.getMessage());
      }
      // Fail starting this component
      signalExit();
      return;
    }

    if (!startCore()) {
      printError(messages.getText("error.startCore"));
      signalExit();
      return;
    }

    // Start the event loop
    eventLoop = new EventLoop();
    eventLoop.start();

    onStarted();

    // The started flag is set last, so stopServer ignores a server whose startup failed partway.
    started = true;

    logInfo(getMessageWithDefault("server.started", getProductName()));
  }

  /**
   * Stops the server (executes its shutdown sequence).
   */
  private void stopServer() {
    if (started) {
      log.messageSink.info("Stopping server...");

      // StorageConfiguration and ConfigurationRegistry are shut down here and again in
      // shutdownCore, so their shutdown is called twice per stop.
      StorageConfiguration.getInstance().shutdown();
      ConfigurationRegistry.getInstance().shutdown();

      onStopping();

      shutdownCore();
      started = false;
      log.messageSink.info("{0} stopped", getProductName());

      shutdownLogging();
    }
  }

  /**
   * Shuts down the core.
   */
  private void shutdownCore() {
    try {
      // Any exception here skips the rest of the sequence, including the CoreManager shutdown, and
      // is only logged.
      eventLoop.requestStop();
      StorageConfiguration.getInstance().shutdown();
      ConfigurationRegistry.getInstance().shutdown();
      CoreManager.getInstance().shutdown();
    }
    catch (Exception e) {
      log.messageSink.error("Could not shutdown core; {0}", (Object) e);
    }
  }

  /**
   * Starts the core and initialize it for the server.
   * @return <code>True</code> if all services started successfully,
   *    <code>false</code> otherwise.
   */
  private boolean startCore() {
    try {
      StorageConfiguration.getInstance();
      // startup must come before initialize: initialize reads search rules that startup may
      // already have cleared.
      CoreManager.getInstance().startup();
      CoreManager.getInstance().initialize();
      PacketRouter.getInstance();
    }
    catch (Exception x) {
      log.messageSink.error("Error starting core; {0}", x, x);
      return false;
    }
    return true;
  }

  /**
   * Check the storage version. It doesn't do anything in this implementation;
   * subclasses may override it.
   * @throws StorageException if the storage version check fails
   */
  protected void checkStorageVersion() throws StorageException {
  }

  /**
   * @param server
   * @return Message pipe to use for querying signals.
   */
  static Channel2 getSignalReceiver(ServerBase server) {
    return server.signals;
  }

}
