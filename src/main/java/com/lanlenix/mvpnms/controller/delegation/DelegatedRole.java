package com.lanlenix.mvpnms.controller.delegation;

import com.lanlenix.core.storage.StorageRecord;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

/**
 * Represents administrative role for other NMS users.
 *
 * <P>
 * <code>DelegatedRole</code> has privileges 
 * (one or more of the constants defined within that class), 
 * a set of delegated entities, and a set of administrators
 * that follow this role. 
 * 
*/
public class DelegatedRole
                          extends SuperStorageEntity
                          implements Cloneable
{

   static final long serialVersionUID = 1L;

   /**
    * Default roles.
    */
   public static final int[] DEFAULT_ROLES = { 0x1 };
   
   /**
    * A shared empty array, for callers that need a role list with no entries.
    */
   public static final int[] NO_ROLES = new int[0]; 
   
   /**
    * Privilege codes are single bits that can be OR-ed into one mask, for example 1 | 4 = 5.
    */
   public static int PRIVILEGE_1 = 1;
   public static int PRIVILEGE_2 = 2;
   public static int PRIVILEGE_4 = 4;
   public static int PRIVILEGE_8 = 8;
   public static int PRIVILEGE_16 = 16;
   public static int PRIVILEGE_32 = 32;
   /**
    * PRIVILEGE_ALL is a bit of its own, not the OR of the other codes.
    */
   public static int PRIVILEGE_ALL = 1024;

   public static int TYPE_1 = 1;
   public static int TYPE_2 = 2;
   public static int TYPE_3 = 3;

   /**
    * Bit mask of granted privilege codes; 0 grants nothing.
    */
   private int mRolePrivilege = 0;
   private Vector mAdministrators = new Vector();
   private Vector<StorageRecord> mDelegatedEntities = new Vector<StorageRecord>();
   /**
    * Transient: excluded from Java serialization, unlike mDelegatedEntities.
    */
   private transient Vector mDelegatedResources = new Vector();
   private transient Vector mDelegatedUserGroups = new Vector();
   /**
    * New roles start as TYPE_3.
    */
   private int mType = TYPE_3;
   private boolean mAllUsersPrivilege = false;
   private boolean mAllResourcesPrivilege = false;

   private String mDescription = "";
 
   public static boolean debugFlag;
   

   public DelegatedRole()
   {
      super();
      boolean b = debugFlag;
      if (b)
         debugMode = !debugMode;
   }

   /**
    * @return Returns the mRolePrivilege.
    */
   public int getRolePrivilege()
   {
      return mRolePrivilege;
   }
   
   /**
    * @param pRolePrivilege The mRolePrivilege to set.
    */
   public void setRolePrivilege(int pRolePrivilege)
   {
      mRolePrivilege = pRolePrivilege;
   }
   
   /**
    * Checks specified privilege availability.
    * 
    * @param pPrivilegeCode - privilege code
    * @return true if all bits of the specified privilege are granted by this role.
    */
   public boolean hasPrivilege(int pPrivilegeCode)
   {
      // Every bit of the code must be set. A role with 3 has codes 1 and 2 but not 4 or 5, and a
      // code of 0 always passes.
      return (mRolePrivilege & pPrivilegeCode) == pPrivilegeCode;
   }

   /**
    * @return mAdministrators value.
    */   
   public Vector getAdministrators()
   {
      // The live vector is returned, so changes by the caller alter the role.
      return mAdministrators;
   }
   
   /**
    * @param pAdminisrtators mAdministrators value to set.
    */
   public void setAdministrators(Vector pAdminisrtators)
   {
      mAdministrators = pAdminisrtators;
   }
   
   /**
    * @return mDelegatedEntities value.
    */
   public Vector<StorageRecord> getDelegatedEntities()
   {
      return mDelegatedEntities;
   }
   
   /**
    * @param pDelegatedHosts mDelegatedEntities value to set.
    */
   public void setDelegatedEntities(Vector<StorageRecord> pDelegatedHosts)
   {
      mDelegatedEntities = pDelegatedHosts;
   }
   
   /**
    * @return mDescription value.
    */
   public String getDescription()
   {
      return mDescription;
   }
   
   /**
    * @param pDescription description value to set.
    */
   public void setDescription(String pDescription)
   {
      mDescription = pDescription;
   }

   /**
    * @return mDelegatedResources value.
    */
   public Vector getDelegatedResources()
   {
      return mDelegatedResources;
   }
   
   /**
    * @param pDelegatedResources mDelegatedResources value to set.
    */
   public void setDelegatedResources(Vector pDelegatedResources)
   {
      mDelegatedResources = pDelegatedResources;
   }
   
   /**
    * @return mDelegatedUserGroups value.
    */
   public Vector getDelegatedUserGroups()
   {
      return mDelegatedUserGroups;
   }
   
   /**
    * @param pDelegatedUserGroups mDelegatedUserGroups value to set.
    */
   public void setDelegatedUserGroups(Vector pDelegatedUserGroups)
   {
      mDelegatedUserGroups = pDelegatedUserGroups;
   }
   
   /**
    * @return mType value
    */
   public int getType4()
   {
      return mType;
   }

   /**
    * @param pType pType value to set.
    */
   public void setType(int pType)
   {
      mType = pType;
   }

   /**
    * @return mAllUsersPrivilege value
    */
   public boolean isAllUsersPrivilege()
   {
      return mAllUsersPrivilege;
   }

   
   /**
    * @param pAllUsersPrivilege mAllUsersPrivilege value to set.
    */
   public void setAllUsersPrivilege(boolean pAllUsersPrivilege)
   {
      mAllUsersPrivilege = pAllUsersPrivilege;
   }
   
   
   /**
    * @return mAllResourcesPrivilege value
    */
   public boolean isAllResourcesPrivilege()
   {
      return mAllResourcesPrivilege;
   }

   /**
    * @param pAllHostsPrivilege mAllResourcesPrivilege value to set.
    */
   public void setAllResourcesPrivilege(boolean pAllHostsPrivilege)
   {
      mAllResourcesPrivilege = pAllHostsPrivilege;
   }

   /**
    * Provides basic view of the <code>DelegatedRole</code> object.
    * 
    * @return String view of the <code>DelegatedRole</code>.
    */
   @Override
   public String toString()
   {
      return getDisplayName();
   }
}
