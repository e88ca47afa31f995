package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.StorageError;
import com.lanlenix.mid.controller.oath.persistence.SessionManager;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * TokenIterator over the OATH_TOKEN table that reads pageSize tokens per query, ordered by id.
 */
public class TokenCursor implements TokenIterator<OATHTokenEntity>
{
    private static final int DEFAULT_PAGE = 100;

    private final OATHStorage storage;

    private final int pageSize;

    private final LinkedList<OATHTokenEntity> page = new LinkedList<OATHTokenEntity>();

    private Long lastId = null;

    private boolean exhausted = false;

    private final long size;

    public TokenCursor(final OATHStorage storage, final Integer pageSize) throws OathStorageException
    {
        this.storage = storage;
        // A null, zero or negative page size falls back to DEFAULT_PAGE.
        this.pageSize = (null == pageSize || pageSize.intValue() <= 0) ? DEFAULT_PAGE : pageSize.intValue();
        Session session = null;
        try
        {
            session = SessionManager.getInstance().openSession();
            // Counted once, so size() does not follow rows added or deleted while iterating.
            Number count = (Number) session.createQuery("select count(*) from " + OATHTokenEntity.class.getName()).uniqueResult();
            size = count.longValue();
        }
        catch (HibernateException e)
        {
            throw new OathStorageException(StorageError.FAILED_QUERY, e);
        }
        finally
        {
            if (null != session)
            {
                session.close();
            }
        }
    }

    public OATHStorage getStorage()
    {
        return storage;
    }

    @Override
    public long size()
    {
        return size;
    }

    @SuppressWarnings("unchecked")
    private void fill() throws OathStorageException
    {
        Session session = null;
        try
        {
            session = SessionManager.getInstance().openSession();
            // Each page starts after the last id read rather than at an offset, so rows deleted
            // between pages do not make later rows skip or repeat.
            String query = "from " + OATHTokenEntity.class.getName() + " t"
                + (null == lastId ? "" : " where t.id > :last") + " order by t.id";
            org.hibernate.Query q = session.createQuery(query).setMaxResults(pageSize);
            if (null != lastId)
            {
                q.setParameter("last", lastId);
            }
            List<OATHTokenEntity> rows = q.list();
            // The session is closed right after the read, so the returned entities are detached.
            page.addAll(rows);
            // A short page ends the iteration without another query. A full last page costs one
            // extra query, which then comes back empty.
            if (rows.size() < pageSize)
            {
                exhausted = true;
            }
            if (!rows.isEmpty())
            {
                // Moves only when rows came back, so an empty page leaves the position unchanged.
                lastId = rows.get(rows.size() - 1).getId();
            }
        }
        catch (HibernateException e)
        {
            throw new OathStorageException(StorageError.FAILED_QUERY, e);
        }
        finally
        {
            if (null != session)
            {
                session.close();
            }
        }
    }

    @Override
    public boolean hasNext() throws OathStorageException
    {
        // Queries only when the buffered page is used up and more rows may exist.
        if (page.isEmpty() && !exhausted)
        {
            fill();
        }
        return !page.isEmpty();
    }

    @Override
    public OATHTokenEntity next() throws OathStorageException
    {
        if (!hasNext())
        {
            // Unchecked; reached only when next() is called without a remaining token.
            throw new NoSuchElementException();
        }
        return page.removeFirst();
    }
}
