package com.lanlenix.core.launcher;

/**
 * MessageKeys class contains resource key identifiers for the package
 */
public class MessageKeys {

  /** Message package name in dotted format. */
  protected static final String basePackage = MessageKeys.class.getPackage().getName();

  /** Version information message keys: */
  /** Product's release key. */
  protected static final String KEY_PRODUCT_RELEASE = "productRelease";
  /** Product's build key. */
  protected static final String KEY_PRODUCT_BUILD = "productBuild";
  /** Product's build date key. */
  protected static final String KEY_PRODUCT_BUILD_DATE = "productBuildDate";
  /** Product version key. */
  protected static final String KEY_PRODUCT_VERSION = "productVersion";
  /** Command line actions message keys: */
  /** Usage message key. */
  protected static final String KEY_USAGE = "usage";
  /** Actions message key. */
  protected static final String KEY_ACTIONS = "actions";
  /** Options message key. */
  protected static final String KEY_OPTIONS = "options";
  /** Help message key. */
  protected static final String KEY_HELP_PREFIX = "help.";
  /** Server-related message keys: */
  /** Server initializing message key. */
  protected static final String KEY_SERVER_INITIALIZING = "server.initializing";
  /** Server starting message key. */
  protected static final String KEY_SERVER_STARTING = "server.starting";
  /** Server started message key. */
  protected static final String KEY_SERVER_STARTED = "server.started";
  /** Fatal error-related message keys: */
  /** Fatal error message key. */
  protected static final String KEY_ERROR_FATAL = "error.fatal";
  /** Internal error message key. */
  protected static final String KEY_ERROR_INTERNAL = "error.internal";
  /** Installing hook error message key. */
  protected static final String KEY_ERROR_INSTALL_HOOK = "error.installHook";
  /** load node error message key. */
  protected static final String KEY_ERROR_LOAD_NODE = "error.loadNode";
  /** Logging startup error message key. */
  protected static final String KEY_ERROR_START_LOG = "error.startLog";
  /** Logging stopping error message key. */
  protected static final String KEY_ERROR_STOP_LOG = "error.stopLog";
  /** Core startup error message keys: */
  /** Server startup error message key. */
  protected static final String KEY_ERROR_START_SERVER = "error.startServer";
  /** Server stop error message key. */
  protected static final String KEY_ERROR_STOP_SERVER = "error.stopServer";
  /** Core start error message key. */
  protected static final String KEY_ERROR_START_CORE = "error.startCore";
  /** Core stop error message key. */
  protected static final String KEY_ERROR_STOP_CORE = "error.stopCore";
  /** Licensing error message key. */
  protected static final String KEY_ERROR_LICENSE = "error.license";
  /** Entity registration error message key. */
  protected static final String KEY_ERROR_REGISTER_ENTITIES = "error.registerEntities";
  /** Storage version error message key. */
  protected static final String KEY_ERROR_STORAGE_VERSION = "error.storageVersion";
  /** Command-line parameter error message keys: */
  /** Unknown parameter error message key. */
  protected static final String KEY_ERROR_UNKNOWN_PARAMETER = "error.unknownParameter";
  /** Multiple actions error message key. */
  protected static final String KEY_ERROR_MULTIPLE_ACTIONS = "error.multipleActions";
  /** Must give key file error message key. */
  protected static final String KEY_ERROR_MUST_GIVE_KEY_FILE = "error.mustGiveKeyFile";
  /** No actions error message key. */
  protected static final String KEY_ERROR_NO_ACTION = "error.noAction";
}
