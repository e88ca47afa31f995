package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The entity store. Every entity (StorageRecord) is kept as an entry of its class under its key,
 * with its name, its revision and the values of its non-static, non-transient fields:
 *
 * <pre>
 * &lt;entity class="buildnumber" key="Build Number" name="Build Number" revision="1"&gt;
 *   &lt;field name="mBuildNumber" type="string" value="5.6.0"/&gt;
 * &lt;/entity&gt;
 * </pre>
 *
 * Simple values are written as text; byte arrays, and any other value, as base64 (the latter in
 * Java serialization). The class is the name StorageRegistry knows the class by, else its Java
 * name. All entries are held in the configuration file (ConfigurationRegistry.getRootPath()), which
 * is rewritten after every change, or at the end of an update or upgrade. Listeners added to
 * StorageConfiguration are told of every entity added, changed or removed.
 * <p>
 * Loading an entity (store) fills the given instance from its entry; persisting writes it.
 */
public class SearchRuleStore {

	private static final CoreLogger log = new CoreLogger();

	private static SearchRuleStore instance = null;

	/**
	 * Guarded by the class lock in newKey, so keys made by different stores never share a counter
	 * value.
	 */
	private static long keyCounter = 0;

	/** entries by class name, then by key */
	private LinkedHashMap tables = new LinkedHashMap();

	/** the file the store is kept in */
	private final File file;

	/** the file content last read or written */
	private byte[] fileContent;

	/** inside an update or upgrade, writes wait for its end */
	private int batchDepth = 0;
	private boolean dirty = false;

	private boolean signatureValid = true;

	/**
	 * One stored entity.
	 */
	private static final class Entry {
		String className;
		String key;
		String name;
		String revision;
		/** field name to {type, value} */
		LinkedHashMap fields = new LinkedHashMap();
	}

	/**
	 * A file that cannot be parsed is logged and the store starts empty, and the next write
	 * replaces the file with what the store then holds.
	 */
	private SearchRuleStore() {
		file = new File(ConfigurationRegistry.getRootPath());
		fileContent = ConfigurationRegistry.readFile(file);
		if (fileContent != null) {
			try {
				tables = toTables(parse(fileContent));
			} catch (StorageException e) {
				log.messageSink.error("Cannot read the stored configuration {0}: {1}",
						new Object[] { file, e.getMessage() });
			}
		}
	}

	public static synchronized SearchRuleStore getInstance() {
		if (instance == null)
			instance = new SearchRuleStore();
		return instance;
	}

	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Reads the configuration file again into a new store; changes the old one held back are
	 * dropped. When the content changed, every StorageConfiguration listener is told to reload.
	 */
	public static void refresh() {
		// The new store is built under the class lock so that callers never see two instances.
		// Listeners are told afterwards, outside the lock. The first store ever built triggers no
		// reload.
		SearchRuleStore old;
		SearchRuleStore fresh;
		synchronized (SearchRuleStore.class) {
			old = instance;
			fresh = new SearchRuleStore();
			instance = fresh;
		}
		if (old != null && !Arrays.equals(old.fileContent, fresh.fileContent))
			StorageConfiguration.getInstance().fireReload();
	}

	// ------------------------------------------------------------------ load and write

	/**
	 * Fills the entity from its stored entry, found by key.
	 *
	 * @throws StorageException code 3 when there is no such entry
	 */
	public void store(StorageRecord entity) throws StorageException {
		Entry entry;
		synchronized (this) {
			// Only the lookup needs the lock. The fill runs outside it, on an Entry that is
			// replaced as a whole when it changes, never edited in place.
			entry = (Entry) table(className(entity.getClass())).get(entity.getKey());
		}
		if (entry == null)
			throw new StorageException(new Exception("No entity found. (Class: " + entity.getClass() + ", key="
					+ entity.getKey() + ")"), 3);
		fill(entity, entry);
	}

