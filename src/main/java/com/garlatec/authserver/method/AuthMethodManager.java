/*
 * Keeps process-wide caches of the configured authentication mechanisms and a file-backed
 * AuthMethodStorage of methods, shared through the getInstance singleton. Name-to-id,
 * name-to-mechanism and name-to-type maps are built lazily from stored AuthenticationMechanism
 * entities under one lock, and clearCache drops them so the next call rebuilds them. authenticate
 * builds an access-request Packet, takes the cached mechanism for the method name and passes both
 * to WorkerPool while RequestContext holds the request details. buildAuthAttributes assembles
 * reply attributes from holder membership and domain names. The storage-backed methods work on
 * whatever the constructor read from file or AuthMethodSubscriber filled in through getStorage.
 */
package com.garlatec.authserver.method;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleSpec;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.bytes.ByteArrays;
import com.lanlenix.mid.authentication.mechanism.ChallengeHandler;
import com.lanlenix.mid.authentication.mechanism.MobileTextMechanism;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism2;
import com.lanlenix.mid.authentication.mechanism.SynchronizedMechanism;
import com.lanlenix.mid.authentication.mechanism.WorkerPool;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;
import com.lanlenix.mid.controller.node.AuthenticationServiceNode;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;
import com.lanlenix.mvpnms.controller.termholder.UserLocationHolder;
import com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.AuthServerUtils;
import com.garlatec.dataserver.datastorage.AuthMethodStorage;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.lifecycle.LifecycleNotifier;
import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.util.Numbers;
import com.garlatec.util.exception.ServiceException;

