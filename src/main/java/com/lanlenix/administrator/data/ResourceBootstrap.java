package com.lanlenix.administrator.data;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.resource.ASResourceRoot;
import com.lanlenix.mvpnms.controller.resource.CustomResourceRoot;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;
import com.lanlenix.mvpnms.controller.resource.TunnelResourceRoot;
import com.lanlenix.mvpnms.controller.resource.WebResourceRoot;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Startup helpers that bring stored resources in line with their resource roots and keep the
 * Access Point root's wa/auth and wa/auth? entries in place.
 */
public class ResourceBootstrap
{
    private static final CoreLogger log = new CoreLogger();

    /**
     * Find a resource based on its key.
     * 
     * @param uri
     * @param resources
     */
    private static Resource findResource(String uri, Vector resources)
    {
        // Linear scan by key; the first match wins, so duplicate keys return the earliest one in
        // vector order, and no match or an empty vector gives null.
        for(Iterator i = resources.iterator(); i.hasNext();)
        {
            Resource r = (Resource)i.next();
            if(r.getKey().equals(uri))
            {
                return r;
            }
        }
        return null;
    }

    /**
     * Sync the resources belonging to a resource root with the root. If the name
     * of a container resource changes, its contents should be updated too.
     * 
     * @param root
     * @param resources
     * @throws StorageException
     */
    private static void syncRootResources(ResourceRoot root, Vector resources)
            throws StorageException
    {
        // A root without a container skips this, but its member resources are still renamed in the
        // loop below.
        if(root.getContainer() != null)
        {
            root.getContainer().setRootName(root.getName());
        }
        for(Iterator i = resources.iterator(); i.hasNext();)
        {
            Resource r = (Resource)i.next();
            try
            {
                // A resource belongs to the root if it points at the root key or is the root's own
                // resource, so the root resource is renamed even when its root key is null.
                if((r.getRootKey() != null && r.getRootKey().equals(root.getKey()))
                        || (r.getKey().equals(root.getResourceKey())))
                {
                    /* This resource belongs to root */
                    r.setRootName(root.getName());
                    r.persist();
                }
            }
            catch(StorageException ex)
            {
                // Rethrowing stops the loop, so resources after a failing one keep their old root
                // name while earlier ones stay persisted.
                throw ex;
            }
        }
    }

    /**
     * Sync all resource root-resourcs relationships.
     * 
     * @throws StorageException
     */
    private static void syncAllRoots() throws StorageException
    {
        // Every resource is loaded once and shared across all roots, so each root scans the full
        // list.
        final Vector resources = SearchRuleStore.getInstance().getAll(Resource.class);
        final Vector resRoots = SearchRuleStore.getInstance().getAll(ASResourceRoot.class);
        // Roots of all four types are gathered into one vector; only Access Point roots get the
        // extra update and save.
        resRoots.addAll(SearchRuleStore.getInstance().getAll(WebResourceRoot.class));
        resRoots.addAll(SearchRuleStore.getInstance().getAll(TunnelResourceRoot.class));
        resRoots.addAll(SearchRuleStore.getInstance().getAll(CustomResourceRoot.class));
        for(Iterator i = resRoots.iterator(); i.hasNext();)
        {
            ResourceRoot root = (ResourceRoot)i.next();
            if(root instanceof ASResourceRoot)
            {
                // The result is discarded, so this lookup has no effect on the sync.
                findResource(root.getResourceKey(), resources);
                try
                {
                    ResourceManager.getInstance().updateAccessRoot(
                            (ASResourceRoot)root
                    );
                    ResourceManager.getInstance().saveRoot(root);
                }
                catch(StorageException ex)
                {
                    // Only error code 1 from the update or save is tolerated; any other code
                    // aborts the whole sync, leaving later roots unsynced.
                    if(ex.getErrorCode() != 1)
                    {
                        throw ex;
                    }
                    /*
                     * Error code 1 is ignored; the resources of this root
                     * are still synced below
                     */
                }
            }
            syncRootResources(root, resources);
        }
    }

