// Stand-in for the OpenDS 2.x class of this name. The directory itself is an UnboundID
// InMemoryDirectoryServer serving the userRoot backend (dc=garlatec,dc=com by default) on the LDAP
// port of config.ldif (127.0.0.1:8988 by default). Its entries are loaded from and saved to the
// backend's LDIF file (ConfigHandler.getBackendFile). While it runs, the process holds a file lock
// on locks/server.lock under the server root, so other processes can see it is running. On the first
// start it makes the administration key store (config/admin-keystore and its PIN file).
package org.opends.server.core;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

import org.opends.messages.Message;
import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigException;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;

public final class DirectoryServer {

  /** The only backend the stand-in serves. */
  public static final String BACKEND_ID = "userRoot";

  private static final DirectoryServer INSTANCE = new DirectoryServer();

  private static ConfigHandler configHandler;
  private static InMemoryDirectoryServer server;
  private static FileChannel lockChannel;
  private static boolean hookAdded;

  private DirectoryServer() {
  }

  public static DirectoryServer getInstance() {
    return INSTANCE;
  }

  /** Reads the configuration file of the environment; refused while the server runs. */
  public void setEnvironmentConfig(DirectoryEnvironmentConfig config) throws InitializationException {
    synchronized (DirectoryServer.class) {
      if (server != null) {
        throw new InitializationException(Message.raw("The environment cannot change while the server is running"));
      }
      try {
        configHandler = new ConfigHandler(config.getConfigFile(), config.getServerRoot());
      } catch (ConfigException e) {
        throw new InitializationException(Message.raw(e.getMessage()), e);
      }
    }
  }

  /** Null until an environment configuration has been set. */
  public static synchronized ConfigHandler getConfigHandler() {
    return configHandler;
  }

  /** The running directory, or null when the server is not running in this process. */
  public static synchronized InMemoryDirectoryServer getBackendServer() {
    return server;
  }

  /**
   * True when the server runs in this process, or another process holds the lock of the configured
   * server root. Without an environment configuration there is no root to check.
   */
  public static synchronized boolean isRunning() throws InitializationException {
    if (server != null) {
      return true;
    }
    if (configHandler == null) {
      throw new InitializationException(Message.raw("No environment configuration has been set"));
    }
    File lockFile = lockFile(configHandler.getServerRoot());
    if (!lockFile.exists()) {
      return false;
    }
    try (FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.WRITE)) {
      FileLock lock = channel.tryLock();
      if (lock == null) {
        return true;
      }
      lock.release();
      return false;
    } catch (OverlappingFileLockException e) {
      return true;
    } catch (IOException e) {
      throw new InitializationException(Message.raw("Cannot check the server lock %s", lockFile), e);
    }
  }

  /** Starts the directory of the configuration set with setEnvironmentConfig. */
  public void startServer() throws ConfigException, InitializationException {
    synchronized (DirectoryServer.class) {
      if (server != null) {
        throw new InitializationException(Message.raw("The server is already running"));
      }
      if (configHandler == null) {
        throw new InitializationException(Message.raw("No environment configuration has been set"));
      }
      File lockFile = lockFile(configHandler.getServerRoot());
      try {
        lockFile.getParentFile().mkdirs();
        lockChannel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        if (lockChannel.tryLock() == null) {
          releaseLock();
          throw new InitializationException(Message.raw("The server root %s is in use by another process",
              configHandler.getServerRoot()));
        }
      } catch (IOException | OverlappingFileLockException e) {
        releaseLock();
        throw new InitializationException(Message.raw("Cannot lock %s", lockFile), e);
      }
      try {
        configHandler.createAdminKeyStore();
        InMemoryDirectoryServer s = configHandler.openBackend(BACKEND_ID, true);
        s.startListening();
        server = s;
      } catch (LDAPException e) {
        releaseLock();
        throw new InitializationException(Message.raw("Cannot start the LDAP listener: %s", e.getMessage()), e);
      } catch (ConfigException e) {
        releaseLock();
        throw e;
      }
      if (!hookAdded) {
        hookAdded = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutDown(DirectoryServer.class.getName(),
            Message.raw("JVM shutdown"))));
      }
    }
  }

  /** Saves the backend to its LDIF file and stops the directory; nothing happens when it is not running. */
  public static synchronized void shutDown(String className, Message reason) {
    if (server == null) {
      return;
    }
    try {
      configHandler.saveBackend(server, BACKEND_ID);
    } catch (ConfigException e) {
      System.err.println(className + ": " + reason + ": " + e.getMessage());
    } finally {
      server.shutDown(true);
      server = null;
      releaseLock();
    }
  }

  private static File lockFile(File serverRoot) {
    return new File(new File(serverRoot, "locks"), "server.lock");
  }

  private static void releaseLock() {
    if (lockChannel != null) {
      try {
        lockChannel.close();
      } catch (IOException e) {
        // nothing more to release
      }
      lockChannel = null;
    }
  }
}
