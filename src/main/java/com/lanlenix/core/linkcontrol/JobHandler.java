/*
 * Runs as a pool worker that takes Packet jobs and routes each by its type code to one of several
 * process-wide Mapper callbacks registered through the static setters. When the chosen callback
 * exists and returns non-null, that result is handed to the inherited send together with the
 * PacketRouter instance and the value 4; a null callback or a null result drops the job. File-sync
 * types instead run synchronizeRemoteFiles, which reloads the license and applies folder changes
 * for the local node, and TYPE_0503 brackets that run between FileSyncState begin and end. A job
 * that arrives while its callback is still null is not kept for later, so callbacks must be set
 * before matching packets are processed.
 */
package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

public class JobHandler extends com.lanlenix.core.pool.PoolWorker {

  /**
   * Counts jobs of types 0x0433, AUTHORIZATION, 0x0510, 0x0512 and 0x0530 only; the increment
   * happens before the callback check, so these jobs are counted even when no callback is set.
   */
  private int counter = 0;
  private Placeholder link = null;
  private static CoreLogger logger = new CoreLogger();

  /**
   * The callbacks are static, so every handler instance shares them. The setters are synchronized,
   * but the dispatch in processJob reads the fields without that lock.
   */
  private static Mapper authorizationCallback = null;
  private static Mapper defaultCallback = null;
  private static Mapper dataCallback = null;
  private static Mapper loadBalancingCallback = null;
  private static Mapper sessionCallback = null;
  private static Mapper sessionUpdateCallback = null;
  private static Mapper handoverCallback = null;
  private static Mapper controlCallback = null;
  private static Mapper invalidationCallback = null;
  private static Mapper oathCallback = null;
  private static Mapper heartbeatCallback = null;
  private static Mapper authLockCallback = null;

  /**
   * Passing null unregisters: processJob then skips the matching types, and for AUTH_LOCK, the
   * OATH group and INVALIDATION it also logs that no callback is set.
   */
  public static synchronized void setInvalidationCallback (Mapper argCallback) {
    invalidationCallback = argCallback;
  }

  public static synchronized void setDefaultCallback (Mapper argCallback) {
    defaultCallback = argCallback;
  }

  public static synchronized void setAuthorizationCallback (Mapper argCallback) {
    logger.messageSink.debug("setting authorization callback {0}", argCallback);
    authorizationCallback = argCallback;
  }
  public static synchronized void setAuthLockCallback (Mapper argCallback) {
    logger.messageSink.debug("setting AuthLock callback {0}", argCallback);
    authLockCallback = argCallback;
  }

  public static synchronized void setDataCallback (Mapper argCallback) {
    dataCallback = argCallback;
  }

  public static synchronized void setLoadBalancingCallback (Mapper argCallback) {
    loadBalancingCallback = argCallback;
  }

  public static synchronized void setSessionCallback (Mapper argCallback) {
    sessionCallback = argCallback;
  }

  public static synchronized void setSessionUpdateCallback (Mapper argCallback) {
    sessionUpdateCallback = argCallback;
  }

  public static synchronized void setHandoverCallback (Mapper argCallback) {
    handoverCallback = argCallback;
  }

  public static synchronized void setHeartbeatCallback (Mapper argCallback) {
    heartbeatCallback = argCallback;
  }

  public static synchronized void setControlCallback (Mapper argCallback) {
    controlCallback = argCallback;
  }

  public static synchronized void setOathCallback (Mapper argCallback) {
    oathCallback = argCallback;
  }

  private void incrementCounter() {
    counter++;
  }

  public int getCounter() {
    return counter;
  }