	/**
	 * Writes the entity. An entity without a key takes the key of the stored entity of its class
	 * with its name, or a new key (its name when that is free).
	 */
	public void persistEntity(StorageRecord entity) throws StorageException {
		boolean added;
		synchronized (this) {
			LinkedHashMap table = table(className(entity.getClass()));
			String name = nameOf(entity);
			// A keyless entity takes over the key of the stored entity with the same name, so
			// saving it twice by name overwrites the first entry instead of adding a second.
			if (entity.getKey() == null) {
				Entry same = findEntry(table, name);
				entity.setKey(same != null ? same.key : newKey(table, name));
			}
			Entry old = (Entry) table.get(entity.getKey());
			added = old == null;
			Entry entry = toEntry(entity, added ? entity.getPassword() : entity.getUsername());
			table.put(entry.key, entry);
			// Writes the file at once unless a batch is open. A failed write leaves the change in
			// memory with dirty set.
			changed();
		}
		// Listeners are called after the lock is released and after the change is in the store.
		fire(entity, added ? StorageConfiguration.NOTIFY_ADDED : StorageConfiguration.NOTIFY_CHANGED);
	}

	/**
	 * Removes the entity with the entity's key.
	 *
	 * @throws StorageException code 3 when there is no such entity
	 */
	public void deleteEntity(StorageRecord entity) throws StorageException {
		synchronized (this) {
			LinkedHashMap table = table(className(entity.getClass()));
			// A null key is reported as "not found" (code 3), like an unknown key.
			if (entity.getKey() == null || table.remove(entity.getKey()) == null)
				throw new StorageException(new Exception("No entity found. (Class: " + entity.getClass() + ", key="
						+ entity.getKey() + ")"), 3);
			changed();
		}
		fire(entity, StorageConfiguration.NOTIFY_REMOVED);
	}

	/**
	 * Writes all entities of the vector, as one change of the file.
	 */
	public void prepareEntities(Vector entities) throws StorageException {
		// If one entity fails, endUpdate in the finally block still writes those persisted before
		// it.
		beginUpdate();
		try {
			for (int i = 0; i < entities.size(); i++)
				persistEntity((StorageRecord) entities.get(i));
		} finally {
			endUpdate();
		}
	}

	/**
	 * Gives the entity a key, without storing it.
	 */
	public void prepare(StorageRecord entity) throws StorageException {
		// The key is chosen but not reserved: two entities prepared with the same name before
		// either is stored get the same key.
		if (entity.getKey() == null) {
			synchronized (this) {
				entity.setKey(newKey(table(className(entity.getClass())), nameOf(entity)));
			}
		}
	}

	/**
	 * Stores a new entity; one without a key gets a new key.
	 *
	 * @throws StorageException code 1 when an entity of its class with its key exists
	 */
	public void insert(StorageRecord entity) throws StorageException {
		synchronized (this) {
			LinkedHashMap table = table(className(entity.getClass()));
			if (entity.getKey() == null)
				entity.setKey(newKey(table, nameOf(entity)));
			else if (table.get(entity.getKey()) != null)
				throw new StorageException(new Exception("Entity with key '" + entity.getKey() + "' already exists"), 1);
		}
		persistEntity(entity);
	}

	public void add(StorageRecord entity) throws StorageException {
		insert(entity);
	}

	public void create(StorageRecord entity) throws StorageException {
		insert(entity);
	}

	/**
	 * Writes an entity whether or not it is stored already.
	 */
	public void save(StorageRecord entity) throws StorageException {
		persistEntity(entity);
	}

	/**
	 * Writes a stored entity.
	 *
	 * @throws StorageException code 3 when it is not stored
	 */
	public void update(StorageRecord entity) throws StorageException {
		synchronized (this) {
			if (entity.getKey() == null || table(className(entity.getClass())).get(entity.getKey()) == null)
				throw new StorageException(new Exception("No entity found. (Class: " + entity.getClass() + ", key="
						+ entity.getKey() + ")"), 3);
		}
		persistEntity(entity);
	}

	public void delete(StorageRecord entity) throws StorageException {
		deleteEntity(entity);
	}

	// ------------------------------------------------------------------ queries

	/**
	 * The stored entities of the class (and its subclasses) with the name.
	 */
	public Vector findByName(Class type, String name) throws StorageException {
		Vector result = new Vector();
		for (Iterator i = entries(type).iterator(); i.hasNext();) {
			Entry entry = (Entry) i.next();
			// A null name matches nothing.
			if (name != null && name.equals(entry.name))
				result.add(toEntity(entry));
		}
		return result;
	}

