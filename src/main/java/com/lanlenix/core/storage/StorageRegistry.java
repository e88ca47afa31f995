package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URI;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class StorageRegistry {

	private static final CoreLogger log = new CoreLogger();
	public static final String policyPackage="com.lanlenix.policy";
	private static StorageRegistry instance=null;

	//map to help check for external type names S
	private HashMap typeNameFlags=new HashMap();
	//map to help check for external type names E
	
	//classNameMap is used for fast lookups, Class by name or reverse S
	private HashMap classNameMap=new HashMap();
	//classNameMap is used for fast lookups, Class by name or reverse E
	
	//field name to column binding map per entity class, filled from NameProvider S
	private HashMap entityFieldMap=new HashMap();
	//field name to column binding map per entity class, filled from NameProvider E
	
	private HashMap sharedCache=new HashMap();
	
	//descriptor tables mapping Entitys by class name S
	private static Hashtable entityDescriptors=new Hashtable();
	//descriptor tables mapping Entitys by class name E
	
	private static Vector pendingList=new Vector();

	//alias map S
	private static Hashtable aliases=new Hashtable();
	//alias map E

	//aliasname map S
	private static Hashtable keyNames=new Hashtable();
	//aliasname map E

	//types S
	private static final String booleanType="boolean";
	private static final String byteType="byte";
	private static final String base64Type="base64";
	private static final String charType="char";
	private static final String shortType="short";
	private static final String integerType="integer";
	private static final String longType="long";
	private static final String floatType="float";
	private static final String doubleType="double";
	private static final String stringType="string";
	private static final String mapType="map";
	private static final String listType="list";
	private static final String setType="set";
	private static final String timeType="time";
	private static final String inetAddressType="inetaddress";
	private static final String uriType="uri";
	private static final String valuePairType="valuepair";
	private static final String lcpMapListType="lcpmaplist";
	//types E

	//entity blacklist words S
	private Hashtable reservedNames=new Hashtable();
	private void initReservedNames(){
		reservedNames.put("mStorageKey", new Object());
		reservedNames.put("mStorageName", new Object());
		reservedNames.put("mOldRevision", new Object());
		reservedNames.put("mNewRevision", new Object());
		reservedNames.put("mTransactionKey", new Object());
	}
	public Hashtable getReservedNames(){
		return reservedNames;
	}
	//entity blacklist words E
	
	//registered entitys map S
	//stores what keys and what secondary indexes are set for registered classes S
	private Hashtable keyIndexes=new Hashtable();
	//registered class map
	private Hashtable registeredClasses=new Hashtable();
	//stores what keys and what secondary indexes are set for registered classes E
	//registered entitys map E
	
	//registered secondary indexes B
	private Hashtable secondaryIndexes=new Hashtable();
	//registered secondary indexes E
	
	//entity callback events S
	//constants for all possible entity callback S
	private static final String entityLoadedMethodName="entityLoaded";
	//constants for all possible entity callback E
	
	//entityLoaded method reference S
	//here we'll hold a reference to the entityLoaded method for all registerd classes S 
	private Hashtable entityLoadedMethods=new Hashtable();
	//here we'll hold a reference to the entityLoaded method for all registerd classes E
	//entityLoaded method reference E
	//entity callback events E

	private StorageRegistry(){
		initReservedNames();

		//primitive types S
		mapNameToClass(booleanType, boolean.class);
		mapNameToClass(booleanType, Boolean.class);
		mapNameToClass(byteType, byte.class);
		mapNameToClass(byteType, Byte.class);
		mapNameToClass(base64Type, byte[].class);
		mapNameToClass(charType, char.class);
		mapNameToClass(charType, Character.class);
		mapNameToClass(shortType, short.class);
		mapNameToClass(shortType, Short.class);
		mapNameToClass(integerType, int.class);
		mapNameToClass(integerType, Integer.class);
		mapNameToClass(longType, long.class);
		mapNameToClass(longType, Long.class);
		mapNameToClass(doubleType, double.class);
		mapNameToClass(doubleType, Double.class);
		mapNameToClass(stringType, String.class);
		mapNameToClass(mapType, Map.class);
		mapNameToClass(listType, List.class);
		mapNameToClass(setType, Set.class);
		mapNameToClass(timeType, Date.class);
		mapNameToClass(inetAddressType, InetAddress.class);
		mapNameToClass(uriType, URI.class);

		//primitive name types S
		addTypeName(booleanType);
		addTypeName(byteType);
		addTypeName(byteType);
		addTypeName(base64Type);
		addTypeName(charType);
		addTypeName(shortType);
		addTypeName(integerType);
		addTypeName(longType);
		addTypeName(floatType);
		addTypeName(doubleType);
		addTypeName(stringType);
		addTypeName(mapType);
		addTypeName(listType);
		addTypeName(setType);
		addTypeName(timeType);
		addTypeName(inetAddressType);
		addTypeName(uriType);
		
		// These two names are accepted as type names but have no class mapping.
		addTypeName(valuePairType);
		addTypeName(lcpMapListType);
		//primitive name types E
		//primitive types E
	}
	
	/**
	 * The singleton is created lazily without synchronization, so concurrent first calls can build
	 * separate instances.
	 */
	public static StorageRegistry getInstance(){
		try{
			if(instance  ==  null){
				instance  =  new StorageRegistry();
			}
			return instance;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	
	public void addTypeName(String typeName){
		typeNameFlags.put(typeName, new Boolean(true));
	}
	
	public boolean hasTypeName(String typeName){
		try{
			if(typeNameFlags.get(typeName) != null)
				return true;
			return false;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

//classes and classes mapping S
	public void registerClass(String className, Class cls) throws Exception {
		try{
			//make sure entity or name isn't already registered S
			try{
				// The name lookup lower-cases the name, matching how mapNameToClass stores it.
				if(getClassByName(className)  !=  null
					|| getNameByClass(cls)  !=  null){
					throw new Exception("unable to register class " + cls + " with name " +
							className + ", name or class is already registered!");
				}
			}catch(Exception ex){
				throw ex;
			}
			//make sure entity or name isn't already registered E
			try{
				// The class is marked registered before the entity checks run, so a failure in
				// registerEntity leaves it in registeredClasses and in the name map.
				registeredClasses.put(cls, new Object());
				mapNameToClass(className,cls);
				// registerEntity needs the name mapping from the line above, because
				// resolveStoragePath looks the class up by that name.
				registerEntity(cls);
				if(implementsInterface(cls ,NameProvider.class)){
					// Field mappings read the descriptor that registerEntity stored, so this must
					// come after it.
					registerFieldMappings(cls);
				}
			}catch(Exception ex){
				throw ex;
			}
			//callback S
			cacheEntityLoadedMethod(cls);
			//callback E
		}catch(Exception err){
			throw err;
		}
	}
	//entity callback cache entity-method mapping S
	private void cacheEntityLoadedMethod(Class cls){
		// With callbacks disabled at registration time nothing is cached, so notifyEntityLoaded
		// never calls the method even if callbacks are enabled later.
		if(StorageConfiguration.isEntityCallbacksEnabled()){
			Method[] methods=cls.getMethods();
			for(int i=0;i<methods.length;i++){
				try{
					// When several public methods share the name, as with overloads, the last one
					// seen wins; invoking it later with no arguments fails if it takes parameters.
					if(methods[i].getName().equals(entityLoadedMethodName)){
						entityLoadedMethods.put(cls , methods[i]);
					}
				}catch (IllegalArgumentException ex) {
					throw ex;
				}
			}
		}
	}
	
	//here we notify entities when loaded from storage...
	public void notifyEntityLoaded(Object entity){
		// A failing callback is logged and swallowed so loading continues; the format string only
		// uses the entity, not the error message.
		Method method=(Method)entityLoadedMethods.get(entity.getClass());
		try{
			if(method  !=  null){
				method.invoke(entity, null);
			}
		}catch (IllegalAccessException err){
			log.messageSink.error("Could not invoke entityLoaded on entity with key {0}", new Object[]{entity,err.getMessage()});
		}catch (IllegalArgumentException err){
			log.messageSink.error("Could not invoke entityLoaded on entity with key {0}", new Object[]{entity,err.getMessage()});
		}catch (InvocationTargetException err){
			log.messageSink.error("Could not invoke entityLoaded on entity with key {0}", new Object[]{entity,err.getMessage()});
		}
	}
	//entity callback cache entity-method mapping E
	public void registerClassWithKeys(String className, Class cls,  int[] keys) throws Exception{
		this.registerClass(className, cls);
		Hashtable idMap=new Hashtable();
		for(int i=0;i<keys.length;i++){
			idMap.put(new Integer(keys[i]), new Object());
		}
		this.keyIndexes.put(cls, idMap);
		// Classes registered this way get an empty secondary map, so isSecondaryIndexed returns
		// false for every column and the descriptor has no "/" part.
		this.secondaryIndexes.put(cls,new Hashtable());
	}

	public void registerClassWithKeyAndIndexes(String className, Class cls, int[] keys, int[] secondaryIndex) throws Exception{
		this.registerClass(className, cls);
		//add key indexes S
		Hashtable idMap=new Hashtable();
		for(int i=0;i<keys.length;i++){
			idMap.put(new Integer(keys[i]), new Object());
		}
		this.keyIndexes.put(cls, idMap);
		//add key indexes E
		//add secondary indexes S
		Hashtable indexMap=new Hashtable();
		for(int i=0;i<secondaryIndex.length;i++){
			indexMap.put(new Integer(secondaryIndex[i]), new Object());
		}
		this.secondaryIndexes.put(cls, indexMap);
		//add secondary indexes E
	}
	
	//here we determine if the given column position is a key index
	public boolean isKeyIndexed(Class cls,int indexPos){
		//check if key indexes are set for class S
		Hashtable indexes=(Hashtable)this.keyIndexes.get(cls);
		//check if key indexes are set for class E
		try{
			// A class registered without keys treats every column as a key, while a class
			// registered with an empty key array treats none as a key.
			if(indexes  ==  null){
				return true;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		//if empty for some reason
		try{
			if(indexes.keySet().size()  ==  0){
				return false;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}

		try{
			// Position 0 in the key set acts as a wildcard, so registering keys {0} marks every
			// column, not just the first.
			if(indexes.get(new Integer(0))  !=  null){ //'*' all indexed
				return true;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		try{
			return indexes.get(new Integer(indexPos))  !=  null;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

	//here we determine if the given column position is a secondary index
	public boolean isSecondaryIndexed(Class cls,int indexPos){
		//check if key indexes are set for class S
		Hashtable indexes=(Hashtable)this.secondaryIndexes.get(cls);
		//check if key indexes are set for class E
		//could be entity lacks index declararation, all indexed in that case
		try{
			// Same rule as key indexes: no map means all indexed, an empty map means none, and
			// position 0 means all.
			if(indexes  ==  null){
				return true;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		//if empty for some reason
		try{
			if(indexes.keySet().size()  ==  0){
				return false;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}

		try{
			if(indexes.get(new Integer(0))  !=  null){ //'*' all indexed
				return true;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		try{
			return indexes.get(new Integer(indexPos))  !=  null;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

	public String getIndexDescriptor(Class cls){
		String secondaryDescriptor=null;
		//check secondary index map for descriptor S
		Hashtable secondaryIndexMap=(Hashtable)this.secondaryIndexes.get(cls);
		try{
			if(secondaryIndexMap  !=  null){
				// An empty secondary map gives "", which the final step treats as no secondary
				// part, so the result is the key descriptor alone.
				if(secondaryIndexMap.keySet().size()  ==  0){
					secondaryDescriptor="";
				}else if(secondaryIndexMap.get(new Integer(0))  ==  null){
					String tempDescriptor="";
					Iterator keysIterator=secondaryIndexMap.keySet().iterator();
					while(keysIterator.hasNext()){
						// Each key is prepended, so the text ends with a trailing comma that the
						// substring below drops; keys {2,5} give "5,2," then "5,2" or "2,5"
						// depending on Hashtable iteration order, which is not sorted.
						tempDescriptor=((Integer)keysIterator.next()).intValue()+","+tempDescriptor;
					}
					secondaryDescriptor=tempDescriptor.substring(0, tempDescriptor.length()-1);
				}else{
					secondaryDescriptor="*";
				}
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		//check secondary index map for descriptor E
		//check primary key index for descriptor S
		String primaryKeyDescriptor=null;
		Hashtable primaryKeyIndexMap=(Hashtable)this.keyIndexes.get(cls);
		try{
			// Without a key map there is no descriptor at all, even if secondary indexes are
			// registered.
			if(primaryKeyIndexMap  ==  null){
				return null;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		try{
			if(primaryKeyIndexMap.keySet().size()  ==  0){
				// A key map that is present but empty yields "-" here, the same marker returned
				// when no key descriptor was built.
				primaryKeyDescriptor="-";
			}else if(primaryKeyIndexMap.get(new Integer(0))  ==  null){
				String tempDescriptor="";
				Iterator keysIterator=primaryKeyIndexMap.keySet().iterator();
				while(keysIterator.hasNext()){
					tempDescriptor=((Integer)keysIterator.next()).intValue()+","+tempDescriptor;
				}
				primaryKeyDescriptor=tempDescriptor.substring(0, tempDescriptor.length()-1);
			}else{
				primaryKeyDescriptor="*";
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		//check primary key index for descriptor E

		try{
			if(primaryKeyDescriptor  ==  null){
				return "-";
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
		try{
			if(secondaryDescriptor  !=  null && secondaryDescriptor.length()>0){
				return primaryKeyDescriptor+"/"+secondaryDescriptor;
			}else{
				return primaryKeyDescriptor;
			}
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	
	private void registerFieldMappings(Class cls) throws Exception{
		//populate field names here
		Hashtable fieldMap=new Hashtable();
		for(int scopes=0;scopes<EncryptedValueCodec.SCOPE_NAMES.length;scopes++){
			String scope=EncryptedValueCodec.SCOPE_NAMES[scopes];
			try {
				// A fresh instance is created for every scope; an instantiation failure is printed
				// and that scope is skipped rather than aborting registration.
				String[] selectedNames=((NameProvider)cls.newInstance()).getNames(scopes);
				if(selectedNames  !=  null){
					//populate mapping from new instance S
					for(int i=0;i<selectedNames.length;i++){
						TableHolder holder=getEntityDescriptor(cls.getName());
						// Names are looked up among storable fields first, then among mappable
						// ones; names matching neither are ignored, and a later scope overwrites
						// an earlier binding for the same field.
						Field f=(Field)holder.getPrimary().get(selectedNames[i]);
						if(f  ==  null){
							f=(Field)holder.getSecondary().get(selectedNames[i]);
						}
						if(f  !=  null){
							fieldMap.put(f.getName(), new FieldBinding(f, scope));
						}
					}
					//populate mapping from new instance E
				}
			} catch (InstantiationException err) {
				err.printStackTrace();
			} catch (IllegalAccessException err) {
				err.printStackTrace();
			}
		}
		// Classes with no resolved names get no entry, so getColumnName returns null for all their
		// fields.
		if(fieldMap.size()>0)
			entityFieldMap.put(cls.getName(), fieldMap);
	}
	
	public String getColumnName(Class cls,Field f){
		Hashtable fieldMap=(Hashtable)entityFieldMap.get(cls.getName());
		if(fieldMap  !=  null){
			FieldBinding binding=(FieldBinding)fieldMap.get(f.getName());
			try{
				if(binding  !=  null){
					return binding.getAlias();
				}
			}catch (IllegalArgumentException ex) {
				throw ex;
			}
		}
		return null;
	}
	
	private void mapNameToClass(String name, Class cls){
		// Both directions share one map: names are lower-cased keys and Class objects are keys for
		// the reverse lookup. A type name mapped to two classes keeps only the last, so "boolean"
		// resolves to Boolean.class while both classes resolve back to "boolean".
		classNameMap.put(name.toLowerCase(), cls);
		classNameMap.put(cls, name.toLowerCase());
	}
	
	public Class getClassByName(String name){
		try{
			if(classNameMap.get(name.toLowerCase())  !=  null)
				return (Class)classNameMap.get(name.toLowerCase());
			else
				return null;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	
	public String getNameByClass(Class cls){
		try{
			if(classNameMap.get(cls)  !=  null)
				return (String)classNameMap.get(cls);
			else
				return null;
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	
	public Set getRegisteredNames(){
		return classNameMap.keySet();
	}
//classes and classes mapping E

	public boolean isMappableField(Field field) {
		try{
			try{
				/*Modifier.STATIC*/
				if(Modifier.isStatic(field.getModifiers()))
					return false;
				/*Modifier.STATIC*/
				try{
					if(field.getType()  !=  int.class
							&& field.getType()  !=  short.class
							&& field.getType()  !=  Short.class
							&& field.getType()  !=  boolean.class
							&& field.getType()  !=  byte.class
							&& field.getType()  !=  char.class
							&& field.getType()  !=  long.class
							&& field.getType()  !=  float.class
							&& field.getType()  !=  double.class
							&& field.getType()  !=  int.class
							&& field.getType()  !=  Integer.class
							&& field.getType()  !=  Boolean.class
							&& field.getType()  !=  Byte.class
							&& field.getType()  !=  Character.class
							&& field.getType()  !=  Long.class
							&& field.getType()  !=  Float.class
							&& field.getType()  !=  Double.class
							&& field.getType()  !=  String.class
							&& field.getType()  !=  Enumeration.class
							&& field.getType()  !=  byte[].class
							&& field.getType()  !=  Vector.class
							&& field.getType()  !=  StorageRecord.class
							&& !fieldTypeImplements(field,List.class)
							&& !fieldTypeImplements(field,Set.class)
							&& !fieldTypeImplements(field,Map.class)
							&& !fieldTypeImplements(field,StorageResettable.class)
							&& field.getType()  !=  InetAddress.class
							&& field.getType()  !=  java.util.Date.class
							&& field.getType()  !=  URI.class){ //unsupported
						try{
							// Types outside the fixed list are accepted only if they implement
							// StorageRecord somewhere in their class chain.
							if(!isSerializableEntity(field.getType()))
								return false; 
						}catch(IllegalArgumentException err){
							throw err;
						}
					}
				}catch(IllegalArgumentException err){
					throw err;
				}
			}catch(IllegalArgumentException err){
				throw err;
			}
		}catch(IllegalArgumentException err){
			throw err;
		}
		return true;
	}

	public boolean isStorableField(Field field) {
		try{
			/*Modifier.TRANSIENT*/
			if(Modifier.isTransient(field.getModifiers())){
				return false;
			}
			/*Modifier.TRANSIENT*/
			try{
				if(!Modifier.isStatic(field.getModifiers())){
					try{
						if(field.getType()  !=  int.class
							&& field.getType()  !=  short.class
							&& field.getType()  !=  Short.class
							&& field.getType()  !=  boolean.class
							&& field.getType()  !=  byte.class
							&& field.getType()  !=  char.class
							&& field.getType()  !=  long.class
							&& field.getType()  !=  float.class
							&& field.getType()  !=  double.class
							&& field.getType()  !=  int.class
							&& field.getType()  !=  Integer.class
							&& field.getType()  !=  Boolean.class
							&& field.getType()  !=  Byte.class
							&& field.getType()  !=  Character.class
							&& field.getType()  !=  Long.class
							&& field.getType()  !=  Float.class
							&& field.getType()  !=  Double.class
							&& field.getType()  !=  String.class
							&& field.getType()  !=  Enumeration.class
							&& field.getType()  !=  byte[].class
							&& field.getType()  !=  Vector.class
							&& field.getType()  !=  StorageRecord.class
							&& !fieldTypeImplements(field,List.class)
							&& !fieldTypeImplements(field,Set.class)
							&& !fieldTypeImplements(field,Map.class)
							&& !fieldTypeImplements(field,StorageResettable.class)
							&& field.getType()  !=  InetAddress.class
							&& field.getType()  !=  java.util.Date.class
							&& field.getType()  !=  URI.class){ //unsupported
							try{
								if(!isSerializableEntity(field.getType())){
									return false; 
								}
							}catch(IllegalArgumentException err){
								throw err;
							}
						}
					}catch(IllegalArgumentException err){
						throw err;
					}
				}else{
					//static fields are never stored
					return false;
				}
			}catch(IllegalArgumentException err){
				throw err;
			}
		}catch(IllegalArgumentException err){
			throw err;
		}
		return true;
	}
	
	public boolean isSerializableEntity(Class cls){
		return implementsInterface(cls,StorageRecord.class);
	}
	
	public boolean isEmbeddableEntity(Class cls){
		return implementsInterface(cls,Credentials2.class);
	}
	
	public boolean fieldTypeImplements(Field field,Class interfaceClass){
		return implementsInterface(field.getType(), interfaceClass);
	}
	
	public boolean implementsInterface(Class cls,Class interfaceClass){
		// The type itself and the interfaces of each class in the chain, including their
		// super-interfaces, are compared.
		if(cls  ==  interfaceClass){
			return true;
		}
		while(cls  !=  null
				&& cls  !=  java.lang.Object.class){
			Class[] interfaces=cls.getInterfaces();
			for(int i=0;i<interfaces.length;i++){
				try{
					if(interfaceClass.isAssignableFrom(interfaces[i])){
						return true;
					}
				}catch (IllegalArgumentException ex) {
					throw ex;
				}
			}
			cls=cls.getSuperclass();
		}
		return false;
	}

//entity descriptors S
	public void putEntityDescriptor(TableHolder holder, String storesFileName){
		entityDescriptors.put(storesFileName, holder);
	}
	public TableHolder getEntityDescriptor(String storesFileName){
		return  (TableHolder)entityDescriptors.get(storesFileName);
	}
	/**
	 * Clears the static descriptor, alias and key-name tables only; class registrations, key
	 * indexes and field bindings stay in place.
	 */
	public void reset(){
		//descriptor tables mapping Entitys by class name S
		entityDescriptors=new Hashtable();
		//descriptor tables mapping Entitys by class name E
		//alias map S
		aliases=new Hashtable();
		//alias map E
		//aliasname map S
		keyNames=new Hashtable();
		//aliasname map E
	}
//entity descriptors E

//aliases
	public void putAlias(String entityName, String alias){
		try {
			aliases.put(entityName, alias);
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	public String getAlias(String entityName){
		try{
			return (String)aliases.get(entityName);
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
//aliases
	
//key names 
	//key alias names 
	public void putKeyName(Object key, String name){
		keyNames.put(key, name);
	}
	public Hashtable getKeyNames(){
		return keyNames;
	}
	public String getKeyName(Object key){
		try{
			return (String)keyNames.get(key);
		}catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
//key names

	private void registerEntity(Class cls) throws StorageException {
		//register entity name now
		if(getInstance().getAlias(cls.getName())  !=  null){
			return;
		}
		//throw error if no empty constructor provided
		if(!hasDefaultConstructor(cls)){
			String errMsg="failed to register entity, storable entity " + cls.getName() + " is missing required default constructor";
			log.messageSink.error(errMsg);
			throw new StorageException(new Exception(errMsg));
		}
		
		TableHolder holder=new TableHolder();
		// Primary fields are the storable ones, secondary the mappable ones; both tables include
		// inherited fields.
		holder.setPrimary(collectFields(cls,true));
		holder.setSecondary(collectFields(cls,false));
		getInstance().putEntityDescriptor(holder,cls.getName());

		//get the storage name for this storable entity
		String policy=resolveStoragePath(cls);
		if(policy  !=  null){
			getInstance().putAlias(cls.getName(), policy);
		}
		// Storage path maps both ways: class name to path in aliases, and path to class name in
		// keyNames.
		if(policy  !=  null)
			getInstance().putKeyName(policy, cls.getName());
	}
	
	private boolean hasDefaultConstructor(Class cls){
		for(int i=0;i<cls.getConstructors().length;i++){
			try{
				if(cls.getConstructors()[i].getParameterTypes().length == 0){
					return true;
				}
			}catch (IllegalArgumentException ex) {
				throw ex;
			}
		}
		return false;
	}

	public String resolveStoragePath(Class cls){
		try{
			if(getInstance().getNameByClass(cls)  ==  null){
				String msg="class " + cls + " could not be resolved, add entity in appropriate RegisterEntity class";
				log.messageSink.error(msg);
				System.err.println(msg);
				return null;
			}else{
				return buildPolicyPath(getInstance().getNameByClass(cls));
			}
		}catch(StorageException err){
			log.messageSink.error("got no storage path for entity "+cls);
		}
		return null;
	}
	
	public synchronized String buildPolicyPath(String storesFileName) throws StorageException{
		// The path is the policy package plus the lower-cased name, for example "Account" gives
		// "com.lanlenix.policy.account".
		return policyPackage+"."+storesFileName.toLowerCase();
	}

	private Hashtable collectFields(Class cls, boolean primary) throws StorageException{
		Hashtable table=null;
		if(table  ==  null){
			table=new Hashtable(cls.getDeclaredFields().length);
		}else{
			return table;
		}
		while(cls  !=  null
			&& cls  !=  java.lang.Object.class){
			//collect declared fields (also private)
			for(int i=0;i<cls.getDeclaredFields().length;i++){
				try{
					//collect primary fields only S
					try{
						if(primary){
							try{
								if(getInstance().isStorableField(cls.getDeclaredFields()[i])){
									try{
										// Reserved member names are rejected in every class except
										// SuperStorageEntity, including fields inherited from
										// other superclasses.
										if(!((cls  ==  SuperStorageEntity.class))) //reserved names are allowed in SuperStorageEntity
											if(getReservedNames().get(cls.getDeclaredFields()[i].getName()) !=  null)
												throw new StorageException("entity reslover " + getInstance().getNameByClass(cls) + ", the member variable \"" +
																				cls.getDeclaredFields()[i].getName() + "\" is reserved!");
									}catch (StorageException ex) {
										throw ex;
									}
									// Fields are keyed by simple name, so a superclass field with
									// the same name as a subclass field overwrites it in the
									// table.
									table.put(cls.getDeclaredFields()[i].getName(), cls.getDeclaredFields()[i]);
								}
							}catch (StorageException ex) {
								throw ex;
							}
						}else{
							//just collect mappable fields
							if(getInstance().isMappableField(cls.getDeclaredFields()[i])){
								table.put(cls.getDeclaredFields()[i].getName(), cls.getDeclaredFields()[i]);
							}
						}
						//collect primary fields only E
					}catch(StorageException error){
						throw error;
					}
				}catch(StorageException err){
					throw  err;
				}
			}
			//collect fields from class extension also
			cls=cls.getSuperclass();
		}
		return table;
	}

	public Hashtable getRegisteredClasses() {
		return registeredClasses;
	}
}
