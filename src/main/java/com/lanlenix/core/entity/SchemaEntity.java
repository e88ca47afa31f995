/*
 * Keeps ObjectEntity objects in insertion order in a synchronized Vector. Removal uses equals and
 * drops only the first match. The iterator is the Vector's own, so changing the schema while
 * iterating can make it fail.
 */
package com.lanlenix.core.entity;

import java.util.Iterator;
import java.util.Vector;

public class SchemaEntity
{

    private Vector entities;

    public SchemaEntity(){
        entities = new Vector();
    }

    public void addEntity(ObjectEntity aEntity){
         entities.add(aEntity);
    }
    public void removeEntity(ObjectEntity aEntity){
         entities.remove(aEntity);
    }
    public Iterator iterator(){
        return entities.iterator();
    }

}