import gnu.trove.THashMap;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class AuthMethodManager
{
  /**
   * Created on the first getInstance call, whose constructor reads the stored methods from file.
   */
  private static AuthMethodManager instance;
  private static final byte ON_FLAG = 1;
  private static final byte OFF_FLAG = 2;
  /**
   * Cache of mechanism name to id. It is null until loadMethodIds fills it and again after
   * clearCache, and it is read and replaced only while holding lock.
   */
  private Map<String, Integer> methodIds;
  /**
   * One mechanism instance per method name, shared by every authenticate call that names that
   * method.
   */
  private THashMap<String, PasswordMechanism> mechanisms;
  /**
   * Holds "Password" or "OTP" per name; challenge mechanisms and unmatched names have no entry, so
   * getMethodType returns null for them.
   */
  private THashMap<String, String> methodTypes;
  private AuthMethodStorage storage = new AuthMethodStorage();
  private final AuthMethodSubscriber subscriber = new AuthMethodSubscriber(this);
  /**
   * Guards the three cache fields only; storage is read and written without it.
   */
  private final Object lock = new Object();
  public static boolean stopFlag;

  public static final AuthMethodManager getInstance()
  {
    if (instance == null) {
      instance = new AuthMethodManager();
    }
    return instance;
  }

  private AuthMethodManager()
  {
    // Any failure in reading or initialising the stored file falls back to an empty storage, so
    // construction itself never fails.
    try {
      this.storage = ((AuthMethodStorage)DataStorage.read(AuthMethodStorage.getFileName()));
      this.storage.init();
    }
    catch (Exception e) {
      this.storage = new AuthMethodStorage();
    }
  }

  public final void subscribe(LifecycleNotifier products) {
    products.addListener(this.subscriber);
  }

  /**
   * An unknown name, or one whose mechanism was left out of the map (for example inactive with
   * servers), raises IOException rather than returning a default id.
   */
  public final int getMethodId(String name) throws IOException {
    synchronized (this.lock) {
      Map ids = loadMethodIds();
      Integer id = (Integer)ids.get(name);
      if (id == null) {
        throw new IOException("Method " + name + " not configured");
      }
      return id.intValue();
    }
  }

  public final Set<String> getMethodNames() throws IOException {
    synchronized (this.lock) {
      Map ids = loadMethodIds();
      // The returned set is a view of the cached map; clearCache replaces the field instead of
      // emptying the map, so callers keep the old names.
      return ids.keySet();
    }
  }

  /**
   * Callers must hold lock. A mechanism is kept when it is active and the first of its servers is
   * enabled; only that first server is checked. "InternalIdP" is kept through the else branch only
   * when that first test fails entirely, so an active InternalIdP whose first server is disabled
   * is left out.
   */
  private final Map<String, Integer> loadMethodIds()
    throws IOException
  {
    if (this.methodIds == null) {
      Map<String, Integer> ids = new HashMap();
      try {
        List mechanismList = SuperStorageEntity.findAll(AuthenticationMechanism.class);

        for (Iterator iterator = mechanismList.iterator(); 
          iterator.hasNext(); ) { AuthenticationMechanism mechanism = (AuthenticationMechanism)iterator.next();

          if ((mechanism.isActive()) && (!mechanism.getServers().isEmpty())) {
            AuthenticationMechanismServer server = (AuthenticationMechanismServer)mechanism.getServers().get(0);
            if (server.isEnabled()) {
              ids.put(mechanism.getName(), Numbers.toInteger(mechanism.getId()));
            }
          } else if ("InternalIdP".equals(mechanism.getName())) {
            ids.put(mechanism.getName(), Numbers.toInteger(mechanism.getId()));
          }
        }
        // Assigned only after the whole loop, so a StorageException leaves the cache null and the
        // next call retries.
        this.methodIds = ids;
      }
      catch (StorageException requiredAuthMechStorageException)
      {
        throw new IOException("Failed to load SAML Authentication Mechanism", requiredAuthMechStorageException);
      }
    }
    return this.methodIds; }

  /**
   * Callers must hold lock. Each stored mechanism is classified by comparing the host of its first
   * server with the hosts of the local node's password, challenge, mobileText and synchronized
   * servers in that order, first match winning. A mobileText host gives MobileTextMechanism with
   * type "Password"; a challenge host gives ChallengeHandler with no type; no servers or no
   * matching host leaves the name out of both maps.
   */
  private final void loadMechanisms() throws IOException {
    if (this.mechanisms == null) {
      THashMap<String, PasswordMechanism> mechs = new THashMap();
      THashMap<String, String> types = new THashMap();
      AuthenticationServiceNode asNode = new AuthenticationServiceNode();
      int nodeID = NodeManager.getLocalNodeId();
      try {
        asNode.setNodeId(nodeID);
        asNode.load();

        AuthenticationMechanismServer passwordServer = asNode.getMechanismServer("password");
        AuthenticationMechanismServer challengeServer = asNode.getMechanismServer("challenge");
        AuthenticationMechanismServer mobileServer = asNode.getMechanismServer("mobileText");
        AuthenticationMechanismServer syncServer = asNode.getMechanismServer("synchronized");

        List mechanismList = SuperStorageEntity.findAll(AuthenticationMechanism.class);

        for (Iterator iterator = mechanismList.iterator(); 
          iterator.hasNext(); ) { AuthenticationMechanism mechanism = (AuthenticationMechanism)iterator.next();

          PasswordMechanism mech = null;
          String type = null;
          if (!mechanism.getServers().isEmpty()) {
            MechanismServer auth = (MechanismServer)mechanism.getServers().get(0);
            String host = auth.getHost();
            if (host.equals(passwordServer.getHost())) {
              mech = new PasswordMechanism2();
              type = "Password";
            } else if (host.equals(challengeServer.getHost())) {
              mech = new ChallengeHandler();
            } else if (host.equals(mobileServer.getHost())) {
              mech = new MobileTextMechanism();
              type = "Password";
            } else if (host.equals(syncServer.getHost())) {
              mech = new SynchronizedMechanism();
              type = "OTP";
            }
          }
          if (type != null) types.put(mechanism.getName(), type);

          if (mech != null) mechs.put(mechanism.getName(), mech);
        }
        // Both maps are published together after the loop so they always describe the same load.
        this.methodTypes = types;
        this.mechanisms = mechs;
      } catch (StorageException storageException) {
        throw new IOException("Failed to build Authentication Mechanism Map", storageException);
      }
    }
  }

  public final String getMethodType(String method) throws IOException
  {
    synchronized (this.lock) {
      loadMechanisms();
      return this.methodTypes.get(method);
    }
  }

  public final void clearCache() {
    synchronized (this.lock) {
      this.mechanisms = null;
      this.methodIds = null;
      this.methodTypes = null;
    }
  }

  /**
   * The address is resolved before anything else, and RequestContext is cleared in the finally
   * block even when WorkerPool throws. Any exception, including an unresolvable address, is logged
   * and ends in ServiceException, so the only normal exit is the return. A name with no cached
   * mechanism passes null on to WorkerPool.
   */
  public final Packet authenticate(String methodName, String username, String password, String remoteAddress, String mobileNumber)
    throws ServiceException
  {
    try
    {
      InetAddress address = InetAddress.getByName(remoteAddress);

      com.garlatec.authserver.server.RequestContext.setMethodName(methodName);
      com.garlatec.authserver.server.RequestContext.setClientAddress(address);
      com.garlatec.authserver.server.RequestContext.setUserName(username);
      com.garlatec.authserver.server.RequestContext.setLocalRequest(true);
      try
      {
        PasswordMechanism mechanism;
        // The lock covers only the cache lookup, so concurrent authentications do not wait on each
        // other.
        synchronized (this.lock) {
          loadMechanisms();
          mechanism = this.mechanisms.get(methodName);
        }

        // Attribute 1 carries the username, 2 the password and 24 the mobile number, which is
        // added only when one is given.
        Packet requestPacket = new Packet(0);
        requestPacket.setCode(Packet.ACCESS_REQUEST);
        requestPacket.addAttribute(1, username);
        requestPacket.addAttribute(2, password);

        if (mobileNumber != null) {
          requestPacket.addAttribute(24, mobileNumber);
        }

        requestPacket.setAddress(address);

        return WorkerPool.getInstance().authenticate(requestPacket, mechanism);
      } finally { com.garlatec.authserver.server.RequestContext.clearMethod();
        com.garlatec.authserver.server.RequestContext.clearAddress();
        com.garlatec.authserver.server.RequestContext.clearUser();
        com.garlatec.authserver.server.RequestContext.clearLocalRequest(); }
    }
    catch (Exception e) {
      AuthServerLoggers.authenticationLogger.error("Failed to authenticate user " + username, e);
    }
    throw new ServiceException("Failed to authenticate user " + username);
  }

  /**
   * Order of the result: the username attribute, one attribute 25 per holder the user belongs to,
   * a fixed attribute 25 of "authserver", then, when needsDomain is set, one attribute 26 holding
   * sub-value type 1 with this server's domain name and sub-value type 2 with the domain storage
   * maps from hints, added only if found.
   */
  public final List<Attribute2> buildAuthAttributes(String username, String hints, boolean needsDomain)
    throws Exception
  {
    List attributes = new ArrayList();
    attributes.add(new Attribute2(1, username));

    List terminalNames = findTerminalNames(username);

    for (Iterator iterator = terminalNames.iterator(); 
      iterator.hasNext(); ) { String terminalName = (String)iterator.next();
      attributes.add(new Attribute2(25, terminalName));
    }

    attributes.add(new Attribute2(25, "authserver"));
    if (needsDomain) {
      Attribute2 wrapperAttr = new Attribute2(26);
      wrapperAttr.addValue(getByteValue((byte)1, com.garlatec.authserver.server.AuthServerUtils.getDomainName()));
      String domainName = this.storage.getDomain(hints);
      if (domainName != null) wrapperAttr.addValue(getByteValue((byte)2, domainName));
      attributes.add(wrapperAttr);
    }

    return attributes;
  }

  // Vendor id, sub-attribute type and length, followed by the value bytes.
  private final byte[] getByteValue(byte type, String value)
  {
    // The length counts the two type and length bytes: "corp" gives 4 + 2 = 6. byteValue keeps
    // only the low eight bits, so a 300-character value gives 302, stored as 46.
    byte length = Integer.valueOf(value.length() + 2).byteValue();
    byte[] prefix = { 0, 0, 5, 89, type, length };

    return ByteArrays.concat(prefix, value.getBytes());
  }

  /**
   * Location holders are searched before property holders, and each matching holder adds its name
   * once, so a user in one of each yields two names in that order.
   */
  private final List<String> findTerminalNames(String userName) throws Exception {
    List terminalNames = new ArrayList();

    List locationHolders = TermHolderManager.getInstance().getHolders(UserLocationHolder.class);

    for (Iterator iterator = locationHolders.iterator(); 
      iterator.hasNext(); )
    {
      UserLocationHolder holder = (UserLocationHolder)iterator.next();
      Vector users = TermHolderManager.getInstance().getMembers(holder);
      if (containsUserName(users, userName)) terminalNames.add(holder.getName());
    }
    List propertyHolders = TermHolderManager.getInstance().getHolders(UserPropertyHolder.class);

    for (Iterator iterator = propertyHolders.iterator(); 
      iterator.hasNext(); )
    {
      UserPropertyHolder holder = (UserPropertyHolder)iterator.next();
      Vector users = TermHolderManager.getInstance().getMembers(holder);
      if (containsUserName(users, userName)) terminalNames.add(holder.getName());
    }
    return terminalNames;
  }

  /**
   * A SearchRuleSpec matches when its filter equals the user name exactly, a User when getValue2
   * does; other member types are ignored and the loop stops at the first match.
   */
  private final boolean containsUserName(Vector<Object> objects, String userName)
  {
    boolean result = false;
    for (Iterator iterator = objects.iterator(); 
      iterator.hasNext() && !result; )
    {
      Object object = iterator.next();
      if (object instanceof SearchRuleSpec) {
        String filter = ((SearchRuleSpec)object).getFilter();
        if (userName.equals(filter)) {
          result = true;
        }
      }
      else if (((object instanceof User)) && (userName.equals(((User)object).getValue2())))
      {
        result = true;
      }
    }

    return result;
  }

  public final int lookupMethodId(String methodName)
  {
    return this.storage.getMethodId(methodName);
  }

  /**
   * Storage is changed in memory before the write, so a failed write is only logged and the new
   * methods stay in use.
   */
  public final void updateMethods(List<AuthenticationMethod> methods) {
    this.storage.setMethods(methods);
    try {
      DataStorage.write(this.storage, AuthMethodStorage.getFileName());
    } catch (Exception e) {
      AuthServerLoggers.authenticationLogger.error("Failed to update Authentication method storage", e);
    }
  }

  /**
   * Each call returns a new instance. An unknown name logs a warning and returns null, while a
   * known type outside the four cases returns null silently.
   */
  public final PasswordMechanism createMechanismByName(String methodName) {
    AuthenticationMethodType methodType = this.storage.getMethodType(methodName);
    if (methodType != null) {
      switch (methodType)
      {
      case TYPE_P_PASSWORD:
        return new PasswordMechanism2();
      case TYPE_P_CHALLENGE:
        return new ChallengeHandler();
      case TYPE_P_MOBILE:
        return new MobileTextMechanism();
      case TYPE_P_SYNCHRONIZED:
        return new SynchronizedMechanism();
      default:
        return null;
      }
    }AuthServerLoggers.authenticationLogger.warn("Authentication Method \"" + methodName + "\" not found.");

    return null;
  }

  /**
   * Walks the stored types in order and returns a new mechanism for the first one the user has
   * enabled settings for. With types [CHALLENGE, PASSWORD] and both enabled, the result is
   * ChallengeHandler. Returns null when the user has no settings, storage has no types, or none is
   * enabled.
   */
  public final PasswordMechanism createMechanismForUser(User user) {
    AuthenticationServiceAccountSettings userSettings = AuthServerUtils.findAuthenticationServiceSettings(user);

    if (userSettings == null) {
      return null;
    }
    int i;
    AuthenticationMethodType[] authTypes = this.storage.getMethodTypes();

    if (authTypes == null) return null;

    PasswordMechanism thisMech = null;
    for (i = 0; (thisMech == null) && (i < authTypes.length); )
    {
      AuthenticationMethodType authType = authTypes[(i++)];
      if (AuthenticationMethodType.TYPE_P_PASSWORD.equals(authType)) {
        if ((userSettings.getPasswordAuthenticationSettings() != null) && (userSettings.getPasswordAuthenticationSettings().isEnabled()))
        {
          thisMech = new PasswordMechanism2();
        }
      }
      if (AuthenticationMethodType.TYPE_P_CHALLENGE.equals(authType)) {
        if ((userSettings.getChallengeAuthenticationSettings() != null) && (userSettings.getChallengeAuthenticationSettings().isEnabled()))
        {
          thisMech = new ChallengeHandler();
        }
      }
      if (AuthenticationMethodType.TYPE_P_MOBILE.equals(authType)) {
        if ((userSettings.getMobileTextAuthenticationSettings() != null) && (userSettings.getMobileTextAuthenticationSettings().isEnabled()))
        {
          thisMech = new MobileTextMechanism();
        }
      }
      if (AuthenticationMethodType.TYPE_P_SYNCHRONIZED.equals(authType)) {
        if ((userSettings.getSynchronizedAuthenticationSettings() != null) && (userSettings.getSynchronizedAuthenticationSettings().isEnabled()))
        {
          thisMech = new SynchronizedMechanism();
        }
      }
    }
    return thisMech;
  }

  /**
   * Package-level accessor through which AuthMethodSubscriber reads and refills this manager's
   * storage.
   */
  static AuthMethodStorage getStorage(AuthMethodManager manager) {
    return manager.storage;
  }
}