	/**
	 * The stored entities of the class (and its subclasses) whose names start with the text.
	 */
	public Vector search(Class type, String text) throws StorageException {
		Vector result = new Vector();
		for (Iterator i = entries(type).iterator(); i.hasNext();) {
			Entry entry = (Entry) i.next();
			// A null text matches every entity that has a name. Entities without a name never
			// match.
			if (entry.name != null && entry.name.startsWith(text == null ? "" : text))
				result.add(toEntity(entry));
		}
		return result;
	}

	/**
	 * All stored entities of the class and its subclasses.
	 */
	public Vector findAllOfClass(Class type) throws StorageException {
		Vector result = new Vector();
		for (Iterator i = entries(type).iterator(); i.hasNext();)
			result.add(toEntity((Entry) i.next()));
		return result;
	}

	public Vector findAll(Class type) throws StorageException {
		return findAllOfClass(type);
	}

	public Vector getAll(Class type) throws StorageException {
		return findAllOfClass(type);
	}

	public Vector loadAll(Class type) throws StorageException {
		return findAllOfClass(type);
	}

	public Vector getEntities(Class type) throws StorageException {
		return findAllOfClass(type);
	}

	public Vector getObjects(Class type) throws StorageException {
		return findAllOfClass(type);
	}

	/**
	 * The entities written in the stored forms (one &lt;entity&gt; element each) of the vector.
	 */
	public Vector convert(Vector stored) throws StorageException {
		Vector result = new Vector();
		for (int i = 0; i < stored.size(); i++) {
			// The entities are only built, not added to the store. An element that is not a valid
			// entity gives code 2.
			Element element = parseXml(((String) stored.get(i)).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
			result.add(toEntity(readEntry(element)));
		}
		return result;
	}

	/**
	 * Whether the store holds any entity.
	 */
	public synchronized boolean hasRemoteTables() {
		// table() leaves empty tables behind after lookups, so every table must be checked, not
		// just counted.
		for (Iterator i = tables.values().iterator(); i.hasNext();) {
			if (!((Map) i.next()).isEmpty())
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ registration

	/**
	 * Registers an entity class with StorageRegistry under its simple name, unless it is
	 * registered; any other class is taken as a registrar and constructed. Callers register in
	 * constructors without a catch, so a failure is an IllegalStateException.
	 */
	public void register(Class type) {
		// Entity classes already known to StorageRegistry keep their registered name. Registering
		// again under the simple name would change the class attribute of their entries.
		if (StorageRecord.class.isAssignableFrom(type)) {
			StorageRegistry registry = StorageRegistry.getInstance();
			if (registry.getNameByClass(type) == null) {
				try {
					registry.registerClass(type.getSimpleName(), type);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return;
		}
		try {
			// Any other class is constructed for its side effects, through its no-argument
			// constructor, even if that constructor is private.
			Constructor constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void registerClass(Class type) {
		register(type);
	}

	// ------------------------------------------------------------------ whole store

	/**
	 * Removes every entity.
	 */
	public void clear() {
		synchronized (this) {
			tables = new LinkedHashMap();
			try {
				// Inside a batch the emptied store is written only when the batch ends. A failed
				// write is logged, and listeners are still told to reload.
				changed();
			} catch (StorageException e) {
				log.messageSink.error("Cannot write the cleared storage: {0}", e.getMessage());
			}
		}
		StorageConfiguration.getInstance().fireReload();
	}

	/**
	 * Writes changes held back by an update or upgrade now.
	 */
	public synchronized void flush() throws StorageException {
		if (dirty)
			write();
	}

	public synchronized void beginUpdate() {
		batchDepth++;
	}

	/**
	 * Ends an update; the outermost end writes the changes.
	 */
	public synchronized void endUpdate() throws StorageException {
		// An endUpdate without a matching begin does not go below 0; it still writes pending
		// changes.
		if (batchDepth > 0)
			batchDepth--;
		if (batchDepth == 0)
			flush();
	}

	public synchronized void beginUpgrade() {
		// Upgrades and updates share one depth counter.
		beginUpdate();
	}

	/**
	 * Writes the changes of the upgrade so far.
	 */
	public synchronized void commitUpgrade() throws StorageException {
		// Writes at any depth, so what the upgrade has done so far survives a later endUpgrade.
		if (dirty)
			write();
	}

	/**
	 * Ends an upgrade; changes not committed are dropped.
	 */
	public synchronized void endUpgrade() {
		if (batchDepth > 0)
			batchDepth--;
		// Only the outermost end drops changes, returning the store to the file as last read or
		// written.
		if (batchDepth == 0 && dirty)
			rollback();
	}

	/**
	 * Drops the changes not written yet and reads the file again.
	 */
	public synchronized void rollback() {
		// The tables are rebuilt from fileContent, not from the file on disk, so changes written
		// by other processes are not seen.
		tables = new LinkedHashMap();
		try {
			if (fileContent != null)
				tables = toTables(parse(fileContent));
		} catch (StorageException e) {
			log.messageSink.error("Cannot read the stored configuration: {0}", e.getMessage());
		}
		dirty = false;
	}

	public synchronized void setVerified(boolean valid) {
		// setVerified and setSignatureValid set the same flag.
		signatureValid = valid;
	}

	public synchronized void setSignatureValid(boolean valid) {
		signatureValid = valid;
	}

	public synchronized boolean isSignatureValid() {
		return signatureValid;
	}

	/**
	 * Marks the stored configuration as validly signed again and writes it.
	 */
	public synchronized void updateSignature() throws StorageException {
		signatureValid = true;
		write();
	}

	// ------------------------------------------------------------------ names

	/**
	 * The name the entity is stored under.
	 */
	static String nameOf(StorageRecord entity) {
		if (entity instanceof SuperStorageEntity)
			return ((SuperStorageEntity) entity).getStorageName();
		// Entities that are not SuperStorageEntity are named by getValue2. fill sets it from the
		// stored name, so the name survives a round trip.
		return entity.getValue2();
	}

	private static String className(Class type) {
		String name = StorageRegistry.getInstance().getNameByClass(type);
		// Unregistered classes are stored under their Java name. classFor tries the registry
		// first, then Class.forName.
		return (name != null) ? name : type.getName();
	}

	private static Class classFor(String className) throws StorageException {
		Class type = StorageRegistry.getInstance().getClassByName(className);
		if (type != null)
			return type;
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new StorageException(new Exception("Unknown entity class " + className), 5);
		}
	}

	/**
	 * Creates the table on first use, so a lookup alone adds an empty table for the class.
	 */
	private LinkedHashMap table(String className) {
		LinkedHashMap table = (LinkedHashMap) tables.get(className);
		if (table == null) {
			table = new LinkedHashMap();
			tables.put(className, table);
		}
		return table;
	}

	private static Entry findEntry(Map table, String name) {
		if (name == null)
			return null;
		for (Iterator i = table.values().iterator(); i.hasNext();) {
			Entry entry = (Entry) i.next();
			if (name.equals(entry.name))
				return entry;
		}
		return null;
	}

	private static String newKey(Map table, String name) {
		// The name itself is the key when it is free. Otherwise the current time in base 36 plus a
		// counter is used; for example, 1000 ms gives "rs", so the key is "rs-1" for counter 1.
		// The loop skips keys that are already taken.
		if (name != null && !table.containsKey(name))
			return name;
		synchronized (SearchRuleStore.class) {
			String key;
			do {
				key = Long.toString(System.currentTimeMillis(), 36) + "-" + (++keyCounter);
			} while (table.containsKey(key));
			return key;
		}
	}

	/**
	 * The entries of the classes assignable to the type, classes that no longer exist left out.
	 */
	private synchronized List entries(Class type) {
		List result = new ArrayList();
		// Stored classes that can no longer be found are skipped without notice. The list holds
		// the Entry objects themselves, taken under the lock.
		for (Iterator i = tables.entrySet().iterator(); i.hasNext();) {
			Map.Entry table = (Map.Entry) i.next();
			Class stored;
			try {
				stored = classFor((String) table.getKey());
			} catch (StorageException e) {
				continue;
			}
			if (type.isAssignableFrom(stored))
				result.addAll(((Map) table.getValue()).values());
		}
		return result;
	}

	// ------------------------------------------------------------------ entity <-> entry

	private static List storedFields(Class type) {
		List fields = new ArrayList();
		List names = new ArrayList();
		// Walks from the class up to its superclasses. A superclass field with the same name as
		// one already taken is skipped, because entries hold fields by name only.
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				int mod = declared[i].getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || names.contains(declared[i].getName()))
					continue;
				declared[i].setAccessible(true);
				fields.add(declared[i]);
				names.add(declared[i].getName());
			}
		}
		return fields;
	}

	private static Entry toEntry(StorageRecord entity, String revision) throws StorageException {
		Entry entry = new Entry();
		entry.className = className(entity.getClass());
		entry.key = entity.getKey();
		entry.name = nameOf(entity);
		entry.revision = revision;
		for (Iterator i = storedFields(entity.getClass()).iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			try {
				Object value = field.get(entity);
				// a value that cannot be serialized (a live connection, say) is not part of the entity
				if (value != null && !(value instanceof java.io.Serializable))
					continue;
				// A String field with a column name from StorageRegistry is stored as
				// "scope:ciphertext", for example "shared:" followed by the encrypted text. decode
				// splits at the first colon, so the scope must not contain one.
				String scope = StorageRegistry.getInstance().getColumnName(entity.getClass(), field);
				entry.fields.put(field.getName(), (scope != null && value instanceof String)
						? new String[] { "encrypted", scope + ":" + encrypt(scope, (String) value) } : encode(value));
			} catch (IllegalAccessException e) {
				throw new StorageException(e);
			}
		}
		return entry;
	}

	private static StorageRecord toEntity(Entry entry) throws StorageException {
		Class type = classFor(entry.className);
		StorageRecord entity;
		try {
			Constructor constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = (StorageRecord) constructor.newInstance();
		} catch (Exception e) {
			throw new StorageException(new Exception("Cannot make an entity of " + type.getName() + ": " + e), 5);
		}
		entity.setKey(entry.key);
		fill(entity, entry);
		return entity;
	}

	private static void fill(StorageRecord entity, Entry entry) throws StorageException {
		for (Iterator i = storedFields(entity.getClass()).iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			String[] value = (String[]) entry.fields.get(field.getName());
			// Fields missing from the entry keep the value the constructor gave them, so fields
			// added to a class later still load.
			if (value == null)
				continue;
			try {
				field.set(entity, decode(value, field.getType()));
			} catch (IllegalAccessException e) {
				throw new StorageException(e);
			} catch (IllegalArgumentException e) {
				log.messageSink.warn("Stored field {0} of {1} does not fit: {2}",
						new Object[] { field.getName(), entry.className, e.getMessage() });
			}
		}
		entity.setValue2(entry.name);
		// The stored revision is handed to setPath. Without a revision, the path is left as the
		// entity already has it.
		if (entry.revision != null)
			entity.setPath(entry.revision);
		StorageRegistry.getInstance().notifyEntityLoaded(entity);
	}

	private static String[] encode(Object value) throws StorageException {
		if (value == null)
			return new String[] { "null", null };
		if (value instanceof String)
			return new String[] { "string", (String) value };
		if (value instanceof Integer)
			return new String[] { "int", value.toString() };
		if (value instanceof Boolean)
			return new String[] { "boolean", value.toString() };
		if (value instanceof Long)
			return new String[] { "long", value.toString() };
		if (value instanceof Short)
			return new String[] { "short", value.toString() };
		if (value instanceof Byte)
			return new String[] { "byte", value.toString() };
		// Stored as a number: 'A' becomes "65".
		if (value instanceof Character)
			return new String[] { "char", Integer.toString(((Character) value).charValue()) };
		if (value instanceof Float)
			return new String[] { "float", value.toString() };
		if (value instanceof Double)
			return new String[] { "double", value.toString() };
		if (value instanceof byte[])
			return new String[] { "bytes", Base64.getEncoder().encodeToString((byte[]) value) };
		List sealed = sealedFields(value.getClass());
		if (!sealed.isEmpty()) {
			// an object with fields to encrypt (a UserLogin, say) is stored as a copy holding them encrypted
			Object copy = deserialize(serialize(value), value.getClass());
			crypt(copy, sealed, true);
			return new String[] { "sealed", Base64.getEncoder().encodeToString(serialize(copy)) };
		}
		return new String[] { "serialized", Base64.getEncoder().encodeToString(serialize(value)) };
	}

	private static byte[] serialize(Object value) throws StorageException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new StorageException(new Exception("Cannot store a " + value.getClass().getName() + ": " + e), 2);
		}
	}

	private static Object deserialize(byte[] bytes, Class fieldType) throws StorageException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new StorageException(new Exception("Cannot read a stored " + fieldType.getName() + ": " + e), 2);
		}
	}

	/**
	 * The String fields of the class that StorageRegistry says are kept encrypted (those its
	 * NameProvider names).
	 */
	private static List sealedFields(Class type) {
		List sealed = new ArrayList();
		// Only these types can have fields registered for encryption. Any other object is
		// serialized unchanged.
		if (!StorageResettable.class.isAssignableFrom(type) && !StorageRecord.class.isAssignableFrom(type))
			return sealed;
		for (Iterator i = storedFields(type).iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			if (field.getType() == String.class && StorageRegistry.getInstance().getColumnName(type, field) != null)
				sealed.add(field);
		}
		return sealed;
	}

	/**
	 * Encrypts or decrypts the object's sealed fields in place.
	 */
	private static void crypt(Object object, List sealed, boolean encrypt) throws StorageException {
		for (Iterator i = sealed.iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			String scope = StorageRegistry.getInstance().getColumnName(object.getClass(), field);
			try {
				String text = (String) field.get(object);
				if (text != null)
					field.set(object, encrypt ? encrypt(scope, text) : decrypt(scope, text));
			} catch (IllegalAccessException e) {
				throw new StorageException(e);
			}
		}
	}

	/**
	 * The text encrypted with the keys of the scope ("shared" or "internal").
	 *
	 * @throws StorageException when there are no keys to encrypt with
	 */
	private static String encrypt(String scope, String text) throws StorageException {
		try {
			String sealed = EncryptedValueCodec.encrypt(EncryptedValueCodec.indexOfScope(scope), text);
			// A null result means there is no key for the scope. Storing the plain text instead is
			// never done; the write fails with code 1.
			if (sealed == null)
				throw new StorageException(new Exception("Missing key for " + scope + " encryption."), 1);
			return sealed;
		} catch (StorageException2 e) {
			throw new StorageException(e);
		}
	}

	private static String decrypt(String scope, String text) throws StorageException {
		try {
			return EncryptedValueCodec.decrypt(EncryptedValueCodec.indexOfScope(scope), text);
		} catch (StorageException2 e) {
			throw new StorageException(e);
		}
	}

	private static Object decode(String[] value, Class fieldType) throws StorageException {
		String type = value[0];
		String text = value[1];
		if ("null".equals(type))
			return null;
		if ("string".equals(type))
			return text;
		if ("int".equals(type))
			return Integer.valueOf(text);
		if ("boolean".equals(type))
			return Boolean.valueOf(text);
		if ("long".equals(type))
			return Long.valueOf(text);
		if ("short".equals(type))
			return Short.valueOf(text);
		if ("byte".equals(type))
			return Byte.valueOf(text);
		if ("char".equals(type))
			return Character.valueOf((char) Integer.parseInt(text));
		if ("float".equals(type))
			return Float.valueOf(text);
		if ("double".equals(type))
			return Double.valueOf(text);
		if ("bytes".equals(type))
			return Base64.getDecoder().decode(text);
		if ("encrypted".equals(type)) {
			int colon = text.indexOf(':');
			return decrypt(text.substring(0, colon), text.substring(colon + 1));
		}
		// "serialized", "sealed" and any unknown type are read as base64 Java serialization. A
		// "sealed" object is then decrypted in place.
		Object object = deserialize(Base64.getDecoder().decode(text), fieldType);
		if ("sealed".equals(type))
			crypt(object, sealedFields(object.getClass()), false);
		return object;
	}

	// ------------------------------------------------------------------ file

	private void changed() throws StorageException {
		dirty = true;
		// Outside a batch, every change rewrites the whole file.
		if (batchDepth == 0)
			write();
	}

	private void fire(StorageRecord entity, int notifyType) {
		StorageConfiguration.getInstance().fireChanged(entity.getClass(), entity.getKey(), nameOf(entity), notifyType);
	}

	/**
	 * Rebuilds the whole file from memory. fileContent and dirty are updated only after a
	 * successful write, so a failed write leaves the changes pending and rollback returns to the
	 * last written content.
	 */
	private void write() throws StorageException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("configuration");
			doc.appendChild(root);
			for (Iterator t = tables.values().iterator(); t.hasNext();) {
				for (Iterator i = ((Map) t.next()).values().iterator(); i.hasNext();)
					root.appendChild(writeEntry(doc, (Entry) i.next()));
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter text = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(text));
			byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
			if (!ConfigurationRegistry.writeFile(file, bytes))
				throw new StorageException(new Exception("Cannot write " + file), 6);
			fileContent = bytes;
			dirty = false;
		} catch (StorageException e) {
			// Keeps the code of a StorageException (6 for a failed file write) instead of wrapping
			// it again.
			throw e;
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}

	private static Element writeEntry(Document doc, Entry entry) {
		Element element = doc.createElement("entity");
		element.setAttribute("class", entry.className);
		element.setAttribute("key", entry.key);
		// A null name is left out, so reading gives null again rather than "".
		if (entry.name != null)
			element.setAttribute("name", entry.name);
		if (entry.revision != null)
			element.setAttribute("revision", entry.revision);
		for (Iterator i = entry.fields.entrySet().iterator(); i.hasNext();) {
			Map.Entry field = (Map.Entry) i.next();
			String[] value = (String[]) field.getValue();
			Element f = doc.createElement("field");
			f.setAttribute("name", (String) field.getKey());
			f.setAttribute("type", value[0]);
			// Only the "null" type has no value attribute. readEntry turns a missing attribute
			// back into null.
			if (value[1] != null)
				f.setAttribute("value", value[1]);
			element.appendChild(f);
		}
		return element;
	}

	private static Entry readEntry(Element element) throws StorageException {
		if (!"entity".equals(element.getTagName()) || !element.hasAttribute("class") || !element.hasAttribute("key"))
			throw new StorageException(new Exception("Not a stored entity: " + element.getTagName()), 2);
		Entry entry = new Entry();
		entry.className = element.getAttribute("class");
		entry.key = element.getAttribute("key");
		entry.name = element.hasAttribute("name") ? element.getAttribute("name") : null;
		entry.revision = element.hasAttribute("revision") ? element.getAttribute("revision") : null;
		NodeList fields = element.getElementsByTagName("field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element f = (Element) fields.item(i);
			entry.fields.put(f.getAttribute("name"),
					new String[] { f.getAttribute("type"), f.hasAttribute("value") ? f.getAttribute("value") : null });
		}
		return entry;
	}

	/**
	 * Reads stored configuration content: the entities, in file order.
	 *
	 * @throws StorageException code 2 when it is not a stored configuration
	 */
	public static List parse(byte[] content) throws StorageException {
		Element root = parseXml(content).getDocumentElement();
		if (!"configuration".equals(root.getTagName()))
			throw new StorageException(new Exception("Not a stored configuration: " + root.getTagName()), 2);
		List entries = new ArrayList();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// a signed configuration also holds its enveloped signature, which is no entity
			if (children.item(i) instanceof Element && !isSignature((Element) children.item(i)))
				entries.add(readEntry((Element) children.item(i)));
		}
		return entries;
	}

	private static boolean isSignature(Element element) {
		return element.getTagName().equals("Signature") || element.getTagName().endsWith(":Signature");
	}

	private static LinkedHashMap toTables(List entries) {
		LinkedHashMap result = new LinkedHashMap();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Entry entry = (Entry) i.next();
			LinkedHashMap table = (LinkedHashMap) result.get(entry.className);
			if (table == null) {
				table = new LinkedHashMap();
				result.put(entry.className, table);
			}
			// If a key appears twice for a class, the later entry replaces the earlier one.
			table.put(entry.key, entry);
		}
		return result;
	}

	private static Document parseXml(byte[] content) throws StorageException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is refused, so no entities are defined or expanded. A file that has one
			// fails with code 2.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(content));
		} catch (Exception e) {
			throw new StorageException(new Exception("Invalid stored configuration: " + e.getMessage()), 2);
		}
	}
}