    /**
     * Sanity check on config. Make sure the single resource root of type
     * Access Point has a resource wa/auth?, logging a warning if there is not
     * exactly one such root.
     * 
     * @throws Throwable
     */
    @SuppressWarnings("unchecked")
    private static void ensureAuthResource() throws Throwable
    {
        List<ASResourceRoot> resources = ASResourceRoot
                .findAll(ASResourceRoot.class);
        // Zero or several Access Point roots only log a warning and return, so no wa/auth?
        // resource is created in either case.
        if(resources.size() != 1)
        {
            log.messageSink.warn(
                    "Unexpected number of Access Point resource roots, "
                            + resources.size());
            return;
        }
        ASResourceRoot ar = resources.get(0);
        ResourceRoot root = ResourceManager.getInstance().getResourceRoot(ar.getKey());
        Resource resourceAuth = null;
        Vector resourcesA = root.getResources();
        if(resourcesA != null && resourcesA.size() > 0)
        {
            Iterator r = resourcesA.iterator();
            Resource res = null;
            while(r.hasNext())
            {
                res = (Resource)r.next();
                // URIs are compared case-insensitively, so "WA/AUTH" is treated as wa/auth and
                // gets protected too.
                if(res.getPath().equalsIgnoreCase("wa/auth"))
                {
                    if(!res.isProtected())
                    {
                        /*
                         * Protect wa/auth
                         */
                        res.setProtected(true);
                        res.persist();
                    }
                    // wa/auth is exact, so it can never also match wa/auth?; the continue only
                    // skips that check.
                    continue;
                }
                else if(res.getPath().equalsIgnoreCase("wa/auth?"))
                {
                    resourceAuth = res;
                }
            }
        }
        if(resourceAuth == null)
        {
            Resource r;
            /*
             * The wa/auth? resource do not exist, add a new one with default
             * settings
             */
            r = new Resource("wa/auth?", root.getKey());
            // The new wa/auth? is flagged as a system path and left unprotected and non-inherited,
            // after defaults, so those defaults cannot override these flags.
            r.setSystemPath(true);
            r.applyDefaults();
            r.setInherited(false);
            r.setProtected(false);
            root.addResource(r, false);

        }
    }

    /**
     * Perform a sync all on the resources.
     * 
     * @throws StorageException
     */
    public static void initResources() throws StorageException
    {
        syncAllRoots();
    }

    /**
     * Make sure the access point resource root has a wa/auth? resource.
     * 
     * @throws Throwable
     */
    public static void ensureAuth() throws Throwable
    {
        ensureAuthResource();
    }

    /**
     * Remove the system resource path from a wa/auth? resource of an access
     * point resource root.
     */
    public static void removeSystemResourcePath() throws StorageException
    {
        Resource rAuth = null;
        List resources = Resource.findAll(Resource.class);
        if(resources != null && resources.size() > 0)
        {
            for(int i = 0; i < resources.size(); ++i)
            {
                Resource r = (Resource)resources.get(i);
                // Only a wa/auth? under an Access Point root is exempt from the '?' warning below;
                // one under any other root, or with no found root, is logged.
                if(r.getPath().equalsIgnoreCase("wa/auth?"))
                {
                    /*
                     * A wa/auth? resource of an access point root is
                     * remembered, others are checked below
                     */
                    ResourceRoot root = ResourceManager.getInstance()
                            .findResourceRoot(r.getRootKey());
                    if(root != null && root instanceof ASResourceRoot)
                    {
                        rAuth = r;
                        continue;
                    }
                }
                /*
                 * Log every resource URL that contains a '?'
                 */
                if(r.getPath().indexOf('?') > -1)
                {
                    ServerInfo.logWarning("Resource URL contains invalid character (?) - "
                            + r.getPath() + ", key " + r.getKey());
                }
            }
        }
        /*
         * Fix the last found wa/auth? resource
         */
        if(rAuth != null)
        {
            // If several Access Point wa/auth? resources exist, only the last in list order gets
            // its system path cleared.
            log.messageSink.logFormatted("Trying to remove system resource path with URI {0}", rAuth.getPath());
            rAuth.setSystemPath(false);
            rAuth.update();
        }
    }
}
