/*
 * Adapts the entries already collected by an OpenDS internal search operation to a JNDI
 * NamingEnumeration of SearchResult objects, converting each entry only when next is called.
 */
package com.lanlenix.core.storage;

import java.util.Iterator;

import javax.naming.NamingEnumeration;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

import org.opends.messages.Message;
import org.opends.server.protocols.internal.InternalSearchOperation;
import org.opends.server.types.Attribute;
import org.opends.server.types.CancelRequest;
import org.opends.server.types.SearchResultEntry;

final class SearchResultEnumeration
    implements NamingEnumeration<SearchResult>
  {

    private final InternalSearchOperation operation;
    private final Iterator<SearchResultEntry> entryIterator;

    public SearchResultEnumeration(InternalSearchOperation operation)
    {
      this.operation = operation;
      entryIterator = this.operation.getSearchEntries().iterator();
    }

    @Override
    public final void close()
    {

      // Closing aborts the underlying operation with a cancel request rather than just dropping
      // the iterator.
      operation.abort(new CancelRequest(false,
              Message.raw("NamingEnumeration.close() invoked.", new Object[0])));
    }

    @Override
    public final boolean hasMore()
    {

      return entryIterator.hasNext();
    }

    @Override
    public final boolean hasMoreElements()
    {

      return hasMore();
    }

    @Override
    public final SearchResult next()
    {
      int i = StorageException.bailOutFlag;

      // Throws NoSuchElementException when no entries remain, as Iterator.next does.
      SearchResultEntry entry = entryIterator.next();

      // The true argument makes attribute IDs case-insensitive. Each attribute contributes only
      // its first value, and an attribute with no values makes iterator().next() throw.
      BasicAttributes attributes = new BasicAttributes(true);
      for (Attribute attribute : entry.getAttributes())
      {
        attributes.put(attribute.getName(), attribute.iterator().next());
        if(i != 0) break;
      }

      // The DN is given in normalized form and the class name is null.
      return new SearchResult(entry.getDN().toNormalizedString(), null,
          attributes);
    }

    @Override
    public final SearchResult nextElement()
    {

      return next();
    }
  }