  @Override
  public void processJob(Object job) {
    // A job that is not a Packet fails here with ClassCastException before anything is logged; a
    // null job passes the cast but fails on packet.type in the next line.
    Packet packet = (Packet) job;
    logger.messageSink.debug("got a job of type 0x{0}", Integer.toHexString(packet.type));
    // Several codes share one callback: 0x0510 and 0x0512 both go to sessionCallback, and 0x0550
    // to 0x0557 except 0x0556 go to oathCallback.
    switch (packet.type) {
      case Packet.TYPE_0433:
        incrementCounter();
        if (defaultCallback != null) {
          Object result = defaultCallback.map(job);
          // Only a non-null mapper result is forwarded, and every callback case below forwards it
          // with this same send call.
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0466:
        if (dataCallback != null) {
          Object result = dataCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.AUTHORIZATION:
        incrementCounter();
        if (authorizationCallback != null) {
          Object result = authorizationCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0510:
      case Packet.TYPE_0512:
        incrementCounter();
        if (sessionCallback != null) {
          Object result = sessionCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0530:
        incrementCounter();
        if (sessionUpdateCallback != null) {
          Object result = sessionUpdateCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0502:
      case Packet.TYPE_0504:
        // When file sync is suspended the whole case is skipped, heartbeat callback included,
        // whereas TYPE_0500 and TYPE_0501 call the heartbeat callback without this check.
        if (FileSyncState.isSuspended()) break;
        // Runs before the heartbeat callback; a folder-sync failure is logged inside and the
        // callback still runs, but an exception from the license reload propagates and the
        // callback is not called.
        synchronizeRemoteFiles();
        if (heartbeatCallback != null) {
          Object result = heartbeatCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0503:
        if (FileSyncState.isSuspended()) break;
        // Attribute 63 supplies the int given to begin(); a packet without it is ignored with no
        // log.
        LcpOption incomingFileLinkOption = packet.getAttribute(63);

        if (incomingFileLinkOption != null) {
          // begin runs before the sync and end after it.
          FileSyncState.getInstance().begin(incomingFileLinkOption.getIntValue());
          synchronizeRemoteFiles();
          FileSyncState.getInstance().end();
        }
        break;
      case Packet.TYPE_0500:
      case Packet.TYPE_0501:
        if (heartbeatCallback != null) {
          Object result = heartbeatCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_04A2:
        if (handoverCallback != null) {
          Object result = handoverCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_0522:
      case Packet.TYPE_0524:
        if (controlCallback != null) {
          Object result = controlCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      case Packet.TYPE_04A5:
        // accepted without any handling
        break;
      // These types are recognised, but each one is only logged at info level, with no callback
      // and nothing sent.
      case Packet.CONTROL_END:
        logger.messageSink.info("job not implemented: CONTROL_END not implemented");
        break;
      case Packet.CONTROL_HEARTBEAT:
        logger.messageSink.info("job not implemented: CONTROL_HEARTBEAT not implemented");
        break;
      case Packet.DATABASE_SESSION_REQUEST:
        logger.messageSink.info("job not implemented: DATABASE_SESSION_REQUEST not implemented");
        break;
      case Packet.DATABASE_SESSION_UPDATE:
        logger.messageSink.info("job not implemented: DATABASE_SESSION_UPDATE not implemented");
        break;
      case Packet.LOADBALANCING_HANDOVER_REQUEST:
        logger.messageSink.info("job not implemented: LOADBALANCING_HANDOVER_REQUEST not implemented");
        break;
      case Packet.LOADBALANCING_INF:
        logger.messageSink.info("job not implemented: LOADBALANCING_INF not implemented");
        break;
      case Packet.TYPE_0402:
      case Packet.TYPE_0404:
      case Packet.TYPE_0405:
        if (loadBalancingCallback != null) {
          Object result = loadBalancingCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        }
        break;
      // AUTH_LOCK, the OATH group and INVALIDATION log a missing callback; the other callback
      // cases drop the job silently.
      case Packet.AUTH_LOCK:
        if (authLockCallback != null) {
          Object result = authLockCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        } else {
          logger.messageSink.trace("Had no AUTH LOCK job callback!");
        }
        break;
      case Packet.TYPE_0550:
      case Packet.TYPE_0551:
      case Packet.TYPE_0552:
      case Packet.TYPE_0553:
      case Packet.TYPE_0554:
      case Packet.TYPE_0555:
      case Packet.TYPE_0557:
        if (oathCallback != null) {
          Object result = oathCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        } else {
          logger.messageSink.trace("Had no OATH job callback");
        }
        break;
      case Packet.INVALIDATION:
        // Only the first type-45 attribute is used, as Packet.getAttribute returns the head of
        // that type's list; if there is none, the case ends with no log.
        LcpOption attr = packet.getAttribute(45);
        if (attr == null) break;
        // The key of the attribute's one-value form decides the route; the one fixed key below
        // triggers the storage update and never reaches the invalidation callback.
        KeyValuePair keyValue = attr.getOneValueAttribute();
        if (keyValue.getKey().equals("com.lanlenix.core.h.i")) {
          // the storage cache (h.i) reloads its connections; update() takes no key
          com.lanlenix.core.storage.CacheStorage.getInstance().update();
        } else if (invalidationCallback != null) {
          Object result = invalidationCallback.map(job);
          if (result != null) {
            send(PacketRouter.getInstance(), 4, result);
          }
        } else {
          // Logs the attribute's getValue result, not the key compared above.
          logger.messageSink.debug("No one listens for invalidation, received one for key {0}", packet.getAttribute(45).getValue());
        }
        break;
      default:
        // Unknown types are logged as a warning with their hex code and otherwise ignored; no
        // exception is thrown.
        logger.messageSink.warning("can't handle job: received an unknown job type: 0x{0}", Integer.toHexString(packet.type));
        break;
    }

    // Reached after every case, including those left early on suspension or a missing attribute,
    // so this trace line does not show that a callback ran.
    logger.messageSink.trace("job of type 0x{0} executed.", Integer.toHexString(packet.type));
  }

  /**
   * Reloads the license unless file sync is suspended, then applies folder changes for the local
   * node type; an exception from the reload propagates to processJob's caller, while any exception
   * from the folder work is logged as a warning and swallowed.
   */
  private void synchronizeRemoteFiles() {
    try {
      if (!FileSyncState.isSuspended()) {
        License.getInstance().reload();
      }
    } catch (Exception e) {
      throw e;
    }
    try {
      // Both the source and destination folders are derived from this one node type, so which
      // folders are synchronized depends only on the local node.
      int nodeType = NodeManager.getInstance().getLocalNode().getNodeType();
      String sourceFolder = FileFacade.getFolderForNode(nodeType);
      String decodingDestinationFolder = FileFacade.folderForNodeType(nodeType);
      int encodingLink = StorageConfiguration.getInstance().getEncodingLink();

      // The result of compareFolders over the source Directories and the destination folder goes
      // straight to applyChanges, and both calls use the same encodingLink value and folders.
      FileFacade.applyChanges(
          FileFacade.compareFolders(encodingLink,
              new Directories(sourceFolder),
              decodingDestinationFolder),
          encodingLink, sourceFolder,
          decodingDestinationFolder);

      logger.messageSink.info("Remote files synchronized");
    }
    catch (Exception e)
    {
      // Only the exception message is logged, without its stack trace.
      logger.messageSink.warning("The remote files could not be synchronized: {0}", e.getMessage());
    }
  }

}
