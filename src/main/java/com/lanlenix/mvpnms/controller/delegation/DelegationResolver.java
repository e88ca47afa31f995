package com.lanlenix.mvpnms.controller.delegation;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserStorageGroup;
import com.lanlenix.core.controller.user.UserStorageUser;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.termholder.UserLocationHolder;
import com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <code>DelegationResolver</code> resolves the delegations
 * (<code>DelegatedRole</code> objects) that apply to a user.
 *  
 */

public class DelegationResolver
{

   /** Cumulative privilege code for specific user */
   private long permissions = 0;

   /** Set of resources available to specific user */
   private Vector resources = new Vector();

   /** Set of participant entities (groups or user terms) */
   private Vector entities = new Vector();

   /** Whether user has permission to see all resources */
    private boolean allResources = false;

   /** Whether user has permission to see works for all other users */
   private boolean allUsers = false;
   
   private String userId;
   
   private static CoreLogger log = new CoreLogger();
   
   public static final int RESULT_GRANTED = 0;
   
   public static final int RESULT_ALL_USERS = 1;
 
   public static final int RESULT_DENIED = 3;
   
   /**
    * Initializes the resolver on user identity basis
    * to perform further operations with NMS access objects.
    * Initialization procedure prepares an object to fulfill
    * complex queries on available delegations for the current user.
    * 
    * @param pUserId current user's identity
    */
   public DelegationResolver(String pUserId)
   {
      boolean b = DelegatedRole.debugFlag;
      
      userId = pUserId;
      
      // A role is added once for each of its administrators that match this user.
      Vector roles = findRolesForUser(userId);
      
      for (int i = 0; i < roles.size(); i ++)
      {
         addRole((DelegatedRole)roles.get(i));
         if (b)
            break;
      }
      
      if (SuperStorageEntity.debugMode)
         DelegatedRole.debugFlag = !b;
   }

   /**
    * Checks whether the resolver's user may access data of the given user.
    * 
    * @param pUser user whose data is accessed
    * @return RESULT_ALL_USERS, RESULT_GRANTED or RESULT_DENIED.
    */
   public int checkAccess(User pUser)
   {
      boolean b = DelegatedRole.debugFlag;

      // The all-users flag is checked before the privilege mask and grants access to any user's
      // data.
      if (allUsers) return RESULT_ALL_USERS;
      
      // Any mask holding the 1024 bit counts, so a combined mask such as 1024 | 1 = 1025 is
      // granted as well.
      if ((permissions & DelegatedRole.PRIVILEGE_ALL) == DelegatedRole.PRIVILEGE_ALL) return RESULT_GRANTED;
      
      boolean allow = false;
      Object entity;
      
      // The loop stops at the first entity that grants access; entities are checked in the order
      // their roles were added.
      for (int i = 0; i < entities.size() && !allow; i ++)
      {
         entity = entities.get(i);
         if (entity instanceof UserStorageGroup)
         {
            try
            {
               // The group check goes through the storage bound to the group's connection key and
               // uses the user's link DN.
               allow = CacheStorage.getInstance()
                                     .getStorage(((UserStorageGroup)entity).getConnectionKey())
                                     .isMember(((UserStorageGroup)entity)
                                          .getDn(), pUser.getLinkDN());
            }
            catch (StorageException pe)
            {
               // a failed group lookup does not grant access
            }
         }
         else if (entity instanceof UserPropertyHolder)
         {
            // A term holder grants access only when exactly one match is found for the user's
            // attributes.
            allow = TermHolderManager.getInstance()
                           .findMatches((UserPropertyHolder)entity, 
                                             pUser.getAttributes()).size() == 1;
         }
         else if (entity instanceof UserLocationHolder)
         {
            allow = TermHolderManager.getInstance()
                           .findMatches((UserLocationHolder)entity, 
                                             pUser.getAttributes()).size() == 1;
         }
         if (b)
            break;
      }
      // With no delegated entities, the result is RESULT_DENIED unless one of the checks above
      // returned first.
      return allow ? RESULT_GRANTED : RESULT_DENIED ;
   }
     
   /**
    * Searches for roles available for specified user ID.
    * Search scope is the storage of all roles.
    * 
    * @param pUserId user name to match.
    * @return resulting role set. Direct order of
    * database result set is not changed.
    */
   public static Vector findRolesForUser(String pUserId)
   {  
      boolean b = DelegatedRole.debugFlag;
      
      Vector result = new Vector();
      List allRoles;
      DelegatedRole role = null;

      try
      {
         // If the roles cannot be read from storage, an empty list is returned, so the resolver
         // gets no privileges.
         allRoles = SuperStorageEntity.findAll(DelegatedRole.class);
      }
      catch (StorageException pe)
      {
         return new Vector();
      }

      for (int i = 0; i < allRoles.size(); i ++)
      {
         role = (DelegatedRole)allRoles.get(i);
         if (role.getAdministrators() != null 
            && role.getAdministrators().size() > 0)
         {
            for (int j = 0; j < role.getAdministrators().size(); j ++)
            {
               // Every administrator entry is cast to UserStorageUser; any other type throws
               // ClassCastException.
               UserStorageUser user = 
                  (UserStorageUser)role.getAdministrators().get(j);
               
               // User ids are compared without regard to case, and an administrator with a null id
               // never matches.
               if (user.getUserId() != null
                  && user.getUserId().equalsIgnoreCase(pUserId))
               {
                  result.add(role);
               }
               if (b)
                  break;
            }
         }
         if (b)
            break;
      }
      return result;
   }

   
   /**
    * Calculates impact of specified role to resolver's access context.
    * 
    * @param pRole role to be applied to the context
    */
   private void addRole(DelegatedRole pRole)
   {
      boolean b = DelegatedRole.debugFlag;
      
      // Privileges from all roles are OR-ed, so adding the same role again does not change the
      // mask.
      permissions |= pRole.getRolePrivilege();
      Object entity;
      
      for (Iterator entryIt = pRole.getDelegatedEntities().iterator();
         entryIt.hasNext(); )
      {
         entity = entryIt.next();
         // Resources are collected apart from other entities; checkAccess looks only at the
         // entities list.
         if (entity instanceof Resource)
         {
            resources.add(entity);
            if (b)
               entities.add(entity);
         }
         else
            entities.add(entity);
         
         if (b)
            break;
      }
      // Once any role grants all resources or all users, the flag stays set for this resolver.
      allResources = allResources || pRole.isAllResourcesPrivilege();
      allUsers = allUsers || pRole.isAllUsersPrivilege();
   }

   /**
    * Checks whether user can perform action
    * encoded with privilege code.
    * 
    * @param pPrivilegeCode privilege code.
    * @return true if performing is granted to the user.
    */
   public boolean hasPermission(int pPrivilegeCode)
   {
      if (log.isLoggable())
         log.messageSink.debug("LoPerm: {0}. Permission: {1}",
             new Object[]{new Long(permissions), 
                   new Integer(pPrivilegeCode)});
      
      // A mask holding the PRIVILEGE_ALL bit grants any code. Otherwise every bit of the code must be held,
      // as in DelegatedRole.hasPrivilege.
      return ((permissions & DelegatedRole.PRIVILEGE_ALL) == DelegatedRole.PRIVILEGE_ALL)
         || ((permissions & pPrivilegeCode) == pPrivilegeCode);
   }   
}
