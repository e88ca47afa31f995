package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Walks the stored user accounts, starting at the given position. The users are read when the
 * iterator is made, so users stored afterwards are not visited.
 */
public class UserIterator implements Iterator<User> {

    private final Vector users;
    private int position;

    /**
     * @param start the position of the first user visited (0 for all)
     */
    public UserIterator(int start) throws StorageException {
        // A snapshot: users stored or removed afterwards do not change the walk.
        users = SearchRuleStore.getInstance().findAllOfClass(User.class);
        // A negative start walks from the first user; a start past the end walks none.
        position = Math.max(0, start);
    }

    @Override
    public boolean hasNext() {
        return position < users.size();
    }

    @Override
    public User next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return (User) users.get(position++);
    }

    /**
     * Counts every user read, those before the start included.
     */
    public int size() {
        return users.size();
    }
}
